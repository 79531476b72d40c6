/*
 * Drives DiscordIpc against a scripted peer on the discord-ipc-0 Unix socket. peer binds a
 * listener and runs a Script on its own thread against the first connection, while the test thread
 * calls connect, sendActivity and close; peer.get then rethrows any assertion that failed on that
 * thread. A frame is an 8-byte little-endian header, opcode then body length, followed by UTF-8
 * JSON: send writes one, and expect reads one and checks its opcode. end finishes a script with
 * either a CLOSE frame or an oversized length. After each test, closeAll releases the client, the
 * latest listener and the socket file.
 */
package dev.drarilix.tiertagger.discord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Bounds each test method at 10 seconds, so a client that waits forever fails instead of hanging
 * the run.
 */
@Timeout(10)
class DiscordIpcTest {
	private static final String READY = "{\"cmd\":\"DISPATCH\",\"evt\":\"READY\",\"data\":{}}";

	private final DiscordIpc ipc = new DiscordIpc();
	/**
	 * Holds only the most recently bound listener, because each peer call replaces it; this is why
	 * the parameterized test closes the first listener itself before binding again.
	 */
	private ServerSocketChannel server;

	/** discord-ipc-0 in the folder the client looks in: XDG_RUNTIME_DIR, else java.io.tmpdir. */
	static Path socket() throws IOException {
		String runtime = System.getenv("XDG_RUNTIME_DIR");
		if (runtime == null || runtime.isBlank()) runtime = System.getProperty("java.io.tmpdir");
		return Files.createDirectories(Path.of(runtime)).resolve("discord-ipc-0");
	}

	@AfterEach
	void closeAll() throws IOException {
		ipc.close();
		if (server != null) server.close();
		// The socket path outlives the closed listener, and binding to an existing path fails. It
		// is therefore removed here, and again before each bind.
		Files.deleteIfExists(socket());
	}

	@Test
	void connectSkipsOtherFramesUntilReadyAndAnswersPings() throws Exception {
		Future<?> peer = peer(channel -> {
			JsonObject handshake = expect(channel, 0);
			// The id goes out as a decimal string, not a JSON number.
			assertEquals(new JsonPrimitive("42"), handshake.get("client_id"));
			// Opcode 1 with another evt and an opcode 3 PING arrive before READY; the client must
			// skip the first and answer the ping with opcode 4 carrying the same body.
			send(channel, 1, "{\"cmd\":\"DISPATCH\",\"evt\":\"OTHER\"}");
			send(channel, 3, "{\"n\":7}");
			assertEquals(JsonParser.parseString("{\"n\":7}"), expect(channel, 4));
			send(channel, 1, READY);
		});
		assertTrue(ipc.connect(42));
		assertTrue(ipc.isOpen());
		ipc.close();
		// get rethrows a failed peer assertion as an ExecutionException, and it fails the test if
		// the script has not finished within 5 seconds.
		peer.get(5, TimeUnit.SECONDS);
	}

	/** true: the peer sends a CLOSE frame; false: a header announcing a body over 64 KiB. */
	@ParameterizedTest
	@ValueSource(booleans = {true, false})
	void closeFrameOrOverlongLengthEndsTheWait(boolean closeFrame) throws Exception {
		Future<?> peer = peer(channel -> {
			expect(channel, 0);
			end(channel, closeFrame);
		});
		// Either ending stops the wait for READY, so connect returns false.
		assertFalse(ipc.connect(1));
		peer.get(5, TimeUnit.SECONDS);
		server.close();

		peer = peer(channel -> {
			expect(channel, 0);
			send(channel, 1, READY);
			// The SET_ACTIVITY frame is read first, so the ending arrives while sendActivity waits
			// for its reply and must come out as an IOException.
			expect(channel, 1);
			end(channel, closeFrame);
		});
		assertTrue(ipc.connect(1));
		assertThrows(IOException.class, () -> ipc.sendActivity(new JsonObject()));
		ipc.close();
		peer.get(5, TimeUnit.SECONDS);
	}

	@Test
	void replyWithAnotherNonceIsSkipped() throws Exception {
		JsonObject activity = JsonParser.parseString("{\"details\":\"d\"}").getAsJsonObject();
		Future<?> peer = peer(channel -> {
			expect(channel, 0);
			send(channel, 1, READY);
			JsonObject command = expect(channel, 1);
			assertEquals("SET_ACTIVITY", command.get("cmd").getAsString());
			assertEquals(activity, command.getAsJsonObject("args").get("activity"));
			// Same cmd but a foreign nonce: the client must not take this ERROR as its answer.
			send(channel, 1, "{\"cmd\":\"SET_ACTIVITY\",\"evt\":\"ERROR\",\"nonce\":\"other\"}");
			// A PONG proves the client is still reading after the foreign reply.
			send(channel, 3, "{}");
			expect(channel, 4);
			// Echoing the command's own nonce is what lets sendActivity return.
			send(channel, 1, "{\"cmd\":\"SET_ACTIVITY\",\"nonce\":\"" + command.get("nonce").getAsString() + "\"}");
		});
		assertTrue(ipc.connect(1));
		ipc.sendActivity(activity);
		ipc.close();
		peer.get(5, TimeUnit.SECONDS);
	}

	/**
	 * Unlike Runnable, a Script may throw checked exceptions, which the FutureTask keeps for get.
	 */
	private interface Script {
		void run(SocketChannel channel) throws Exception;
	}

	/** Listens on the socket and runs the script on a thread against the first connection. */
	private Future<?> peer(Script script) throws IOException {
		Path socket = socket();
		Files.deleteIfExists(socket);
		server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(socket));
		// The local copy ties this task to the listener bound now, even if the server field is
		// replaced later.
		ServerSocketChannel listening = server;
		FutureTask<Void> task = new FutureTask<>(() -> {
			try (SocketChannel channel = listening.accept()) {
				script.run(channel);
			}
			return null;
		});
		new Thread(task, "scripted-discord-peer").start();
		return task;
	}

	/** Sends the frame that should end the client's wait, then holds the connection until the client drops it. */
	private static void end(SocketChannel channel, boolean closeFrame) throws IOException {
		if (closeFrame) send(channel, 2, "{}");
		else channel.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(64 * 1024 + 1).flip());
		// Reads until -1, when the client closes its end. The peer never drops the connection
		// first, so only the client's own check can end its wait.
		while (channel.read(ByteBuffer.allocate(256)) >= 0) {
		}
	}

	private static void send(SocketChannel channel, int opcode, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		ByteBuffer frame = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		frame.putInt(opcode).putInt(body.length).put(body).flip();
		while (frame.hasRemaining()) channel.write(frame);
	}

	private static JsonObject expect(SocketChannel channel, int opcode) throws IOException {
		ByteBuffer header = readFully(channel, 8);
		// After the flip, the two getInt calls read the opcode and then the body length, in that
		// order.
		assertEquals(opcode, header.getInt());
		return JsonParser.parseString(StandardCharsets.UTF_8.decode(readFully(channel, header.getInt())).toString()).getAsJsonObject();
	}

	private static ByteBuffer readFully(SocketChannel channel, int length) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
		while (buffer.hasRemaining()) {
			// A negative read means end of stream. Stopping mid-frame counts as a failure rather
			// than looping forever.
			if (channel.read(buffer) < 0) throw new IOException("peer: end of stream");
		}
		return buffer.flip();
	}
}
