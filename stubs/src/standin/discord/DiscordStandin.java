// Stand-in of the Discord client for local runs and tests: it listens on the IPC socket, answers
// the handshake with READY and each SET_ACTIVITY with a reply carrying its nonce, and prints every
// activity it receives.
package standin.discord;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class DiscordStandin {
	private static final String READY = "{\"cmd\":\"DISPATCH\",\"evt\":\"READY\",\"data\":{\"v\":1,\"user\":{\"id\":\"0\",\"username\":\"standin\"}}}";

	private final Path socket;
	private final ServerSocketChannel server;
	private final List<JsonObject> activities = new CopyOnWriteArrayList<>();
	private final AtomicInteger closeFrames = new AtomicInteger();
	private volatile SocketChannel client;

	private DiscordStandin(Path socket) throws IOException {
		this.socket = socket;
		Files.createDirectories(socket.toAbsolutePath().getParent());
		// A socket file left by an earlier run would make bind fail.
		Files.deleteIfExists(socket);
		server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
		server.bind(UnixDomainSocketAddress.of(socket));
	}

	/** Serves until killed; the optional argument is the socket path. */
	public static void main(String[] args) throws IOException {
		DiscordStandin standin = new DiscordStandin(args.length > 0 ? Path.of(args[0]) : defaultSocket());
		Runtime.getRuntime().addShutdownHook(new Thread(standin::stop));
		System.out.println("Discord stand-in listening on " + standin.socket);
		standin.serve();
	}

	public static DiscordStandin start(Path socket) throws IOException {
		DiscordStandin standin = new DiscordStandin(socket);
		Thread thread = new Thread(standin::serve, "discord-standin");
		thread.setDaemon(true);
		thread.start();
		return standin;
	}

	/** discord-ipc-0 under XDG_RUNTIME_DIR, or under java.io.tmpdir when that is unset. */
	public static Path defaultSocket() {
		String runtime = System.getenv("XDG_RUNTIME_DIR");
		if (runtime == null || runtime.isBlank()) runtime = System.getProperty("java.io.tmpdir");
		return Path.of(runtime, "discord-ipc-0");
	}

	/** The activities received so far, oldest first. */
	public List<JsonObject> activities() {
		return List.copyOf(activities);
	}

	/** How many CLOSE frames clients have sent. */
	public int closeFrames() {
		return closeFrames.get();
	}

	/** Whether a client connection is open right now. */
	public boolean connected() {
		return client != null;
	}

	public void stop() {
		try {
			server.close();
			SocketChannel current = client;
			if (current != null) current.close();
			Files.deleteIfExists(socket);
		} catch (IOException ignored) {
		}
	}

	private void serve() {
		// One connection at a time; the next is accepted once the last one has closed.
		while (server.isOpen()) {
			try (SocketChannel accepted = server.accept()) {
				client = accepted;
				System.out.println("Client connected");
				handle(accepted);
			} catch (Exception e) {
				if (server.isOpen()) System.out.println("Connection failed: " + e);
			} finally {
				if (client != null) System.out.println("Client disconnected");
				client = null;
			}
		}
	}

	private void handle(SocketChannel channel) throws IOException {
		while (true) {
			ByteBuffer header = read(channel, 8);
			if (header == null) return;
			int opcode = header.getInt();
			int length = header.getInt();
			if (length < 0 || length > 64 * 1024) return;
			ByteBuffer body = read(channel, length);
			if (body == null) return;
			String text = StandardCharsets.UTF_8.decode(body).toString();
			JsonObject json = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
			// HANDSHAKE gets READY, FRAME a reply, CLOSE ends the connection and PING gets a PONG.
			if (opcode == 0) write(channel, 1, JsonParser.parseString(READY).getAsJsonObject());
			if (opcode == 1) write(channel, 1, answer(json));
			if (opcode == 2) {
				closeFrames.incrementAndGet();
				System.out.println("Client closed the connection");
				return;
			}
			if (opcode == 3) write(channel, 4, json);
		}
	}

	private JsonObject answer(JsonObject command) {
		JsonObject reply = new JsonObject();
		String cmd = command.has("cmd") ? command.get("cmd").getAsString() : "";
		reply.addProperty("cmd", cmd);
		reply.add("nonce", command.has("nonce") ? command.get("nonce") : JsonNull.INSTANCE);
		if (!cmd.equals("SET_ACTIVITY")) {
			reply.addProperty("evt", "ERROR");
			return reply;
		}
		JsonObject args = command.has("args") ? command.getAsJsonObject("args") : new JsonObject();
		if (args.get("activity") instanceof JsonObject activity) {
			activities.add(activity);
			print(activity);
			reply.add("data", activity);
		} else {
			System.out.println("Activity cleared");
			reply.add("data", JsonNull.INSTANCE);
		}
		return reply;
	}

	private static void print(JsonObject activity) {
		JsonArray buttons = activity.has("buttons") ? activity.getAsJsonArray("buttons") : new JsonArray();
		JsonObject button = buttons.isEmpty() ? new JsonObject() : buttons.get(0).getAsJsonObject();
		JsonObject times = activity.has("timestamps") ? activity.getAsJsonObject("timestamps") : new JsonObject();
		System.out.println("Activity: details=" + activity.get("details") + " state=" + activity.get("state")
				+ " button=" + button.get("label") + " " + button.get("url") + " start=" + times.get("start"));
	}

	private static ByteBuffer read(SocketChannel channel, int length) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
		while (buffer.hasRemaining()) {
			if (channel.read(buffer) < 0) return null;
		}
		return buffer.flip();
	}

	private static void write(SocketChannel channel, int opcode, JsonObject json) throws IOException {
		byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
		ByteBuffer frame = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		frame.putInt(opcode).putInt(body.length).put(body).flip();
		while (frame.hasRemaining()) channel.write(frame);
	}
}
