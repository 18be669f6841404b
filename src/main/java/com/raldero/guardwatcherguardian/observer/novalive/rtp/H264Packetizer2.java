/*
 * Turns a length-prefixed H.264 stream into RTP packets on a worker thread that start() launches
 * and stop() ends. run first skips the container header, then repeatedly calls send(), which reads
 * one NAL unit and queues one or more packets in sendlist. When enough units have piled up, run
 * measures the mean frame interval and calls sendBuffer. sendBuffer stamps each frame with the
 * shared static timestamp and writes the queued packets through the socket, leaving the newest
 * unit queued. Clearing the shared running flag makes these methods stop writing and discard
 * input.
 */
package com.raldero.guardwatcherguardian.observer.novalive.rtp;

import android.os.Handler;

import com.raldero.guardwatcherguardian.observer.service.GuardwatcherBroadcastService;
import com.raldero.guardwatcherguardian.util.Log;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         RFC 3984.
 * 
 *         H.264 streaming over RTP.
 * 
 *         Must be fed with an InputStream containing H.264 NAL units preceded by
 *         their length (4 bytes). The stream must start with mpeg4 or 3gpp
 *         header, it will be skipped.
 */
public class H264Packetizer2 extends AbstractPacketizer implements Runnable {

    public static final String TAG = "H264Packetizer2";

    private Thread t = null;
    private int naluLength = 0;
    /**
     * Consecutive flushes whose estimated rate fell below 1 kbps; any faster flush resets it to
     * zero.
     */
    private int delay_count = 0;

    private static final int MAXPACKETSIZE = 1400;

    /**
     * Packets read but not yet sent, in stream order; the last packet of each frame carries the
     * mark flag.
     */
    List<SendBuffer> sendlist = new ArrayList<SendBuffer>();
    /**
     * Bytes of queued packets, header included; send raises it, sendBuffer lowers it, and it is
     * only logged.
     */
    private int totalbuffer = 0;

    /**
     * RTP ticks per frame at 90 kHz as set by setFps; run computes its own per-frame step from
     * measured time.
     */
    public long tsAdd = 0;
    private int fps = 0;

    /**
     * NAL units read since the last flush; sendBuffer counts it down per frame and run then resets
     * it to 1.
     */
    long count = 0;

    public H264Packetizer2() throws IOException {
        super();
        socket.setStreamType(TAG);
        ts = 0;
    }

    public void start() throws IOException {
        if (t == null) {
            t = new Thread(this);
            t.start();
        }
    }

    public void setFps(int fps) {
        this.fps = fps;
        // Example: 30 fps gives 1000/30 ≈ 33.3 ms per frame, times 90 = 3000 ticks.
        tsAdd = (long) ((1000.0 / (double) fps) * 90.0);
        Log.v(TAG, "FPS : " + String.valueOf(fps) + " TS : " + tsAdd);
    }

    public void stop() {
        // Closing the socket and stream first makes a read blocked in run fail, so the thread can
        // leave its loop before the join below.
        socket.close();
        try {
            is.close();
        }
        catch (IOException e) {
        }
        t.interrupt();
        try {
            t.join();
        }
        catch (InterruptedException e) {
        }
        // Cleared only once run has ended, so it never reads a null stream.
        is = null;
        t = null;
    }

    /**
     * Wall-clock milliseconds at which sending began.
     */
    public static long syncts = 0;
    /**
     * RTP timestamp in 90 kHz ticks, static so every instance shares it; ts/90 gives milliseconds.
     */
    public static long ts = 0;


