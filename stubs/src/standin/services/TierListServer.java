// Stand-in for local runs and tests: serves the six tier-list web services and Mojang's name
// lookup on 127.0.0.1, every reply built from a players file. Point the mod at it with
// -Dabsolute-tier-tagger.api.base=http://127.0.0.1:PORT.
package standin.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Routes take the service's host as the first path segment, as the mod's base-URL override sends
 * them. A player missing from the file, or from the list a service stands for, gives 404.
 */
public final class TierListServer {
	private static final String MOJANG = "api.mojang.com/users/profiles/minecraft";
	private static final String SUBTIERS = "subtiers.net/api/v2/profile";

	private final HttpServer http;
	private final List<Player> players;

	/** lists maps a list id (such as "MCtiers") to kit id → tier string ("HT2", or "RLT3" when retired). */
	private record Player(String name, String uuid, Map<String, Map<String, String>> lists) {
	}

	private TierListServer(HttpServer http, List<Player> players) {
		this.http = http;
		this.players = players;
	}

	public static TierListServer start(Path dataFile, int port) throws IOException {
		List<Player> players = load(dataFile);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		TierListServer server = new TierListServer(http, players);
		http.createContext("/", server::handle);
		http.start();
		return server;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: TierListServer <players.json> [port]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
		TierListServer server = start(Path.of(args[0]), port);
		System.out.println("Tier lists listening on " + server.baseUrl()
				+ " (run the client with -Dabsolute-tier-tagger.api.base=" + server.baseUrl() + ")");
	}

	private static List<Player> load(Path dataFile) throws IOException {
		List<Player> players = new ArrayList<>();
		try (Reader reader = Files.newBufferedReader(dataFile)) {
			for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
				JsonObject entry = element.getAsJsonObject();
				Map<String, Map<String, String>> lists = new LinkedHashMap<>();
				if (entry.has("lists")) {
					for (Map.Entry<String, JsonElement> list : entry.getAsJsonObject("lists").entrySet()) {
						Map<String, String> kits = new LinkedHashMap<>();
						list.getValue().getAsJsonObject().entrySet()
								.forEach(kit -> kits.put(kit.getKey(), kit.getValue().getAsString()));
						lists.put(list.getKey(), kits);
					}
				}
				players.add(new Player(entry.get("name").getAsString(), entry.get("uuid").getAsString(), lists));
			}
		}
		return players;
	}

	private void handle(HttpExchange exchange) throws IOException {
		// getPath() is already percent-decoded, so "Some%20One" arrives as "Some One".
		String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		JsonElement reply;
		try {
			reply = route(path);
		} catch (RuntimeException failure) {
			reply = null;
		}
		int status = reply == null ? 404 : 200;
		if (reply == null) {
			reply = JsonParser.parseString("{\"error\": \"Not found\"}");
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JsonElement route(String path) {
		if (path.equals("mctiers.com/api/v2/mode/list")) {
			JsonObject modes = new JsonObject();
			for (String kit : kitsOn("MCtiers")) {
				JsonObject mode = new JsonObject();
				mode.addProperty("title", title(kit));
				modes.add(kit, mode);
			}
			return modes;
		}
		if (path.equals("api.atiers.net/api/v1/gamemodes")) {
			JsonArray modes = new JsonArray();
			kitsOn("ATiers").forEach(kit -> modes.add(title(kit)));
			return modes;
		}
		int cut = path.lastIndexOf('/');
		if (cut < 0) {
			return null;
		}
		String route = path.substring(0, cut);
		Player player = find(path.substring(cut + 1), route.equals(SUBTIERS));
		if (player == null) {
			return null;
		}
		return switch (route) {
			case MOJANG -> mojang(player);
			case "cistiers.com/api/profile" -> cisTiers(player, player.lists.get("CIStiers"));
			case "mctiers.com/api/v2/profile/by-name" -> ranked(player, player.lists.get("MCtiers"));
			case "pvptiers.com/api/search_profile" -> ranked(player, player.lists.get("PvPtiers"));
			case SUBTIERS -> ranked(player, player.lists.get("SubTiers"));
			case "mytiers.ru/api/players" -> myTiers(player, player.lists.get("MyTiers"));
			case "api.atiers.net/api/v1/player" -> aTiers(player, player.lists.get("ATiers"));
			default -> null;
		};
	}

	private Player find(String key, boolean byUuid) {
		String wanted = byUuid ? key.replace("-", "") : key;
		for (Player player : players) {
			String have = byUuid ? player.uuid.replace("-", "") : player.name;
			if (have.equalsIgnoreCase(wanted)) {
				return player;
			}
		}
		return null;
	}

	/** Kits held on one list by any player, in order of first appearance in the file. */
	private Set<String> kitsOn(String list) {
		Set<String> kits = new LinkedHashSet<>();
		for (Player player : players) {
			kits.addAll(player.lists.getOrDefault(list, Map.of()).keySet());
		}
		return kits;
	}

	private static JsonObject mojang(Player player) {
		JsonObject root = new JsonObject();
		root.addProperty("id", player.uuid.replace("-", ""));
		root.addProperty("name", player.name);
		return root;
	}

	private static JsonObject cisTiers(Player player, Map<String, String> kits) {
		if (kits == null) {
			return null;
		}
		JsonArray current = new JsonArray();
		kits.forEach((kit, tier) -> {
			JsonObject entry = new JsonObject();
			entry.addProperty("kit", kit);
			entry.addProperty("tier", tier);
			current.add(entry);
		});
		JsonObject stats = new JsonObject();
		stats.add("current_tiers", current);
		JsonObject root = new JsonObject();
		root.addProperty("nickname", player.name);
		root.add("tier_stats", stats);
		return root;
	}

	/** The MCtiers-style reply: a tier number, pos 0 for HT or 1 for LT, and a retired flag. */
	private static JsonObject ranked(Player player, Map<String, String> kits) {
		if (kits == null) {
			return null;
		}
		JsonObject rankings = new JsonObject();
		kits.forEach((kit, tier) -> {
			String value = tier.toUpperCase(Locale.ROOT);
			boolean retired = value.startsWith("R");
			JsonObject ranking = new JsonObject();
			ranking.addProperty("tier", Integer.parseInt(value.replaceAll("\\D+", "")));
			ranking.addProperty("pos", value.contains("HT") ? 0 : 1);
			ranking.addProperty("retired", retired);
			rankings.add(kit, ranking);
		});
		JsonObject root = new JsonObject();
		root.addProperty("name", player.name);
		root.add("rankings", rankings);
		return root;
	}

	private static JsonObject myTiers(Player player, Map<String, String> kits) {
		if (kits == null) {
			return null;
		}
		JsonObject root = new JsonObject();
		root.addProperty("nickname", player.name);
		kits.forEach((kit, tier) -> {
			JsonArray tiers = new JsonArray();
			tiers.add(tier);
			root.add(kit + "Tiers", tiers);
		});
		return root;
	}

	private static JsonObject aTiers(Player player, Map<String, String> kits) {
		if (kits == null) {
			return null;
		}
		JsonObject ranks = new JsonObject();
		kits.forEach((kit, tier) -> ranks.addProperty(title(kit), tier));
		JsonObject root = new JsonObject();
		root.addProperty("nickname", player.name);
		root.add("ranks", ranks);
		return root;
	}

	/** "dia_smp" becomes "Dia Smp". */
	private static String title(String kit) {
		StringBuilder out = new StringBuilder();
		for (String word : kit.split("_")) {
			if (!word.isEmpty()) {
				out.append(out.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
			}
		}
		return out.toString();
	}
}
