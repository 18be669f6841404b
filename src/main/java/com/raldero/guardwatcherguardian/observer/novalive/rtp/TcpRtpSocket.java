package com.raldero.guardwatcherguardian.observer.novalive.rtp;

import android.os.Handler;
import android.os.SystemClock;

import com.raldero.guardwatcherguardian.observer.service.GuardwatcherBroadcastService;
import com.raldero.guardwatcherguardian.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Random;

/**
 * 
 * Sends RTP packets over a TCP connection, each packet preceded by its
 * length (2 bytes).
 */
public class TcpRtpSocket {

    public final static int RTP_HEADER_LENGTH = 12;
    public final static int MTU = 1500;

    private InetAddress dest;
    private int seq = 0, port = -1, ssrc;
    private byte[] buffer = new byte[MTU];

    private static final String TAG = "TcpRtpSocket";

    /** The media server's port (8050): a setting (system property) points runs and tests elsewhere. */
    public static final String PORT_PROPERTY = "guardwatcher.rtp.port";

    private String streamType = "";

    private boolean upts = false;

    private Socket soc = null;
    private DataOutputStream dos = null;
    private long sendSize = 0, newtime = 0, oldtime = 0;

    private long timeoutCount = 0;
    private long socketConnetCount = 0;

    /**
     * Initializes the RTP header with a random SSRC.
     */
    public TcpRtpSocket() throws IOException {
        // Initialize the SSRC and the 4 first bytes of the RTP header
        // version 2~! : 1 0 0 0 0 0 0 0
        buffer[0] = (byte) Integer.parseInt("10000000", 2);

        // The last 4 bytes of the RTP header contain the SSRC
        ssrc = (new Random()).nextInt();
        // Byte 1 is 0x60: marker bit clear, payload type 96. Byte 0 is 0x80: RTP version 2 with no
        // padding, no extension and no CSRC.
        buffer[1] = (byte) Integer.parseInt("01100000", 2);
        setLong(ssrc, 8, 12);

    }

    public void setStreamType(String type) {
        streamType = type;
    }

