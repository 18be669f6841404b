package com.raldero.guardwatcherguardian.observer.novalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Looper;

import com.raldero.guardwatcherguardian.AppTest;
import com.raldero.guardwatcherguardian.GCMDummyService_O;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.observer.novalive.rtp.TcpRtpSocket;
import com.raldero.guardwatcherguardian.observer.service.GuardwatcherBroadcastService;
import com.raldero.guardwatcherguardian.observer.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.standin.ContentApi;
import com.raldero.guardwatcherguardian.standin.LiveApi;
import com.raldero.guardwatcherguardian.viewer.ViewerPrepare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live uplink: a guardian's live video or voice request reaches this member's app as a
 * push; the server gives the ports, GuardwatcherBroadcastService runs the RtpServer, and what the
 * recorder writes reaches the media server as RTP over TCP. The device's recorder writes nothing
 * here, so the test writes what it would into the recorder's end of the local socket: H.264 NAL
 * units in an MP4 mdat box, or ADTS AAC frames.
 */
@Config(shadows = { LiveUplinkTest.ShadowLocalServerSocket.class, LiveUplinkTest.ShadowLocalSocket.class })
public class LiveUplinkTest extends AppTest {

	private static final String ME = "kid@example.com";
	private static final String MOM = "mom@example.com";

	private LiveApi live;
	private ServiceController<GuardwatcherBroadcastService> broadcast;

