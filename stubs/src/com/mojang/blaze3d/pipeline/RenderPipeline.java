// Stand-in of Minecraft's RenderPipeline for running the mod without the game: a name only.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
