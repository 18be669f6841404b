package com.raldero.guardwatcherguardian.standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The server stand-in's live uplink: an observer's live start (video/live, voice/live) gets the
 * media server's address and ports (ip, vport and aport; voice only aport), its session
 * description (video/sdp: access_token, email, forcereq, sdp) is taken when its m= lines name the
 * ports given to that observer (and video-list or audio-list is queued for the guardians in
 * email), and the media server takes the RTP-over-TCP streams: one TCP
 * connection per stream to the media port (system property guardwatcher.rtp.port, else 8050),
 * starting with 'u','d','p',0 and the stream's port (2 bytes, big-endian), then each RTP packet
 * after its length (2 bytes). It counts what it receives per port (see {@link Media}).
 *
 * Detail codes: 0306 unknown access token, 0813 (video) / 0814 (voice) no live session for the
 * description's ports.
 */
public class LiveApi {

	/** What the media server received on one port. */
	public static class Media {
		public String observer, type, sdp;
		public int packets, connections, open;
		public long bytes;
	}

	private static final Map<StandInServer, LiveApi> INSTANCES = new WeakHashMap<StandInServer, LiveApi>();

	private final StandInServer server;
	/** Every port given out, and what arrived on it. */
	public final Map<Integer, Media> media = new HashMap<Integer, Media>();
	private int nextPort = 5000;
	private ServerSocket listener;

	LiveApi(StandInServer server) {
		this.server = server;
		synchronized (INSTANCES) {
			INSTANCES.put(server, this);
		}
		server.register("video/live", request -> start(request, "video"));
		server.register("voice/live", request -> start(request, "voice"));
		server.register("video/sdp", this::sdp);
	}

	/** The live uplink of the stand-in started for this server. */
	public static LiveApi of(StandInServer server) {
		synchronized (INSTANCES) {
			return INSTANCES.get(server);
		}
	}

	/** A video session gets a video and an audio port, a voice session an audio port. */
	private Answer start(Request request, String type) {
		StandInServer.Member member = server.caller(request);
		if (member == null)
			return Answer.fail("0306", "unknown access token");
		try {
			listen();
		} catch (IOException e) {
			return Answer.fail(type.equals("video") ? "0813" : "0814", "media server not available: " + e.getMessage());
		}
		Answer answer = Answer.success().put("ip", listener.getInetAddress().getHostAddress());
		if (type.equals("video"))
			answer.put("vport", newPort(member.email, "video"));
		return answer.put("aport", newPort(member.email, "audio"));
	}

	private synchronized int newPort(String observer, String type) {
		Media m = new Media();
		m.observer = observer;
		m.type = type;
		media.put(nextPort, m);
		nextPort += 2;
		return nextPort - 2;
	}

	/**
	 * Each m= line must name a port given to the caller; the part of the description from it on is
	 * kept for that port. RtpServer takes an answer with code and 200 in it as accepted.
	 */
	private Answer sdp(Request request) {
		StandInServer.Member member = server.caller(request);
		if (member == null)
			return Answer.fail("0306", "unknown access token");
		String sdp = request.text("sdp");
		String[] sections = sdp.split("(?=m=)");
		int taken = 0;
		synchronized (this) {
			for (String section : sections) {
				if (!section.startsWith("m="))
					continue;
				String[] words = section.split("[ \r\n]+");
				Media m = words.length > 1 ? media.get(number(words[1])) : null;
				if (m == null || !m.observer.equals(member.email) || !words[0].equals("m=" + m.type))
					return Answer.fail(sdp.startsWith("m=video") ? "0813" : "0814", "no live session for the description");
				m.sdp = section;
				taken++;
			}
		}
		if (taken == 0)
			return Answer.fail("0814", "no media in the description");
		String list = sdp.startsWith("m=video") ? "video-list" : "audio-list";
		for (String guardian : request.text("email").split(";")) {
			if (!guardian.isEmpty())
				server.push(guardian, PushApi.message(member.email, list, null, guardian, guardian));
		}
		return Answer.success().put("detail", "200").put("email", request.text("email"));
	}

	/** Opens the media server on its port once (the first live start). */
	private synchronized void listen() throws IOException {
		if (listener != null)
			return;
		int port = Integer.getInteger("guardwatcher.rtp.port", 8050);
		listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (!listener.isClosed()) {
				try {
					Socket s = listener.accept();
					Thread reader = new Thread(() -> receive(s), "media " + s.getPort());
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "media server");
		accept.setDaemon(true);
		accept.start();
	}

	/** One stream: the prefix with its port, then the packets until the observer closes it. */
	private void receive(Socket s) {
		Media m = null;
		boolean counted = false;
		try (DataInputStream in = new DataInputStream(s.getInputStream())) {
			byte[] prefix = new byte[4];
			in.readFully(prefix);
			int port = in.readUnsignedShort();
			synchronized (this) {
				m = media.get(port);
				if (prefix[0] != 'u' || prefix[1] != 'd' || prefix[2] != 'p' || prefix[3] != 0 || m == null)
					return;
				m.connections++;
				m.open++;
				counted = true;
			}
			while (true) {
				byte[] packet = new byte[in.readUnsignedShort()];
				in.readFully(packet);
				synchronized (this) {
					m.packets++;
					m.bytes += packet.length;
				}
			}
		} catch (IOException e) {
			// the stream ended
		} finally {
			synchronized (this) {
				if (counted)
					m.open--;
			}
		}
	}

	/** Closes the media server (tests, at their end). */
	public synchronized void close() throws IOException {
		if (listener != null)
			listener.close();
		listener = null;
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
