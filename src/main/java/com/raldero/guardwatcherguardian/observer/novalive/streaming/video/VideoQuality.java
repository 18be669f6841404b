package com.raldero.guardwatcherguardian.observer.novalive.streaming.video;

/**
 * Resolution, frame rate (fps) and bit rate (bit/s) of a video stream.
 */
public class VideoQuality {

    public int resX = 320;
    public int resY = 240;
    public int framerate = 15;
    public int bitrate = 500000;

    public VideoQuality() {
    }

    public VideoQuality(int resX, int resY, int framerate, int bitrate) {
        this.resX = resX;
        this.resY = resY;
        this.framerate = framerate;
        this.bitrate = bitrate;
    }
}