	public void run() {
        long time, duration = 0;

        running = true;

        // Read until we find the infamous mpeg4 header
        try {
            byte[] header = new byte[4];
            // Scans byte by byte for the marker byte, then checks that the next three bytes
            // complete the marker; on a mismatch the scan resumes after them.
            while (true) {
                int c;
                while ((c = is.read()) != 109) {
                    if (c < 0) {
                        throw new IOException("End of stream");
                    }
                }
                is.read(header, 0, 3);
                if (header[0] == 100 && header[1] == 97 && header[2] == 116)
                    break;
            }
        } catch (IOException e) {
            Log.e(TAG, "Couldn't skip mp4 header :/");
            return;
        }

        // Sum of the measured frame intervals, in milliseconds
        long trytime_count = 0;

        try {
            totalbuffer = 0;
            count = 0;

            long trytime = System.currentTimeMillis();
            syncts = trytime;
            while (!Thread.interrupted() && running) {
                // Each RTP packet must contain only one NAL
                long startTime = System.currentTimeMillis();

                // Reads one whole NAL unit, blocking until it has arrived, and queues its packets.
                send();
                
                long sendTime = System.currentTimeMillis();

                if (is.available() > 264192) {
                    Log.v(TAG, "Buffer size = " + totalbuffer + " Inner Buffer size = " + is.available());
                }

                time = sendTime - startTime;
                duration = startTime - trytime;

                // && binds tighter than ||: flush after a read slower than 300 ms once more than
                // 10 units are in, or whenever more than twice fps units are; at 15 fps that is
                // the 31st unit.
                if ((time > 300) && (count > 10) || count > (fps*2)) {
                    trytime = startTime;

                    trytime_count += duration;
                    // Mean ticks per frame over count-1 intervals; e.g. 2000 ms with count 31
                    // gives 2000/30 = 66 ms by integer division, times 90 = 5940.
                    duration = (long) ((duration / (count - 1) + 0.001) * 90.0);

                    Log.v(TAG, "daebo TimeStamp H264 : " + 
	                		String.valueOf(H264Packetizer2.ts / 90)+ " ~ " + 
	                		String.valueOf(trytime_count));
                    sendBuffer(duration);
                    // Pulls ts back onto the total elapsed time (ts/90 is in ms), so rounding in
                    // the per-frame step cannot build up drift.
                    H264Packetizer2.ts += (trytime_count - H264Packetizer2.ts / 90) * 90;
                    // sendBuffer leaves the newest unit queued, so counting restarts at one.
                    count = 1;
                }

            }
        }
        catch (SocketTimeoutException e) {
            Log.e(TAG, "SocketTimeoutException catch");
        }
        catch (SocketException e) {
            Log.e(TAG, "SocketException catch");
        }
        catch (IOException e) {
            Log.e(TAG, "IOException catch");
        }
        catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException catch");
            e.printStackTrace();
        }
        finally {
            running = false;
            Log.w(TAG, "End of stream");
        }

        // Drops packets that were queued but never sent.
        while (sendlist.size() > 0) {
            sendlist.remove(0);
        }

