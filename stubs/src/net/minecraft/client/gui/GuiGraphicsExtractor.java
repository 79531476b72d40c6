// Stand-in of Minecraft's GuiGraphicsExtractor for running the mod without the game: draws with
// Java2D into an image and keeps a line for each text and texture drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
	private final BufferedImage image;
	private final Graphics2D graphics;
	private final List<String> drawn = new ArrayList<>();
	private Rectangle scissor;

	public GuiGraphicsExtractor(int width, int height) {
		this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		this.graphics = image.createGraphics();
	}

	public void fill(int x1, int y1, int x2, int y2, int color) {
		graphics.setColor(new Color(color, true));
		graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	/**
	 * The shadow flag is ignored, where the game draws a drop shadow. Text whose top-left point
	 * lies outside the scissor is dropped whole rather than clipped pixel by pixel.
	 */
	public void text(Font font, String text, int x, int y, int color, boolean shadow) {
		if (scissor != null && !scissor.contains(x, y)) {
			return;
		}
		graphics.setFont(font.awtFont());
		graphics.setColor(new Color(color, true));
		graphics.drawString(text, x, y + 8);
		drawn.add(String.format("text %d,%d #%06X %s", x, y, color & 0xFFFFFF, text));
	}

	public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
		text(font, text.getString(), x, y, color, shadow);
	}

	public void enableScissor(int x1, int y1, int x2, int y2) {
		scissor = new Rectangle(x1, y1, x2 - x1, y2 - y1);
		graphics.setClip(scissor);
	}

	public void disableScissor() {
		scissor = null;
		graphics.setClip(null);
	}

	public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
			int textureWidth, int textureHeight) {
		AbstractTexture found = Minecraft.getInstance().getTextureManager().getTexture(texture);
		if (found == null || scissor != null && !scissor.contains(x, y)) {
			return;
		}
		BufferedImage source = found.getPixels().asBufferedImage();
		int sx = (int) (u * source.getWidth() / textureWidth);
		int sy = (int) (v * source.getHeight() / textureHeight);
		graphics.drawImage(source, x, y, x + width, y + height, sx, sy,
				sx + width * source.getWidth() / textureWidth, sy + height * source.getHeight() / textureHeight, null);
		drawn.add(String.format("blit %d,%d %s", x, y, texture));
	}

	public List<String> drawn() {
		return drawn;
	}

	public BufferedImage image() {
		return image;
	}
}
