package com.raldero.guardwatcherguardian.observer.novalive.networking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.observer.novalive.audio.AACStream;
import com.raldero.guardwatcherguardian.observer.novalive.audio.AACStream2;
import com.raldero.guardwatcherguardian.observer.novalive.streaming.Stream;
import com.raldero.guardwatcherguardian.observer.novalive.streaming.video.H264Stream2;
import com.raldero.guardwatcherguardian.observer.novalive.streaming.video.VideoQuality;
import com.raldero.guardwatcherguardian.observer.novalive.streaming.video.VideoStream;
import com.raldero.guardwatcherguardian.observer.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * 라이브스트리밍 RTP-Sender
 *
 */
public class RtpServer {
	private static final String TAG = "RtpServer";
	
    private InetAddress serverInet = null;
	private Stream videostream = null;
	private Stream audiostream = null;
	
	//video params
	private SurfaceHolder surfaceHolder = null;
	//video quality
	private VideoQuality videoQuality;
	
	private boolean bStoped;
	public boolean bIsStart = false;

	public boolean isGuardian_req = false;

	public String[] tModel = {"SHV-E300L","LG-F180S","LG-F240S"};
	
	private Context context;
	private String access_token, type;
	private int vport, aport;
	private int cameraSelect;
	private boolean enableAudio;
	private boolean forceReq;
	private String isforceStr = null;
	