        Log.v(TAG, "skipBuffer : " + skipBuffer);
        // While skipBuffer stays set, discards whatever input is available every 10 ms until a
        // read fails or the thread is interrupted.
        while (is != null && skipBuffer) {
            try {

                is.skip(is.available());
                Thread.sleep(10);
            }
            catch (IOException e) {
                break;
            }
            catch (InterruptedException e) {
                break;
            }
        }
        Log.d(TAG, "H264 packetizer stopped !");
    }

    private void send() throws IOException, InterruptedException {
        int sum = 1, len = 0, type;

        SendBuffer sb = new SendBuffer(new byte[MAXPACKETSIZE]);
        SendBuffer sbtemp;

        // Read NAL unit length (4 bytes) and NAL unit header (1 byte)

        sbtemp = new SendBuffer(new byte[MAXPACKETSIZE]);

        // The length prefix lands in bytes 12 to 15, just after the 12-byte RTP header space; the
        // payload overwrites them later.
        fill_BufferList(sb, 12, 4);

        
        // Big-endian: bytes 00 00 05 DC give 1500.
        naluLength = ((sb.getBuf()[15] & 0xFF) << 0) + ((sb.getBuf()[14] & 0xFF) << 8) + ((sb.getBuf()[13] & 0xFF) << 16) + ((sb.getBuf()[12] & 0xFF) << 24);

        count++;

        // A length made of padding bytes (0x3F): skip them and read the real length
        if (naluLength == 1061109567) {
            // Reads one byte at a time until a non-padding byte appears, which becomes the first
            // length byte.
            do {
            	sb.getBuf()[12] = (byte) is.read();
            	if(sb.getBuf()[12] == 63)
            		Log.v(TAG, "Hex 1 : "+Long.toHexString(sb.getBuf()[12]));
            	
            } while (sb.getBuf()[12] == 63);
            
            sb.getBuf()[13] = (byte) is.read();
            sb.getBuf()[14] = (byte) is.read();
            sb.getBuf()[15] = (byte) is.read();

            naluLength = ((sb.getBuf()[15] & 0xFF) << 0) + ((sb.getBuf()[14] & 0xFF) << 8) + ((sb.getBuf()[13] & 0xFF) << 16) + ((sb.getBuf()[12] & 0xFF) << 24);
            Log.v(TAG, "dummy delete");
        }
        
        // NAL unit header
        fill_BufferList(sb, 12, 1);

        type = sb.getBuf()[12] & 0x1F;

        // Fragmentation units (FU-A)
        if (naluLength > MAXPACKETSIZE - 14) {

            // Units over 1386 bytes are split: byte 13 becomes the FU header (original type plus
            // start bit 0x80), byte 12 the FU indicator (the header's 0x60 bits plus type 28).
            sb.getBuf()[13] = (byte) (sb.getBuf()[12] & 0x1F);
            sb.getBuf()[13] += 0x80;

            sb.getBuf()[12] = ((byte) (sb.getBuf()[12] & 0x60 & 0xFF));
            sb.getBuf()[12] += 28;

            // sum starts at 1 because the header byte is already read and replaced by the two FU
            // bytes; e.g. 3000 bytes go out as chunks of 1386, 1386 and 227.
            while (sum < naluLength) {

                len = fill_BufferList(sb, 14, (naluLength - sum > MAXPACKETSIZE - 14) ? MAXPACKETSIZE - 14 : naluLength - sum);
                if (len < 0) {
                    return;
                }

                sum += len;
                
                if (sum >= naluLength) {
                    // The last fragment gets the end bit 0x40 and marks the frame's end.
                    sb.getBuf()[13] += 0x40;
                    sb.setMarkNextPacket();
                }

                sb.setSendLength(len + 12 + 2);
                totalbuffer += (len + 12 + 2);
                sendlist.add(sb);

                sbtemp = sb;

                if(running)
                {
                    // The next fragment gets a copy that keeps both FU bytes, so the queued buffer
                    // is not overwritten; the start bit is then cleared in it.
                    sb = new SendBuffer(sbtemp.getBuf().clone());
                }

                sb.getBuf()[13] = (byte) (sb.getBuf()[13] & 0x7F);
            }

        }
        // Single NAL unit packet
        else {
            // The header byte already sits at 12, so the remaining naluLength-1 bytes follow it
            // and the packet is naluLength+12 bytes long.
            fill_BufferList(sb, 13, naluLength - 1);

            sb.setMarkNextPacket();
            sb.setSendLength(naluLength + 12);
            totalbuffer += (naluLength + 12);
            sendlist.add(sb);
        }

    }

    private void sendBuffer(long duration) {

        boolean newFrame = true;

        long time = System.currentTimeMillis();
        do {

            // Copies the payload from index 12 into the inherited RTP buffer, leaving its header
            // bytes in place.
            sendlist.get(0).setRtpbuffer(super.buffer, sendlist.get(0).getBuf().length);
            int datasize = sendlist.get(0).getBuf().length;

            if (newFrame) {

                // count drops once per frame and the method returns on reaching 0, before the last
                // unit read; so count units yield count-1 sent frames and one stays queued.
                count--;
                if (count < 1) {
                    time = System.currentTimeMillis() - time;
                    // datasize is the buffer's full 1400 bytes, so this is about 11200/time kbps;
                    // e.g. 20 ms gives 560.
                    int send_bps =(int) (datasize * (1000.0 / time) * 8.0 / 1000.0);
                    
                    if (send_bps < 1 && running ) {
                        delay_count++;
                        // Below 1 kbps sending stops: clearing running ends run's loop. The
                        // service is told once more than four such flushes have come in a row.
                        running = false;

                        Handler handler = GuardwatcherBroadcastService.getHandler();
                        if (handler != null && delay_count > 4) {
                            handler.sendEmptyMessage(GuardwatcherBroadcastService.MSG_UPLINK_TOO_SLOW);
                        }
                        
                    }
                    else if(send_bps < 500) {
                        delay_count = 0;
                        Log.v(TAG, "Transport Speed : " + send_bps + "kbps : " + delay_count);
                    }
                    else {
                    	delay_count = 0;
                    }

                    return;
                }

                if (running) {
                    // Only the first packet of each frame sets ts, and the step is added once per
                    // frame.
                    socket.updateTimestamp(ts);
                }
                
                ts += duration;

                newFrame = false;
            }

            // A marked packet ends its frame, so the next packet starts a new one.
            if (sendlist.get(0).getMarkNextPacket()) {
                if (running) {
                    socket.markNextPacket();
                }
                newFrame = true;
            }

            try {

                if (running) {
                    socket.send(sendlist.get(0).getSendLength());
                }

            }
            catch (SocketTimeoutException e) {
                // Ignore.
                e.printStackTrace();
            }

            // A packet whose send timed out is dequeued like a sent one.
            totalbuffer -= sendlist.get(0).getSendLength();
            sendlist.remove(0);

        } while (true);

    }

    private int fill_BufferList(SendBuffer sb, int Offset, int Length) throws IOException {
        int len = 0;

        // Once stopped, discards the available input first, but still blocks until Length bytes
        // arrive.
        if (!running) {
            is.skip(is.available());
        }

        int sum = 0;
        // read may return fewer bytes than asked, so this loops until Length bytes are in; end of
        // stream throws instead of returning -1.
        while (sum < Length) {
            len = is.read(sb.getBuf(), Offset + sum, Length - sum);
            if (len < 0) {
                throw new IOException("End of stream");
            }
            else
                sum += len;
        }
        return sum;
    }

}