	@Before
	public void memberAndMediaServer() throws Exception {
		GuardWatcherUtil.isRequestStart = false;
		member(ME, null, null);
		member(MOM, null, null);
		context.getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE).edit().putString("account_email", ME)
				.putString("access_token", "token-" + ME).commit();
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty(TcpRtpSocket.PORT_PROPERTY, String.valueOf(free.getLocalPort()));
		}
		live = server.live;
		RECORDERS.clear();
	}

	@After
	public void endBroadcast() throws IOException {
		if (broadcast != null)
			broadcast.destroy();
		live.close();
		System.clearProperty(TcpRtpSocket.PORT_PROPERTY);
	}

	@Test
	public void aGuardiansLiveVideoRequestSendsH264ToTheMediaServer() throws Exception {
		LiveApi.Media video = startBroadcast("g-o-check-service-normal-request|video|rear", "vport", 2);
		assertTrue(video.sdp, video.sdp.startsWith("m=video " + port("vport") + " RTP/AVP 96"));

		RECORDERS.get(0).write(h264Recording()); // the video recorder, prepared first
		waitUntil(() -> video.packets >= 30);
		assertEquals(30 * (12 + 100), video.bytes);
		assertEquals("video-list", queued(MOM).get("msg2"));
		assertEquals("7", queued(MOM).get("transaction_id")); // MOM's request's, which her app waits for

		// MOM's push opens the viewer: its 55 finds the live video, a file of the NAL units that arrived
		GuardianManager.getInstance(context).onStartViewer(context, "video-list", ME, "push_call");
		Robolectric.buildActivity(ViewerPrepare.class, shadowOf((Application) context).getNextStartedActivity()).setup();
		waitUntil(() -> shadowOf((Application) context).peekNextStartedActivity() != null);
		ContentApi.Record kept = server.content.records.get(0);
		assertEquals(server.base() + kept.path, shadowOf((Application) context).getNextStartedActivity().getStringExtra("filepath"));
		assertEquals(30 * (4 + 100), kept.file.length);
	}

	@Test
	public void theRunningVideoTakesTheGuardiansCameraAndFlash() throws Exception {
		LiveApi.Media video = startBroadcast("g-o-check-service-normal-request|video|rear", "vport", 2);
		pushFromMom("g-o-camera-change-request|video|front");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		RECORDERS.get(2).write(h264Recording()); // the front camera's recorder sends to the same port
		waitUntil(() -> video.packets >= 30);
		waitUntil(() -> answered("o-g-camera-change-response|success|video|front"));

		pushFromMom("g-o-flash-control-request|on");
		shadowOf(Looper.getMainLooper()).idle();
		waitUntil(() -> answered("o-g-flash-control-response|success|on"));
	}

	@Test
	public void aGuardiansVoiceRequestSendsAacUntilSheStopsIt() throws Exception {
		LiveApi.Media voice = startBroadcast("g-o-check-service-normal-request|audio", "aport", 1);
		assertTrue(voice.sdp, voice.sdp.contains("a=rtpmap:96 mpeg4-generic/48000"));

		// five ADTS frames (AAC LC, 48 kHz, mono, no CRC) of 107 bytes: 100 bytes of AAC each
		ByteArrayOutputStream adts = new ByteArrayOutputStream();
		for (int i = 0; i < 5; i++) {
			adts.write(new byte[] { (byte) 0xFF, (byte) 0xF1, 0x4C, 0x40, (byte) (107 >> 3), (byte) (((107 & 7) << 5) | 0x1F), (byte) 0xFC });
			adts.write(new byte[100]);
		}
		RECORDERS.get(0).write(adts.toByteArray());
		waitUntil(() -> voice.packets == 5);
		assertEquals(5 * (12 + 4 + 100), voice.bytes);

		pushFromMom("g-o-service-stop-request|audio|" + MOM);
		assertNotNull(shadowOf((Application) context).getNextStoppedService());
		broadcast.destroy();
		broadcast = null;
		waitUntil(() -> voice.open == 0);
		assertEquals(1, voice.connections);
		waitUntil(() -> server.queues.get(MOM).size() == 2); // the end of the session reaches MOM's app
		assertEquals("s-g-service-stop|voice", server.queues.get(MOM).get(1).get("msg2"));
	}

	@Test
	public void theVoiceUplinkSendsNothingMoreOnceTheRecorderEnds() throws Exception {
		LiveApi.Media voice = startBroadcast("g-o-check-service-normal-request|audio", "aport", 1);

		// one ADTS frame of 107 bytes, then the recorder's stream ends
		RECORDERS.get(0).write(new byte[] { (byte) 0xFF, (byte) 0xF1, 0x4C, 0x40, (byte) (107 >> 3), (byte) (((107 & 7) << 5) | 0x1F), (byte) 0xFC });
		RECORDERS.get(0).write(new byte[100]);
		waitUntil(() -> voice.packets == 1);
		RECORDERS.get(0).close();
		Thread.sleep(500);
		assertEquals(1, voice.packets);
	}

	/**
	 * MOM's request arrives as a push; once the server has given the ports, the broadcast service
	 * the app starts runs until its streams (recorders) are ready. What the media server gets on
	 * the port the server gave as key.
	 */
	private LiveApi.Media startBroadcast(String request, String key, int recorders) throws Exception {
		pushFromMom(request);
		waitUntil(() -> shadowOf((Application) context).peekNextStartedService() != null);
		Intent started = shadowOf((Application) context).getNextStartedService();
		assertEquals(GuardwatcherBroadcastService.class.getName(), started.getComponent().getClassName());
		broadcast = Robolectric.buildService(GuardwatcherBroadcastService.class, started).create().startCommand(0, 1);
		waitUntil(() -> RECORDERS.size() == recorders);
		return live.media.get(port(key));
	}

	private int port(String key) {
		return Integer.parseInt(broadcast.getIntent().getStringExtra(key));
	}

	private void pushFromMom(String contents) {
		Intent push = new Intent(context, GCMDummyService_O.class);
		push.putExtra("guardian", MOM);
		push.putExtra("contents", contents);
		push.putExtra("transaction_id", "7");
		Robolectric.buildIntentService(GCMDummyService_O.class, push).create().handleIntent();
	}

	/**
	 * What a video recorder writes: 40 NAL units of 100 bytes after the 3GP header; at 15 fps the
	 * packetizer sends the first 30 frames once more than 30 have come.
	 */
	private static byte[] h264Recording() throws IOException {
		ByteArrayOutputStream mp4 = new ByteArrayOutputStream();
		mp4.write(new byte[] { 0, 0, 0, 16, 'f', 't', 'y', 'p', '3', 'g', 'p', '4', 0, 0, 0, 0, 0, 0, 0, 0, 'm', 'd', 'a', 't' });
		for (int i = 0; i < 40; i++) {
			mp4.write(new byte[] { 0, 0, 0, 100, 0x41 });
			mp4.write(new byte[99]);
		}
		return mp4.toByteArray();
	}

	/** Whether this member's app answered MOM with this message. */
	private boolean answered(String message) {
		synchronized (server) {
			for (Map<String, String> m : server.queues.get(MOM))
				if (message.equals(m.get("msg2")))
					return true;
			return false;
		}
	}

	/** The first message queued for member. */
	private Map<String, String> queued(String member) {
		synchronized (server) {
			return server.queues.get(member).get(0);
		}
	}

	/** The recorders' ends of the local sockets, in the order the streams were prepared. */
	static final List<OutputStream> RECORDERS = Collections.synchronizedList(new ArrayList<OutputStream>());
	private static final Map<String, ServerSocket> NAMES = new HashMap<String, ServerSocket>();

	/** Local sockets over loopback TCP: the host has none (LocalServerSocket cannot be created). */
	@Implements(LocalServerSocket.class)
	public static class ShadowLocalServerSocket {
		private ServerSocket socket;

		@Implementation
		protected void __constructor__(String name) throws IOException {
			socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			NAMES.put(name, socket);
		}

		@Implementation
		protected LocalSocket accept() throws IOException {
			LocalSocket local = new LocalSocket();
			Socket s = socket.accept();
			((ShadowLocalSocket) Shadow.extract(local)).socket = s;
			RECORDERS.add(s.getOutputStream());
			return local;
		}

		@Implementation
		protected void close() throws IOException {
			socket.close();
		}
	}

	@Implements(LocalSocket.class)
	public static class ShadowLocalSocket {
		private Socket socket;

		@Implementation
		protected void __constructor__() {
		}

		@Implementation
		protected void connect(LocalSocketAddress address) throws IOException {
			socket = new Socket(InetAddress.getLoopbackAddress(), NAMES.get(address.getName()).getLocalPort());
		}

		@Implementation
		protected InputStream getInputStream() throws IOException {
			return socket.getInputStream();
		}

		@Implementation
		protected FileDescriptor getFileDescriptor() {
			return new FileDescriptor();
		}

		@Implementation
		protected void setReceiveBufferSize(int size) {
		}

		@Implementation
		protected void setSendBufferSize(int size) {
		}

		@Implementation
		protected void close() throws IOException {
			socket.close();
		}
	}
}
