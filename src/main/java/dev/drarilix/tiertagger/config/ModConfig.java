/*
 * Holds the user settings and stores them as pretty-printed JSON in the Fabric config directory.
 * load reads the file and repairs null or blank fields to their defaults. A missing file or one
 * that parses to null is replaced by freshly saved defaults, while a file that fails to read
 * yields defaults without saving. save writes the file and then calls TagFormatter.invalidate.
 */
package dev.drarilix.tiertagger.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.drarilix.tiertagger.AbsoluteTierTagger;
import dev.drarilix.tiertagger.api.TagFormatter;
import dev.drarilix.tiertagger.api.TierListId;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class ModConfig {

    public enum TagPosition {
        PREFIX,
        SUFFIX
    }

    public enum TagDisplay {
        INLINE,
        BELOW_NAME,
        NONE
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Per-tier hex colors. */
    public TierColorsConfig tierColors = new TierColorsConfig();

    /** Tier list whose sources feed the tag badge. */
    public TierListId tagList = TierListId.MCTIERS;
    public String tagKit = "sword";
    public TagPosition tagPosition = TagPosition.PREFIX;
    public TagDisplay tagDisplay = TagDisplay.INLINE;
    public boolean nametags = true;
    public boolean tabList = true;
    public String lastNickname = "SamplePlayer";

    public static ModConfig load() {
        Path path = file();
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                // Gson returns null for an empty file. Control then falls through to the
                // fresh-config path, which overwrites that file with defaults.
                ModConfig loaded = GSON.fromJson(reader, ModConfig.class);
                if (loaded != null) {
                    // An explicit null in the JSON, or an enum name Gson cannot match, leaves
                    // these fields null, so each one is reset here.
                    if (loaded.tagPosition == null) {
                        loaded.tagPosition = TagPosition.PREFIX;
                    }
                    if (loaded.tierColors == null) {
                        loaded.tierColors = new TierColorsConfig();
                    } else {
                        // Restores any tier color keys that are missing or blank in the loaded
                        // map.
                        loaded.tierColors.fillDefaults();
                    }
                    if (loaded.tagDisplay == null) {
                        loaded.tagDisplay = TagDisplay.INLINE;
                    }
                    if (loaded.tagKit == null || loaded.tagKit.isBlank()) {
                        loaded.tagKit = "sword";
                    }
                    if (loaded.tagList == null) {
                        loaded.tagList = TierListId.MCTIERS;
                    }
                    return loaded;
                }
            } catch (Exception exception) {
                AbsoluteTierTagger.LOGGER.warn("Could not read config, using defaults", exception);
                // The unreadable file is kept, so a hand edit is not lost.
                return new ModConfig();
            }
        }

        ModConfig fresh = new ModConfig();
        fresh.save();
        return fresh;
    }

    public void save() {
        try {
            // Creating the config directory first lets the very first save succeed.
            Files.createDirectories(file().getParent());
            try (Writer writer = Files.newBufferedWriter(file())) {
                GSON.toJson(this, writer);
            }
            // This runs only after a successful write, because an IOException skips it.
            TagFormatter.invalidate();
        } catch (IOException exception) {
            AbsoluteTierTagger.LOGGER.warn("Could not save config", exception);
        }
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("absolute-tier-tagger.json");
    }
}
