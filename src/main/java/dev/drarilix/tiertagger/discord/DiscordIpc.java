/*
 * Drives the local Discord client's IPC pipe. connect() probes pipe numbers 0 to 9, sends a
 * handshake and waits for a READY event. sendActivity() then writes a SET_ACTIVITY frame and
 * blocks until the reply carrying its nonce arrives, and close() sends a CLOSE frame and drops the
 * channel. Every exchange goes through write() and readFrame(), which share the pipe field and the
 * 8-byte framing. readFrame() answers pings itself and clears the open flag when the peer closes.
 */
package dev.drarilix.tiertagger.discord;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.drarilix.tiertagger.AbsoluteTierTagger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class DiscordIpc {

	/**
	 * Opcodes are sent as the first little-endian int of each frame header.
	 */
	private static final int OP_HANDSHAKE = 0;
	private static final int OP_FRAME = 1;
	private static final int OP_CLOSE = 2;
	private static final int OP_PING = 3;
	private static final int OP_PONG = 4;

	/**
	 * Set only after a READY event; cleared by close() or by a CLOSE frame read in readFrame().
	 */
	private final AtomicBoolean open = new AtomicBoolean();
	private ByteChannel pipe;

	/**
	 * Returns true for the first path that completes the handshake. close() runs first so an
	 * earlier channel is released before probing.
	 */
	boolean connect(long clientId) {
		close();
		for (int index = 0; index < 10; index++) {
			for (String path : pipePaths(index)) {
				try {
					// A Windows named pipe opens as a file; elsewhere the path is a Unix-domain socket.
					ByteChannel candidate = path.startsWith("\\\\") ? new RandomAccessFile(path, "rw").getChannel()
							: SocketChannel.open(UnixDomainSocketAddress.of(path));
					// Assigned before the handshake because write() and readFrame() work on this
					// field, not on the local.
					this.pipe = candidate;
					write(OP_HANDSHAKE, handshake(clientId));
					if (awaitReady()) {
						open.set(true);
						return true;
					}
					// Reached when no READY came within 3 s or the stream ended; the next path is
					// then tried.
					candidate.close();
				} catch (Exception ignored) {
					// Closes the candidate whose handshake failed.
					try {
						if (this.pipe != null) this.pipe.close();
					} catch (IOException alsoIgnored) {
					}
				}
				this.pipe = null;
			}
		}
		return false;
	}

	boolean isOpen() {
		return open.get() && pipe != null;
	}

	void sendActivity(JsonObject activity) throws IOException {
		if (!isOpen()) throw new IOException("Discord IPC is closed");
		// A fresh random nonce lets awaitNonce() pick this command's reply out of unrelated event
		// frames.
		String nonce = UUID.randomUUID().toString();
		JsonObject args = new JsonObject();
		args.addProperty("pid", ProcessHandle.current().pid());
		args.add("activity", activity);

		JsonObject frame = new JsonObject();
		frame.addProperty("cmd", "SET_ACTIVITY");
		frame.add("args", args);
		frame.addProperty("nonce", nonce);
		write(OP_FRAME, frame);

		JsonObject reply = awaitNonce(nonce);
		if (reply == null) throw new IOException("Discord SET_ACTIVITY timed out");
		// An ERROR reply is only logged, not thrown, so the caller's send loop keeps the
		// connection.
		if ("ERROR".equalsIgnoreCase(text(reply, "evt")) || "ERROR".equalsIgnoreCase(text(reply, "cmd"))) {
			AbsoluteTierTagger.LOGGER.warn("Discord SET_ACTIVITY error: {}", reply);
		} else {
			AbsoluteTierTagger.LOGGER.info("Discord SET_ACTIVITY ok: {}", reply);
		}
	}

	void close() {
		// open is cleared first, so isOpen() is false from here on; the field is cleared once the
		// CLOSE frame is written. Failures while closing are swallowed, so close() can run again,
		// as connect() does.
		open.set(false);
		ByteChannel current = pipe;
		if (current == null) return;
		try {
			write(OP_CLOSE, new JsonObject());
		} catch (Exception ignored) {
		}
		pipe = null;
		try {
			current.close();
		} catch (Exception ignored) {
		}
	}

	private boolean awaitReady() throws IOException {
		// The deadline is checked only between frames, since readFrame() blocks until a whole
		// frame or end of stream.
		long deadline = System.currentTimeMillis() + 3000L;
		while (System.currentTimeMillis() < deadline) {
			JsonObject message = readFrame();
			// Null covers end of stream, an out-of-range length and a CLOSE frame.
			if (message == null) return false;
			if ("READY".equalsIgnoreCase(text(message, "evt"))) return true;
		}
		return false;
	}

	private JsonObject awaitNonce(String nonce) throws IOException {
		long deadline = System.currentTimeMillis() + 4000L;
		while (System.currentTimeMillis() < deadline) {
			JsonObject message = readFrame();
			if (message == null) return null;
			if (nonce.equals(text(message, "nonce"))) return message;
		}
		return null;
	}

	// Each frame is an 8-byte little-endian header (opcode, body length) followed by a JSON body.
	private void write(int opcode, JsonObject payload) throws IOException {
		// The header length counts UTF-8 bytes, not chars. For example, write(OP_FRAME, {}) sends
		// 01 00 00 00 02 00 00 00 followed by the two body bytes.
		byte[] body = payload.toString().getBytes(StandardCharsets.UTF_8);
		ByteBuffer packet = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		packet.putInt(opcode);
		packet.putInt(body.length);
		packet.put(body);
		packet.flip();
		while (packet.hasRemaining()) pipe.write(packet);
	}

	private JsonObject readFrame() throws IOException {
		while (true) {
			byte[] headerBytes = new byte[8];
			if (!readFully(headerBytes)) return null;
			ByteBuffer header = ByteBuffer.wrap(headerBytes).order(ByteOrder.LITTLE_ENDIAN);
			int opcode = header.getInt();
			int length = header.getInt();
			// A negative length or one over 65536 bytes stops reading, as if the stream had ended.
			if (length < 0 || length > 64 * 1024) return null;
			byte[] body = new byte[length];
			if (!readFully(body)) return null;
			if (opcode == OP_PING) {
				// The PING body is echoed back as the PONG payload, then reading goes on for a
				// real frame.
				write(OP_PONG, body.length == 0 ? new JsonObject() : parse(body));
				continue;
			}
			if (opcode == OP_CLOSE) {
				open.set(false);
				return null;
			}
			// Any other opcode is skipped and the loop reads the next frame.
			if (opcode == OP_FRAME) return parse(body);
		}
	}

	private boolean readFully(byte[] buffer) throws IOException {
		for (ByteBuffer target = ByteBuffer.wrap(buffer); target.hasRemaining(); ) {
			// A read of 0 bytes just loops; only -1, end of stream, fails.
			if (pipe.read(target) < 0) return false;
		}
		return true;
	}

	private static JsonObject parse(byte[] body) {
		// An empty body yields an empty object; JSON that is not an object makes getAsJsonObject()
		// throw.
		if (body.length == 0) return new JsonObject();
		return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static JsonObject handshake(long clientId) {
		JsonObject json = new JsonObject();
		json.addProperty("v", 1);
		json.addProperty("client_id", Long.toString(clientId));
		return json;
	}

	private static String text(JsonObject json, String key) {
		// A missing or non-primitive value gives "", so callers' equality checks fail instead of
		// throwing.
		return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : "";
	}

	private static String[] pipePaths(int index) {
		String name = "discord-ipc-" + index;
		// On Windows both pipe prefixes are tried in order; elsewhere a single socket path is
		// returned.
		if (System.getProperty("os.name", "").toLowerCase().contains("win")) {
			return new String[]{"\\\\.\\pipe\\" + name, "\\\\?\\pipe\\" + name};
		}

		String runtime = System.getenv("XDG_RUNTIME_DIR");
		// If the socket is not under the runtime or temp directory, /tmp is returned without
		// checking that it exists.
		if (runtime == null || runtime.isBlank()) runtime = System.getProperty("java.io.tmpdir");
		Path path = Path.of(runtime, name);
		if (Files.exists(path)) return new String[]{path.toString()};
		return new String[]{Path.of("/tmp", name).toString()};
	}
}
