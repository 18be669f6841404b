/*
 * Holds one outgoing RTP packet between H264Packetizer2's reading and sending: a byte array whose
 * payload starts at index 12, the number of bytes to send, and whether the packet ends a frame.
 */
package com.raldero.guardwatcherguardian.observer.novalive.rtp;

public class SendBuffer {

    byte[] buf = new byte[1400];
    int len = 0;
    boolean markNextPacket = false;
    long timestamp = 0;

    SendBuffer(byte[] buf) {
        this.buf = buf;
    }

    public byte[] getBuf() {
        return buf;
    }

    public void setMarkNextPacket() {
        markNextPacket = true;
    }

    public boolean getMarkNextPacket() {
        return markNextPacket;
    }

    public void setSendLength(int len) {
        this.len = len;
    }

    public int getSendLength() {
        return len;
    }

    public void setTimeStamp(long ts) {
        timestamp = ts;
    }

    public long getTimeStamp() {
        return timestamp;
    }
    
    /**
     * Copies bytes 12 to len-1 into the target, leaving its first 12 header bytes unchanged; the
     * target must hold at least len bytes.
     */
    public void setRtpbuffer(byte[] buf, int len){
    	
    	for(int i=12;i < len;i++)
    	{
    		buf[i] = this.buf[i];
    	}
    }
}
