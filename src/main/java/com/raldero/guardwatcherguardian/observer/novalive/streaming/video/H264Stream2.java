package com.raldero.guardwatcherguardian.observer.novalive.streaming.video;

import android.media.MediaRecorder;
import android.util.Base64;

import com.raldero.guardwatcherguardian.observer.novalive.rtp.H264Packetizer2;
import com.raldero.guardwatcherguardian.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * H.264 camera stream sent by H264Packetizer2 (RTP payload type 96, 90 kHz clock).
 */
public class H264Stream2 extends VideoStream {

    /** Length of the test recording that gives the SPS and PPS for the session description. */
    private static final int TEST_RECORDING_MS = 1000;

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

    /**
     * The media server decodes with the encoder's SPS and PPS, which the recorder writes only into
     * the avcC box of a finished file: a short test recording with the stream's camera and settings
     * gives them (this is why RtpServer releases the stream afterwards). A camera that cannot be
     * opened fails the description; a recording without data leaves them out.
     */
    @Override
    public String generateSessionDescriptor() throws IOException {
        String config = "";
        File file = File.createTempFile("sdp", ".3gp");
        MediaRecorder recorder = new MediaRecorder();
        try {
            try {
                configureRecorder(recorder);
            } catch (RuntimeException e) {
                throw new IOException("camera not available");
            }
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
            Thread.sleep(TEST_RECORDING_MS);
            recorder.stop();
            config = readConfig(file);
        } catch (InterruptedException e) {
            Log.e(TAG, "test recording interrupted");
        } catch (RuntimeException e) {
            Log.e(TAG, "test recording gave no data");
        } finally {
            recorder.release();
            file.delete();
        }
        return "m=video " + port + " RTP/AVP 96\r\n"
                + "a=rtpmap:96 H264/90000\r\n"
                + "a=fmtp:96 packetization-mode=1;" + config + "\r\n";
    }

    /** profile-level-id and sprop-parameter-sets from the file's avcC box; "" when there is none. */
    private static String readConfig(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        for (int i = 0; i + 16 < data.length; i++) {
            if (data[i] == 'a' && data[i + 1] == 'v' && data[i + 2] == 'c' && data[i + 3] == 'C') {
                // version, profile, compatibility, level, NAL length size, SPS count; then one SPS
                // and, after the PPS count, one PPS, each after its 2-byte length
                int p = i + 10;
                int spsLength = ((data[p] & 0xFF) << 8) | (data[p + 1] & 0xFF);
                byte[] sps = Arrays.copyOfRange(data, p + 2, p + 2 + spsLength);
                p += 2 + spsLength + 1;
                int ppsLength = ((data[p] & 0xFF) << 8) | (data[p + 1] & 0xFF);
                byte[] pps = Arrays.copyOfRange(data, p + 2, p + 2 + ppsLength);
                return "profile-level-id=" + String.format("%02x%02x%02x", sps[1], sps[2], sps[3])
                        + ";sprop-parameter-sets=" + Base64.encodeToString(sps, Base64.NO_WRAP) + ","
                        + Base64.encodeToString(pps, Base64.NO_WRAP) + ";";
            }
        }
        return "";
    }
}
