package com.raldero.guardwatcherguardian.observer.novalive.streaming.video;

import android.media.MediaRecorder;

import com.raldero.guardwatcherguardian.observer.novalive.rtp.H264Packetizer2;

import java.io.IOException;

/**
 * H.264 camera stream sent by H264Packetizer2 (RTP payload type 96, 90 kHz clock).
 */
public class H264Stream2 extends VideoStream {

    public H264Stream2(int cameraSelect) throws IOException {
        super(cameraSelect);
        setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        packetizer = new H264Packetizer2();
    }

    /** The packetizer's frame timing needs the frame rate before it starts. */
    @Override
    public void start() throws IOException {
        ((H264Packetizer2) packetizer).setFps(quality.framerate > 0 ? quality.framerate : new VideoQuality().framerate);
        super.start();
    }

    @Override
    public String generateSessionDescriptor() throws IOException {
        return "m=video " + port + " RTP/AVP 96\r\n"
                + "a=rtpmap:96 H264/90000\r\n"
                + "a=fmtp:96 packetization-mode=1;\r\n";
    }
}