    /**
     * Closes the socket.
     */
    public void close() {
        Log.v(TAG, streamType + " close TcpRTPSocket E");
        // Shutting down both directions first, outside the lock, wakes any thread blocked on the
        // socket. The streams are then closed and cleared under the lock.
        try {
            if (soc != null) {
                soc.shutdownInput();
            }
            if (soc != null) {
                soc.shutdownOutput();
            }
        }
        catch (IOException e1) {
            e1.printStackTrace();
        }

        synchronized (this) {
            if (dos != null) {
                try {
                    dos.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                dos = null;
            }
            if (soc != null) {
                try {
                    soc.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                soc = null;
            }
        }
        Log.v(TAG, streamType + " close TcpRTPSocket X");
    }

    /**
     * Shuts the socket down but keeps the object. The next write then fails, send closes the
     * socket, and the following send reconnects.
     */
    public void sendStop() {
        Log.v(TAG, streamType + " close sendStop E");
        try {
            if (soc != null) {
                soc.shutdownInput();
            }
            if (soc != null) {
                soc.shutdownOutput();
            }
        }
        catch (IOException e1) {
            e1.printStackTrace();
        }
        Log.v(TAG, streamType + " close sendStop X");
    }

    /**
     * Sets the SSRC of the stream.
     * 
     * @param ssrc
     *            The SSRC
     */
    public void setSSRC(int ssrc) {
        this.ssrc = ssrc;
        setLong(ssrc, 8, 12);
    }

    /**
     * Returns the SSRC of the stream.
     */
    public int getSSRC() {
        return ssrc;
    }

    /** Sets the destination address and to which the packets will be sent. */
    public void setDestination(InetAddress dest, int dport) {
        this.dest = dest;
        this.port = dport;
    }

    /**
     * Returns the buffer containing the RTP packet.
     * 
     * @return The buffer containing the RTP packet
     */
    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * Returns the port to which packets are sent.
     * 
     * @return The port to which packets are sent
     */
    public int getPort() {
        return port;
    }

    /** Returns the port from which packets are sent. */
    public int getLocalPort() {
        return soc.getLocalPort();
    }

    /**
     * Sends the RTP packet over the network.
     * 
     * @throws SocketTimeoutException
     */
    public void send(int length) throws SocketTimeoutException {

        // Connects on demand. If connecting fails, soc stays null and the packet is dropped; a
        // SocketTimeoutException is rethrown only after repeated timeouts.
        if (soc == null) {
            try {
                connect(dest, port);
            }
            catch (SocketTimeoutException ex) {
                ex.printStackTrace();
                if (upts) {
                    upts = false;
                    buffer[1] -= (byte) 0x80;
                }
                throw ex;
            }
        }

        try {
            DataOutputStream out = dos;
            if (soc == null || out == null || buffer == null)
                return;

            // The sequence number advances only for packets that are actually written.
            updateSequence();

            if (out != null) {
                // Each packet is framed as a 2-byte big-endian length followed by the packet
                // bytes. A write error closes the socket so that the next send reconnects.
                out.writeShort(length);
            }

            if (out != null) {
                out.write(buffer, 0, length);
            }
            sendSize += length;

            // / Send byte progress calculate
            newtime = SystemClock.elapsedRealtime();
            // Message 101 is sent at most once every 500 ms.
            if (newtime - oldtime > 500) {
                Handler handler = GuardwatcherBroadcastService.getHandler();
                if (handler != null) {
                    handler.sendEmptyMessage(GuardwatcherBroadcastService.MSG_SEND_PROGRESS);
                }
                oldtime = newtime;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            close();
        }
        finally {
            // The marker applies to one packet only, and it is cleared even when the packet was
            // dropped.
            if (upts) {
                upts = false;
                buffer[1] -= (byte) 0x80;
            }
        }
    }

    private void updateSequence() {
        setLong(++seq, 2, 4);
    }

    /**
     * Sets the timestamp of the packet.
     */
    public void updateTimestamp(long timestamp) {
        setLong(timestamp, 4, 8);
    }

    /**
     * Each call must be followed by one send before the next call. A second += 0x80 carries out of
     * the bit and leaves the marker clear, and send's -= would then set it.
     */
    public void markNextPacket() {
        upts = true;

        buffer[1] += 0x80;
    }

    /**
     * Writes n big-endian into buffer[begin..end-1], keeping only its low bytes. For example,
     * setLong(0x1234, 2, 4) writes 0x12, 0x34. So seq wraps after 65535, and timestamps keep only
     * their low 32 bits.
     */
    private void setLong(long n, int begin, int end) {
        for (end--; end >= begin; end--) {
            buffer[end] = (byte) (n % 256);
            n >>= 8;
        }
    }

    private void connect(InetAddress dest, int dport) throws SocketTimeoutException {

        // The remote port is 8050 (unless PORT_PROPERTY is set), and dport is sent afterwards in
        // the prefix. Connect and read timeouts are both 2000 ms.
        int mediaPort = Integer.getInteger(PORT_PROPERTY, 8050);
        InetSocketAddress remoteAddr = new InetSocketAddress(dest.getHostAddress(), mediaPort);

        soc = new Socket();

        Log.v(TAG, streamType + " connect : " + dest + ":" + mediaPort);

        try {
            soc.connect(remoteAddr, 2000);
            soc.setSoTimeout(2000);

            dos = new DataOutputStream(soc.getOutputStream());
        }
        catch (SocketTimeoutException ex) {
            Log.e(TAG, streamType + " SocketTimeoutException " + timeoutCount);
            close();
            timeoutCount++;
            // Only the fourth timeout in a row sends message 102 and rethrows. The count resets
            // only on a successful connect.
            if (timeoutCount > 3) {
                Handler handler = GuardwatcherBroadcastService.getHandler();
                if (handler != null) {
                    handler.sendEmptyMessage(GuardwatcherBroadcastService.MSG_SERVER_UNREACHABLE);
                }
                throw ex;
            }
        }
        catch (ConnectException ex) {
            Log.e(TAG, streamType + " ConnectException " + socketConnetCount);
            close();

            // After 31 refusals, message 102 is sent once and the count is parked at -1. It then
            // stops counting and does not repeat until a connect succeeds.
            if (socketConnetCount >= 0) {
                socketConnetCount++;
            }

            if (socketConnetCount > (30)) {
                socketConnetCount = -1;
                Handler handler = GuardwatcherBroadcastService.getHandler();
                if (handler != null) {
                    handler.sendEmptyMessage(GuardwatcherBroadcastService.MSG_SERVER_UNREACHABLE);
                }

            }
        }
        catch (SocketException ex) {
            Log.e(TAG, "SocketException");
            ex.printStackTrace();
        }
        catch (IOException e) {
            Log.e(TAG, "IOException");
        }

        if (soc != null && dos != null) {
            timeoutCount = 0;
            socketConnetCount = 0;
            sendPrefix(dport);
        }
        else {
            Log.e(TAG, streamType + " connecting failed.");
            close();
        }
    }

    // Announces the stream: "udp" tag followed by the destination port
    private void sendPrefix(int dport) {
        // The prefix is six bytes: 'u', 'd', 'p', a zero byte, then dport as a big-endian short.
        // For example, port 5004 gives 0x13 0x8C.
        if (dos != null) {
            try {
                byte[] prefix = new byte[4];
                prefix[0] = 'u';
                prefix[1] = 'd';
                prefix[2] = 'p';
                dos.write(prefix, 0, 4);
                dos.writeShort(dport);
            }
            catch (IOException e) {
                e.printStackTrace();
                close();
            }
        }
    }

    public long getSendSize() {
        return sendSize;
    }
}
