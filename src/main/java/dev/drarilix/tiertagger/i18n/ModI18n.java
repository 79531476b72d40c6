/*
 * Builds translatable chat components under a fixed key prefix, turns them into plain strings, and
 * reports whether the client's selected language code starts with "ru".
 */
package dev.drarilix.tiertagger.i18n;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ModI18n {
	private ModI18n() {
	}

	public static Component t(String key) {
		return Component.translatable("absolute-tier-tagger." + key);
	}

	public static Component t(String key, Object... args) {
		return Component.translatable("absolute-tier-tagger." + key, args);
	}

	public static String text(String key, Object... args) {
		return t(key, args).getString();
	}

	public static boolean russian() {
		try {
			String selected = String.valueOf(Minecraft.getInstance().getLanguageManager().getSelected());
			return selected.toLowerCase(Locale.ROOT).startsWith("ru");
		} catch (Exception ignored) {
			return false;
		}
	}
}
