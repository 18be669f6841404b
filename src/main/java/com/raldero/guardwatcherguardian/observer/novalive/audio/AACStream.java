package com.raldero.guardwatcherguardian.observer.novalive.audio;

import android.media.MediaRecorder;

import com.raldero.guardwatcherguardian.observer.novalive.rtp.AACADTSPacketizer2;
import com.raldero.guardwatcherguardian.observer.novalive.streaming.Stream;

import java.io.IOException;

/**
 * Microphone stream of a voice-only live session: AAC in ADTS frames from the MediaRecorder,
 * mono at 48 kHz (the packetizer's clock), sent as mpeg4-generic AAC-hbr.
 */
public class AACStream extends Stream {

    public static final int SAMPLING_RATE = 48000;
    public static final int BIT_RATE = 32000;

    /** Voice only: there is no video clock, so each frame is sent as soon as it is read. */
    public AACStream() throws IOException {
        this(false);
    }

    /** videoSync: the packetizer holds each frame until the video clock has passed it (AACStream2). */
    protected AACStream(boolean videoSync) throws IOException {
        packetizer = new AACADTSPacketizer2(videoSync);
    }

    @Override
    protected void configureRecorder(MediaRecorder recorder) throws IOException {
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(SAMPLING_RATE);
        recorder.setAudioEncodingBitRate(BIT_RATE);
    }

    /** config 1188: AAC LC, 48 kHz, one channel. */
    @Override
    public String generateSessionDescriptor() throws IOException {
        return "m=audio " + port + " RTP/AVP 96\r\n"
                + "a=rtpmap:96 mpeg4-generic/" + SAMPLING_RATE + "\r\n"
                + "a=fmtp:96 streamtype=5; profile-level-id=15; mode=AAC-hbr; config=1188; SizeLength=13; IndexLength=3; IndexDeltaLength=3;\r\n";
    }
}