	public RtpServer(Context _context, String access_token, String sIp, String type, int _vport, int _aport,
			boolean enableAudio, int cameraSelect, boolean forceReq,String isforce, boolean isGuardian_req) {
		this.context = _context;
		this.access_token = access_token;
		this.type = type;
		this.vport = _vport;
		this.aport = _aport;
		this.enableAudio = enableAudio;
		this.cameraSelect = cameraSelect;
		this.forceReq = forceReq;
		this.isforceStr = isforce;
		this.isGuardian_req = isGuardian_req;
		Log.v(TAG, "IP :" + sIp);
		mPreferences = context.getSharedPreferences(
                "ObserverPrefs", Context.MODE_PRIVATE);
		// RTP Inet Address
		try {
			// If the host cannot be resolved, serverInet stays null and is passed to
			// setDestination() as is.
			serverInet = InetAddress.getByName(sIp);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}	
	
	/**********************************************************
	 * InnerClass
	 **********************************************************/	
	private class ProcessRTPTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			// Holds the RtpServer monitor for the whole setup, including up to two HTTP requests
			// with 5 s timeouts and a 3 s pause. Until it returns, stop(), start(), sendStop() and
			// setFlashMode() block.
			synchronized (RtpServer.this) {
				// If stop() ran before this task got the monitor, no stream is created and nothing
				// is sent.
				if(!bStoped) {
					if(type.equals("video")) {
						// VideoStream(H264)
						try {
							videostream = new H264Stream2(cameraSelect);
						} catch (IOException e) {
							e.printStackTrace();
						}
						if(videostream != null) {
							// setVideoQuality() and setSurfaceHolder() must both be called before
							// start(), because both are dereferenced here.
							Log.d(TAG, "Quality is: " + videoQuality.resX + "x" + videoQuality.resY + "px " + videoQuality.framerate + "fps, " + videoQuality.bitrate + "bps");
							((VideoStream)videostream).setVideoQuality(videoQuality);
							((VideoStream)videostream).setPreviewDisplay(surfaceHolder.getSurface());
							videostream.setDestination(serverInet, vport);
						}
					}

					if(enableAudio) {
						//오디오 실행
						try {
							// Video sessions pair with AACStream2; any other type uses AACStream.
							// sendSdpInfo() makes the same choice when it recreates the stream.
							if(type.equals("video")) {
								audiostream = new AACStream2();
							} else {
								audiostream = new AACStream();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						if(audiostream != null) {
							audiostream.setDestination(serverInet, aport);
						}
					}
					

					// Streams are prepared and started only after the server accepts the SDP.
					// sendSdpInfo() replaces both stream objects, so the instances started below
					// are the fresh ones.
					boolean bOk = sendSdpInfo();
					if(bOk) {
						if(videostream != null) {
							try {
								videostream.prepare();
								videostream.start();

							} catch (IllegalStateException e) {
							} catch (IOException e) {
							} catch(RuntimeException e) {
								// This thread has no looper: the toast is shown on the handler's.
								handler.post(new Runnable() {
									public void run() {
										Toast.makeText(context, "Camera Connect Fail", Toast.LENGTH_LONG).show();
									}
								});
							}

						}
						if(audiostream != null) {
							try {
								audiostream.prepare();
								audiostream.start();
							} catch (IllegalStateException e) {

							} catch (IOException e) {
							}
						}
						// Set only after a successful SDP exchange. Until then startUptime is 0
						// and getElapsedTime() returns the full uptime.
						startUptime = SystemClock.uptimeMillis();
					} else {
						// The failure path runs on the thread whose looper the handler was built
						// on, which is the thread that constructed this object. Its stop() waits
						// until this block releases the monitor.
						handler.post(new Runnable() {
							public void run() {
								Log.i("DBG", "****SDP send fail****");
								Intent intent = new Intent();
								intent.setAction("RECORDING_FAIL");
								context.sendBroadcast(intent);
								Toast.makeText(context, (type.equals("video") ?
												context.getResources().getText(R.string.error_detail_0813) :
												context.getResources().getText(R.string.error_detail_0814)),
												Toast.LENGTH_LONG).show();
								stop();
							}
						});
					}
				}
				return null;
			}
		}

		/**
		 * Builds the SDP from the current streams, then releases and recreates them for the real
		 * start. Returns true only when the server body contains both "<code>" and "200", allowing
		 * one retry.
		 */
		private boolean sendSdpInfo() {
			Log.v(TAG, "sendSdpInfo enter");

			boolean bOk = false;
			/*
			 *   우선 SDP정보를 생성함.
			 */
			String sdpInfo = "";

			try {

				if(videostream != null) {
					sdpInfo += videostream.generateSessionDescriptor();
					// Video is always track 0 and audio track 1. Video is appended first, so the
					// SDP order is video, then audio.
					sdpInfo += "a=control:trackID=0\r\n";

					//이전 카메라 해제 및 재설정을 위한 로직
					videostream.release();
					videostream = null;

					try {
						videostream = new H264Stream2(cameraSelect);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						Toast.makeText(context, "Camera Connect Fail", Toast.LENGTH_LONG);
					}

					if(videostream != null) {
						Log.d(TAG, "Quality is: " + videoQuality.resX + "x" + videoQuality.resY +
								"px " + videoQuality.framerate + "fps, " + videoQuality.bitrate + "bps");
						((VideoStream)videostream).setVideoQuality(videoQuality);
						((VideoStream)videostream).setPreviewDisplay(surfaceHolder.getSurface());
						videostream.setDestination(serverInet, vport);
					}
				}

				if(audiostream != null) {
					sdpInfo += audiostream.generateSessionDescriptor();
					sdpInfo += "a=control:trackID=1\r\n";
					audiostream.release();
					audiostream = null;
					try {
						if(type.equals("video")) {
							audiostream = new AACStream2();
						} else {
							audiostream = new AACStream();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(audiostream != null) {
						audiostream.setDestination(serverInet, aport);
					}
				}
				bOk = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch(IOException e) {
				e.printStackTrace();
			}
			if(bOk) {
				// From here on, bOk tracks the HTTP result rather than SDP generation.
				bOk = false;
				String status = "";

				// A non-empty isforce value is sent as forcereq. A null or empty value sends
				// "observerself".
				if( isforceStr != null && !isforceStr.equals("") ) {
					status = isforceStr.toString();
				} else {
					status = "observerself";
				}

				Log.v(TAG, "Stream status : " + status);

				// VIDEO REQ
				DefaultHttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
						false);
				//Timeout
				httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
						5000);
				httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
						5000);

				String requrl = com.raldero.guardwatcherguardian.common.GuardwatcherAPI.getServerBase() + "video/sdp";
				HttpPost httpPost = new HttpPost(requrl);

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("access_token", access_token));
				//지인요청 여부 로그
				Log.i(TAG, "VIDEO REQ RTPSERVER : " + isGuardian_req);
				String guardianEMail = "";

				if ( type.equals("video") ) {
					guardianEMail = GuardWatcherUtil.getVideoGuardianList();
				} else {
					guardianEMail = GuardWatcherUtil.getVoiceGuardianList();
				}

				nvps.add(new BasicNameValuePair("email", guardianEMail));

				nvps.add(new BasicNameValuePair("forcereq" , status));
				nvps.add(new BasicNameValuePair("sdp", sdpInfo));
				HttpResponse response;

				try {
					httpPost.setEntity(new UrlEncodedFormEntity(nvps));
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}
				try {

					Log.i(TAG, "httpclient.execute: " + httpPost.getURI().toString());
					response = httpclient.execute(httpPost);

					if(response != null) {
						Log.i(TAG, "response: " + response.getStatusLine().toString());
						HttpEntity resEntity = response.getEntity();
						String responseBody = null;
						try {
							responseBody = EntityUtils.toString(resEntity, "UTF-8");
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						Log.i(TAG, "responseBody : " + responseBody);

						// Plain substring checks. "200" may appear anywhere in the body, not
						// necessarily inside the code element.
						if ( responseBody != null && responseBody.indexOf("<code>") > -1 && responseBody.indexOf("200") > -1 ) {
							bOk = true;
						} else {
							Log.v(TAG, "SDP send retry");
							try {
								// Waits 3 s, then sends the same request exactly once more. A
								// second failure leaves bOk false.
								Thread.sleep(3000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							// request retry
							response = httpclient.execute(httpPost);
							if(response != null) {
								Log.i(TAG, "response: " + response.getStatusLine().toString());
								HttpEntity entity = response.getEntity();
								String retry = null;
								try {
									retry = EntityUtils.toString(entity, "UTF-8");
								} catch (ParseException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								Log.i(TAG, "responseBody : " + retry);
								if ( retry != null && retry.indexOf("<code>") > -1 && retry.indexOf("200") > -1 ) {
									bOk = true;
								}
							}
						}
					}
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					// Runs on success and on every caught exception, so the client's connections
					// are always released.
					httpclient.getConnectionManager().shutdown();
				}
			}
			Log.v(TAG, "sendSdpInfo leave");
			return bOk;
		}
	}
	
	public synchronized void setFlashMode(boolean isOn) {

		if(videostream!=null) {
			((VideoStream) videostream).setFlashState(isOn);
		}
	}
	
	/**
	 * Moves the running video to camera cameraSelect (1 front, 0 rear): its stream is stopped and
	 * a new one on that camera is sent to the same port. False when no video runs or the camera
	 * cannot be started.
	 */
	public synchronized boolean changeCamera(int cameraSelect) {
		if(videostream == null) {
			return false;
		}
		this.cameraSelect = cameraSelect;
		videostream.stop();
		videostream.release();
		try {
			videostream = new H264Stream2(cameraSelect);
			((VideoStream)videostream).setVideoQuality(videoQuality);
			((VideoStream)videostream).setPreviewDisplay(surfaceHolder.getSurface());
			videostream.setDestination(serverInet, vport);
			videostream.prepare();
			videostream.start();
			return true;
		} catch (IOException e) {
		} catch (RuntimeException e) {
		}
		return false;
	}

	/**
	 * bStoped is cleared before the task is queued so the task performs setup. bIsStart becomes
	 * true immediately, before any stream is actually running.
	 */
	public synchronized void start() {
		bStoped = false;
		new ProcessRTPTask().execute((Void)null, (Void)null, (Void)null);
		bIsStart = true;
	}
	
	public synchronized void sendStop() {
		if(audiostream != null) {
			audiostream.sendStop();
		}
		if(videostream != null) {
			videostream.sendStop();
		}
		
	}
	/**
	 * Audio is torn down before video. Setting bStoped also makes a task that has not yet run skip
	 * setup.
	 */
	public synchronized void stop() {
		if(audiostream != null) {
			Log.d(TAG, "audiostream stop E");
			audiostream.stop();
			audiostream.release();
			audiostream = null;
			Log.d(TAG, "audiostream stop X");
		}
		if(videostream != null) {
			Log.d(TAG, "videostream stop E");
			videostream.stop();
			videostream.release();
			videostream = null;
			Log.d(TAG, "videostream stop X");
		}
		Log.d(TAG, "stream all stop");
		bStoped = true;
		bIsStart = false;
	}
	
	public boolean isStartRtpServer() {
		boolean bIsStartedRtx = bIsStart;
		return bIsStartedRtx;
	}
	
	Handler handler = new Handler();
	
	/**
	 * A null content stream yields "". A missing charset falls back to ISO-8859-1. The body is
	 * read in chunks of up to 1024 chars, and the reader is closed even if reading throws.
	 */
	public static String _getResponseBody(final HttpEntity entity) throws IOException, ParseException {

	     if (entity == null) {
	         throw new IllegalArgumentException("HTTP entity may not be null");
	     }

	     InputStream instream = entity.getContent();
	     if (instream == null) {
	         return "";
	     }
	     // getContentLength() is -1 when the length is unknown, so only a declared size above
	     // Integer.MAX_VALUE is rejected.
	     if (entity.getContentLength() > Integer.MAX_VALUE) {
	         throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
	     }
	     String charset = getContentCharSet(entity);
	     if (charset == null) {
	         charset = "ISO-8859-1";
	     }
	     Reader reader = new InputStreamReader(instream, charset);
	     StringBuilder buffer = new StringBuilder();
	     try {
	         char[] tmp = new char[1024];
	         int l;
	         while ((l = reader.read(tmp)) != -1) {
	             buffer.append(tmp, 0, l);
	         }
	     } finally {
	         reader.close();
	     }
	     return buffer.toString();
	}
	
	/**
	 * Uses only the first element of the Content-Type header. Returns null when there is no
	 * header, no element, or no charset parameter.
	 */
	public static String getContentCharSet(final HttpEntity entity) throws ParseException {

	    if (entity == null) {
	        throw new IllegalArgumentException("HTTP entity may not be null");
	    }

	    String charset = null;
	    if (entity.getContentType() != null) {
	        HeaderElement values[] = entity.getContentType().getElements();
	        if (values.length > 0) {
	            NameValuePair param = values[0].getParameterByName("charset");
	            if (param != null) {
	                charset = param.getValue();
	            }
	        }
	    }
	    return charset;
	    
	}
	
	/**
	 * Sets the Preview Display Video
	 * @param surfaceHolder
	 */
	public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}
	
	/**
	 * 비디오 품질 설정
	 * @param videoQuality
	 */
	public void setVideoQuality(VideoQuality videoQuality) {
		this.videoQuality = videoQuality;
	}
	
	/**
	 * Counts only the streams that currently exist. After stop() both are null, so the result is
	 * 0.
	 */
	public long getSendSize() {
		int size = 0;
		if(videostream != null) {
			size += videostream.getSendSize();
		}
		if(audiostream != null) {
			size += audiostream.getSendSize();
		}
		return size;
	}

	public long startUptime;
	
	public long getElapsedTime() {
		return SystemClock.uptimeMillis() - startUptime;
	}
	
	public SharedPreferences mPreferences;
	
	/**
	 * Exact, case-sensitive comparison of Build.MODEL against the entries in tModel.
	 */
	public boolean checkModel() {
		boolean check = false;
		for(String M : tModel) {
			if(M.equals(Build.MODEL)) {
				check=true;
				break;
			}
		}
		return check;
	}
}
