package com.raldero.guardwatcherguardian.observer.novalive.rtp;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

/**
 * Base of the RTP packetizers: reads the encoder's output from an InputStream and sends it
 * through its own TcpRtpSocket.
 *
 * buffer is the socket's own packet buffer (TcpRtpSocket.getBuffer()): the subclasses copy each
 * packet into it and the socket sends that buffer, so it must never be replaced by another array.
 */
public abstract class AbstractPacketizer {

    protected TcpRtpSocket socket = null;
    protected byte[] buffer;
    protected InputStream is = null;
    protected boolean running = false;
    /** When set, input left after the send loop ends is read and discarded until stop(). */
    protected boolean skipBuffer = false;

    public AbstractPacketizer() throws IOException {
        socket = new TcpRtpSocket();
        buffer = socket.getBuffer();
    }

    public abstract void start() throws IOException;

    public abstract void stop();

    public void setInputStream(InputStream is) {
        this.is = is;
    }

    public void setDestination(InetAddress dest, int dport) {
        socket.setDestination(dest, dport);
    }

    /** Shuts the connection down; the next send reconnects (TcpRtpSocket.sendStop). */
    public void sendStop() {
        if (socket != null) {
            socket.sendStop();
        }
    }

    /** Bytes sent so far; 0 once the socket is gone. */
    public long getSendSize() {
        return (socket != null) ? socket.getSendSize() : 0;
    }
}
