package com.raldero.guardwatcherguardian.observer.novalive.streaming;

import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.raldero.guardwatcherguardian.observer.novalive.rtp.AbstractPacketizer;
import com.raldero.guardwatcherguardian.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Random;

/**
 * One live stream (video or audio) of RtpServer.
 *
 * The device's MediaRecorder writes into one end of a local socket pair; the packetizer reads
 * the other end and sends RTP to the media server. Order of use: setDestination, prepare, start,
 * then stop and release. generateSessionDescriptor gives the stream's SDP media section.
 */
public abstract class Stream {
    protected static final String TAG = "Stream";

    private static final String LOCAL_ADDRESS = "com.raldero.guardwatcherguardian.observer.novalive-";

    protected AbstractPacketizer packetizer = null;
    protected MediaRecorder mediaRecorder = null;
    /** Port given by the server for this stream; it appears in the SDP media line. */
    protected int port = 0;
    protected boolean streaming = false;

    private LocalServerSocket lss = null;
    private LocalSocket receiver = null;
    private LocalSocket sender = null;

    public void setDestination(InetAddress dest, int dport) {
        port = dport;
        if (packetizer != null) {
            packetizer.setDestination(dest, dport);
        }
    }

    /** Sets the recorder's sources, format and encoders. */
    protected abstract void configureRecorder(MediaRecorder recorder) throws IOException;

    /** The SDP media section of the stream ("m=" line and its attributes). */
    public abstract String generateSessionDescriptor() throws IOException;

    /** Builds the recorder with its output on the local socket. */
    public void prepare() throws IOException {
        if (mediaRecorder != null) {
            release();
        }
        mediaRecorder = new MediaRecorder();
        configureRecorder(mediaRecorder);
        createSockets();
        mediaRecorder.setOutputFile(sender.getFileDescriptor());
        mediaRecorder.prepare();
    }

    /** Starts recording and the packetizer reading the recorder's output. */
    public void start() throws IOException {
        if (mediaRecorder == null) {
            throw new IllegalStateException("prepare() was not called");
        }
        mediaRecorder.start();
        packetizer.setInputStream(receiver.getInputStream());
        packetizer.start();
        streaming = true;
    }

    public void stop() {
        if (streaming) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "MediaRecorder stop failed");
            }
            closeSockets();
            packetizer.stop();
            streaming = false;
        } else {
            closeSockets();
        }
    }

    public void release() {
        stop();
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /** Drops the server connection; the packetizer reconnects on its next packet. */
    public void sendStop() {
        if (packetizer != null) {
            packetizer.sendStop();
        }
    }

    public long getSendSize() {
        return (packetizer != null) ? packetizer.getSendSize() : 0;
    }

    private void createSockets() throws IOException {
        closeSockets();
        String address = null;
        for (int i = 0; i < 10 && lss == null; i++) {
            address = LOCAL_ADDRESS + new Random().nextInt(Integer.MAX_VALUE);
            try {
                lss = new LocalServerSocket(address);
            } catch (IOException e) {
                lss = null;
            }
        }
        if (lss == null) {
            throw new IOException("no local socket");
        }
        receiver = new LocalSocket();
        receiver.connect(new LocalSocketAddress(address));
        receiver.setReceiveBufferSize(500000);
        sender = lss.accept();
        sender.setSendBufferSize(500000);
    }

    private void closeSockets() {
        try {
            if (sender != null) {
                sender.close();
            }
        } catch (IOException e) {
        }
        try {
            if (receiver != null) {
                receiver.close();
            }
        } catch (IOException e) {
        }
        try {
            if (lss != null) {
                lss.close();
            }
        } catch (IOException e) {
        }
        sender = null;
        receiver = null;
        lss = null;
    }
}
