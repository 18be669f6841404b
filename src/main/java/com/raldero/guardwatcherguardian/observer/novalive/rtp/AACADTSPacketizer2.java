/*
 * Reads AAC frames in ADTS framing from the input stream on a worker thread and turns each into an
 * RTP payload: the ADTS header is dropped, a 4-byte AU-header section is written in front of the
 * raw frame, and a 48 kHz timestamp is attached. Frames are queued and sent together once the
 * video packetizer's clock has passed the oldest queued audio timestamp, or at once when videoSync
 * is false. start launches run; stop clears running, closes the socket and stream to unblock
 * reads, then joins before nulling them.
 */
package com.raldero.guardwatcherguardian.observer.novalive.rtp;

import com.raldero.guardwatcherguardian.util.Log;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class AACADTSPacketizer2 extends AbstractPacketizer implements Runnable {

	private final static String TAG = "AACADTSPacketizer2";
	private Thread t;
	/**
	 * Static and so shared across instances; reset by each constructor.
	 */
	public static long ts = 0;
	public static long syncts = 0;
	private int count_ts =0;
	List<SendBuffer> sendlist = new ArrayList<SendBuffer>();
	/**
	 * Bytes currently queued in sendlist, including the 16 header bytes per frame.
	 */
	private int totalbuffer = 0;
	private long timeSync = 0 ;	//avsync
	private long timeSync_count = 0;	//avsync
	/** False in a voice-only session (AACStream): there is no video clock to wait for. */
	private boolean videoSync = true;

	public AACADTSPacketizer2(boolean videoSync) throws IOException {
		this();
		this.videoSync = videoSync;
	}

	public AACADTSPacketizer2() throws IOException {
		super();
		socket.setStreamType(TAG);
		ts=0;
		// Records how many milliseconds after the video clock's reference this audio packetizer
		// was created.
		if(H264Packetizer2.syncts > 0)
			syncts = System.currentTimeMillis() - H264Packetizer2.syncts;
		else
			syncts = 0;
	}

	@Override
	public void start() {
		if (!running) {
			running = true;
			t = new Thread(this);
			t.start();
		}
	}

	@Override
	public void stop() {
		Log.v(TAG, "AACADTSPacketizer2 Stop E");
		running = false;

		if(socket!=null)
		{
			socket.close();
		}
		Log.v(TAG, "AACADTSPacketizer2 Stop 1");

		try {
			is.close();
		} catch (IOException e) {
		}
		Log.v(TAG, "AACADTSPacketizer2 Stop 2");

		t.interrupt();
		try {
			Log.v(TAG, "AACADTSPacketizer2 Stop t.join E");
			t.join();
			Log.v(TAG, "AACADTSPacketizer2 Stop t.join X");
		} catch (InterruptedException e) {
		}
		// Cleared only once run has ended, so it never finds them null between a check and a use.
		socket=null;
		is=null;

		Log.v(TAG, "AACADTSPacketizer2 Stop X");
	}

	@Override
	public void run() {
		int i = 0;
		long start_time = System.currentTimeMillis();
		long end_time = 0;

		SendBuffer sb = new SendBuffer( new byte[ 1400 ] );
		totalbuffer = 0;
		try {
			while (running) {
				sb = new SendBuffer( new byte[ 1400 ] );

				// Synchronisation: ADTS packet starts with 0xFFF
				while (running) {
					if (is != null) {
						int b = is.read();
						if (b < 0)
							throw new IOException("End of stream");
						if ((b & 0xFF) == 0xFF) {
								if(!running)
									break;

								if (is != null) {
									b = is.read();
									if (b < 0)
										throw new IOException("End of stream");
									sb.getBuf()[13] = (byte) b;
								}

								if ((sb.getBuf()[13] & 0xF0) == 0xF0)
									break;
							}
					}
				}

				// The remaining five ADTS header bytes land at buf[14..18], so the header's fourth
				// to sixth bytes sit at 15..17.
				for (i=0; i<5 && running; i++) {
					if (is != null)
						is.read(sb.getBuf(), 14 + i,1);
				}

				// Parse adts header (ADTS packets start with a 7 bytes header)
				boolean hasCRC = (sb.getBuf()[13] & 0x01) > 0 ? true : false;
				// The 13-bit frame length spans the low 2 bits of buf[15], all of buf[16] and the
				// top 3 bits of buf[17]; a frame length of 371 with bit 0 of buf[13] set leaves
				// 364 payload bytes.
				int length = ((sb.getBuf()[15] & 0x03) << 11) |
				             ((sb.getBuf()[16] & 0xFF) << 3 ) |
				             ((sb.getBuf()[17] & 0xFF) >> 5 )   ;
				length -= (hasCRC ? 7 : 9); // -2B (CRC)



				//protection value is optional 2byte
				if (is != null && !hasCRC && running) {
					// These two bytes go to 12..13, which the AU header overwrites below.
					is.read(sb.getBuf(), 12, 2);
				}

				// The payload starts at 16; with a 1400-byte buffer, more than 1384 bytes ends the
				// loop through the ArrayIndexOutOfBoundsException handler.
				for (i=0; i<length && running; i++) {
					if (is != null)
						is.read(sb.getBuf(), 16 + i,1);
				}

				// AU size
				sb.getBuf()[12] = 0;
				// AU-headers-length is 16 bits, then a 13-bit size and a 3-bit index of 0. For
				// 364: 364>>5 gives 0x0B and (364<<3)&0xF8 gives 0x60, and 0x0B60 is 364 shifted
				// left by 3.
				sb.getBuf()[13] = 0x10;
				sb.getBuf()[14] = (byte) (length >> 5);
				sb.getBuf()[15] = (byte) (length << 3);
				sb.getBuf()[15] &= 0xF8;
				sb.getBuf()[15] |= 0;
				sb.setMarkNextPacket();

				if(end_time==0)
				{
					end_time = System.currentTimeMillis();
					// Only on the first frame: adds the startup delay in 48 kHz units (48 per
					// millisecond).
					ts += ((end_time - start_time)*48);
				}else{
					end_time = System.currentTimeMillis();
				}

				// one AAC frame holds 1024 samples (timestamp units of 48 kHz)
				ts += 1024;

				// Deviation is ts minus wall-clock time, both in 48 kHz units; within ±100 (about
				// 2 ms) all tracking resets.
				long time_deviation = ts - ((end_time - start_time)*48);
				if(time_deviation > 100){
					timeSync_count += 1;
					// Keeps twice the smallest positive deviation seen; the negative branch keeps
					// the one nearest zero.
					if ((time_deviation < timeSync/2) || (timeSync == 0)) {
						timeSync = 2 * time_deviation;
					}
				}else if(  (ts-((end_time-start_time)*48)) < -100 ){
					timeSync_count -= 1;
					if ((time_deviation > timeSync/2) || (timeSync == 0)) {
						timeSync = 2 * time_deviation;
					}
				}else{
					timeSync_count = 0;
					timeSync = 0;
				}
				// a drift that persists: take the smallest one seen (timeSync holds it twice) off ts,
				// then start tracking again
				if(timeSync_count > 200 || timeSync_count < -200 ){
					ts -= timeSync / 2;
					timeSync_count = 0;
					timeSync = 0;
				}


				sb.setTimeStamp(ts);
				// Payload plus the 12-byte RTP header plus the 4-byte AU header.
				sb.setSendLength(length + 12 + 4 );
				sendlist.add(sb);
				totalbuffer += (length + 12 + 4);
				// With video, audio stays queued until the video clock (90 kHz) passes the oldest
				// queued audio timestamp (48 kHz). Both are scaled to milliseconds, so 900000/90 and
				// 480000/48 each give 10000.
				if(!videoSync || (H264Packetizer2.ts/90) > ((sendlist.get(0).timestamp)/48)){
					if(count_ts==0)
						Log.v(TAG, "kestrel TimeStamp AAC : " + sendlist.get(0).timestamp/48 + " ~ " + sendlist.get(sendlist.size()-1).timestamp/48);
					count_ts++;
					count_ts %= 10;

					// Sends every queued frame oldest first, with the marker bit when flagged;
					// running is checked again under the socket lock so stop can end sending.
					while(sendlist.size() > 0 && running)
					{
						sendlist.get(0).setRtpbuffer(buffer, sendlist.get(0).getSendLength() );
						if (socket != null) {
							if(sendlist.get(0).getMarkNextPacket())
							{
								socket.markNextPacket();
							}

							socket.updateTimestamp(sendlist.get(0).timestamp);
							synchronized (socket) {
								if(!running)
									break;
								socket.send(sendlist.get(0).getSendLength());
							}
							totalbuffer -= sendlist.get(0).getSendLength();
							sendlist.remove(0);
						}
					}
				}

			}
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "SocketTimeoutException catch");
		} catch (SocketException e) {
			Log.e(TAG, "SocketException catch");
		} catch (IOException e) {
			Log.e(TAG, "IOException catch");
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e(TAG, "ArrayIndexOutOfBoundsException catch");
			String err= "unknown error";
			if(e.getMessage() != null)
				err = e.getMessage();
			Log.e(TAG, "ArrayIndexOutOfBoundsException: " + err);
		} finally {
			Log.w(TAG, "End of stream");
			running = false;
		}

		// Queued frames that were never sent are dropped.
		while(sendlist.size() > 0)
		{
			sendlist.remove(0);
		}

		Log.v(TAG, "skipBuffer : " + skipBuffer);
		// When skipBuffer is set, discards whatever the stream has available every 10 ms until
		// skip or available throws or the thread is interrupted.
		while(is != null  && skipBuffer){
			try {
				is.skip(is.available());
				Thread.sleep( 10 );
			} catch (IOException e) {
				break;
			} catch (InterruptedException e) {
				break;
			}
		}


		Log.d(TAG, "AACADTS packetizer stopped !");
	}

}
