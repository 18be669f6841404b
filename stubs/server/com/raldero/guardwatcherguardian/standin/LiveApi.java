/*
 * Part of the stand-in for the service's HTTP server (StandInServer): the live uplink. An
 * observer's live start (video/live, voice/live) gets the media server's address and ports (ip,
 * vport and aport; voice only aport), its session description (video/sdp: access_token, email,
 * forcereq, sdp) is taken when its m= lines name the ports given to that observer (and video-list
 * or audio-list is queued for the guardians in email, with the live start's transaction_id),
 * and the media server takes the RTP-over-TCP streams: one TCP connection per stream to the
 * media port (system property guardwatcher.rtp.port, else 8050),
 * starting with 'u','d','p',0 and the stream's port (2 bytes, big-endian), then each RTP packet
 * after its length (2 bytes). It counts what it receives per port (see Media).
 *
 * The session's first stream (the video of a video session, the voice of a voice session) is
 * kept, from its description on, as the observer's VIDEO or VOICE content in ContentApi (at the
 * live start's latitude and longitude, for the guardians in email),
 * which lists and serves it as the other files (at its names .mp4 and .m4a, though the file is
 * no MP4); the file grows with each packet's payload, in order: raw H.264 (each NAL unit after a
 * start code, FU-A fragments joined, the description's sprop-parameter-sets first) or ADTS AAC
 * (each frame behind an ADTS header made from the description's config).
 *
 * Detail codes: 0306 unknown access token, 0813 (video) / 0814 (voice) no live session for the
 * description's ports.
 */
package com.raldero.guardwatcherguardian.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveApi {

	/** What the media server received on one port. */
	public static class Media {
		public String observer, type, sdp;
		public int packets, connections, open;
		public long bytes;
		/** The content this stream is kept as (null for the audio of a video session), and its file. */
		public ContentApi.Record content;
		/** The live start it was given for (its transaction_id, latitude and longitude). */
		Request start;
		final ByteArrayOutputStream file = new ByteArrayOutputStream();
	}

	private static final byte[] START_CODE = { 0, 0, 0, 1 };

	private final StandInServer server;
	/** Every port given out, and what arrived on it. */
	public final Map<Integer, Media> media = new HashMap<Integer, Media>();
	private int nextPort = 5000;
	private ServerSocket listener;

	LiveApi(StandInServer server) {
		this.server = server;
		server.register("video/live", request -> start(request, "video"));
		server.register("voice/live", request -> start(request, "voice"));
		server.register("video/sdp", this::sdp);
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
			answer.put("vport", newPort(member.email, "video", request));
		return answer.put("aport", newPort(member.email, "audio", request));
	}

	private synchronized int newPort(String observer, String type, Request start) {
		Media m = new Media();
		m.observer = observer;
		m.type = type;
		m.start = start;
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
		Media kept = null;
		synchronized (this) {
			for (String section : sections) {
				if (!section.startsWith("m="))
					continue;
				String[] words = section.split("[ \r\n]+");
				Media m = words.length > 1 ? media.get(StandInServer.number(words[1])) : null;
				if (m == null || !m.observer.equals(member.email) || !words[0].equals("m=" + m.type))
					return Answer.fail(sdp.startsWith("m=video") ? "0813" : "0814", "no live session for the description");
				m.sdp = section;
				if (kept == null)
					kept = m;
			}
		}
		if (kept == null)
			return Answer.fail("0814", "no media in the description");
		if (kept.content == null) {
			// a video file starts with the SPS and PPS of the description, which no packet carries
			Matcher sets = Pattern.compile("sprop-parameter-sets=([^;\\s]+)").matcher(kept.sdp);
			for (String set : sets.find() ? sets.group(1).split(",") : new String[0]) {
				kept.file.writeBytes(START_CODE);
				kept.file.writeBytes(Base64.getDecoder().decode(set));
			}
			kept.content = server.content.add(member.email, kept.type.equals("video") ? "VIDEO" : "VOICE",
					kept.file.toByteArray(), kept.start.text("latitude"), kept.start.text("longitude"), null);
			kept.content.guardian = request.text("email");
		}
		String list = sdp.startsWith("m=video") ? "video-list" : "audio-list";
		for (String guardian : request.text("email").split(";")) {
			if (!guardian.isEmpty())
				server.push(guardian, member.email, list, kept.start.get("transaction_id"), guardian);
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
				keep(m, packet);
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

	/**
	 * Adds a packet's payload to the file of the content its stream is kept as: an AAC frame (after
	 * its 4-byte AU header) behind its ADTS header, or an H.264 NAL unit after a start code (a FU-A
	 * fragment's NAL header is rebuilt from its first fragment).
	 */
	private void keep(Media m, byte[] p) {
		synchronized (server) {
			if (m.content == null || m.type.equals("audio") && p.length < 16)
				return;
			if (m.type.equals("audio")) {
				// config: object type (5 bits), sampling frequency index (4), channels (4)
				int c = Integer.parseInt(m.sdp.replaceAll("(?s).*config=(\\p{XDigit}+).*", "$1"), 16);
				int n = 7 + p.length - 16;
				m.file.writeBytes(new byte[] { (byte) 0xFF, (byte) 0xF1,
						(byte) (((c >> 11) - 1) << 6 | (c >> 5 & 0x3C) | (c >> 5 & 1)), (byte) ((c >> 3 & 3) << 6 | n >> 11),
						(byte) (n >> 3), (byte) ((n & 7) << 5 | 0x1F), (byte) 0xFC });
				m.file.write(p, 16, p.length - 16);
			} else if ((p[12] & 0x1F) == 28) {
				if ((p[13] & 0x80) != 0)
					m.file.writeBytes(new byte[] { 0, 0, 0, 1, (byte) (p[12] & 0xE0 | p[13] & 0x1F) });
				m.file.write(p, 14, p.length - 14);
			} else {
				m.file.writeBytes(START_CODE);
				m.file.write(p, 12, p.length - 12);
			}
			m.content.file = m.file.toByteArray();
		}
	}

	/** Closes the media server (tests, at their end). */
	public synchronized void close() throws IOException {
		if (listener != null)
			listener.close();
		listener = null;
	}
}
