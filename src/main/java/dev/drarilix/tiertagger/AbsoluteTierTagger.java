/*
 * Client entry point. It loads the config, builds the tier service and icon manager, and hands
 * them out through static accessors. A tick hook handles the menu key and, while in game, asks the
 * tier service to prefetch tiers for tab-list players about once a second. On client stop it shuts
 * down the tier service, the HTTP client and Discord presence. The static fields stay null until
 * onInitializeClient has run.
 */
package dev.drarilix.tiertagger;

import com.mojang.blaze3d.platform.InputConstants;

import dev.drarilix.tiertagger.api.HttpJson;
import dev.drarilix.tiertagger.api.KitCatalog;
import dev.drarilix.tiertagger.api.KitIconManager;
import dev.drarilix.tiertagger.api.MojangUuid;
import dev.drarilix.tiertagger.api.TierService;
import dev.drarilix.tiertagger.config.ModConfig;
import dev.drarilix.tiertagger.discord.DiscordPresence;
import dev.drarilix.tiertagger.gui.HubScreen;
import dev.drarilix.tiertagger.gui.LookupScreen;
import dev.drarilix.tiertagger.gui.TagSettingsScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbsoluteTierTagger implements ClientModInitializer {
	public static final Logger LOGGER = LoggerFactory.getLogger(AbsoluteTierTaggerShared.MOD_ID);

	/**
	 * Set once in onInitializeClient; the accessors below return null before that.
	 */
	private static ModConfig config;
	private static TierService tiers;
	private static KitIconManager icons;

	private static final KeyMapping.Category KEY_CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath(AbsoluteTierTaggerShared.MOD_ID, "main"));
	private static KeyMapping openMenuKey;

	@Override
	public void onInitializeClient() {
		config = ModConfig.load();
		icons = new KitIconManager();
		// Built after the config is loaded because the tier service takes it.
		tiers = new TierService(config);

		// Catalog and icon failures are only logged, so the key, the tick hook and the shutdown
		// hook still get registered.
		try {
			KitCatalog.bootstrap();
		} catch (Exception e) {
			LOGGER.warn("Could not load kit catalog", e);
		}
		try {
			icons.reload();
		} catch (Exception e) {
			LOGGER.warn("Could not load kit icons", e);
		}

		openMenuKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.absolute-tier-tagger.open", InputConstants.Type.KEYSYM,
				GLFW.GLFW_KEY_K, KEY_CATEGORY));

		// the key toggles our screens and never opens over another screen
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Drains every press queued since the last tick and handles each one in turn.
			while (openMenuKey.consumeClick()) {
				Screen open = ClientScreens.current();
				if (open instanceof HubScreen || open instanceof LookupScreen || open instanceof TagSettingsScreen) {
					open.onClose();
				} else if (open == null) {
					ClientScreens.set(new HubScreen(null));
				}
			}

			// With no player, world or connection the client is not in game, so there is no tab
			// list to prefetch.
			if (client.player == null || client.level == null || client.getConnection() == null) {
				return;
			}
			// Runs the prefetch on one player tick in twenty, about once a second at the normal
			// twenty ticks per second.
			if (client.player.tickCount % 20 != 0) {
				return;
			}
			// warm the tier cache for players in the tab list, a few at a time
			int budget = 3;
			for (PlayerInfo info : client.getConnection().getOnlinePlayers()) {
				if (budget <= 0) {
					return;
				}
				// Records the tab list's name-to-UUID pairing before the prefetch for that name.
				MojangUuid.remember(info.getProfile().name(), info.getProfile().id());
				budget = tiers.prefetch(info.getProfile().name(), budget);
			}
		});

		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
			tiers.shutdown();
			HttpJson.shutdown();
			DiscordPresence.shutdown();
		});
		DiscordPresence.start();

		LOGGER.info("UwU Tier Tagger ready");
	}

	public static ModConfig config() {
		return config;
	}

	public static TierService tiers() {
		return tiers;
	}

	public static KitIconManager icons() {
		return icons;
	}

	public static Minecraft client() {
		return Minecraft.getInstance();
	}
}
