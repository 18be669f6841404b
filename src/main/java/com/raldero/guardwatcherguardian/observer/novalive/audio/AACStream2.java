package com.raldero.guardwatcherguardian.observer.novalive.audio;

import java.io.IOException;

/**
 * Microphone stream of a video session: the same AAC stream as AACStream, whose packetizer
 * (AACADTSPacketizer2) holds each frame back until the video clock (H264Packetizer2.ts) has
 * passed it, keeping sound and picture together.
 */
public class AACStream2 extends AACStream {

    public AACStream2() throws IOException {
        super(true);
    }
}
