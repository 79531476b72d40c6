// Stand-in of Minecraft's NativeImage for running the mod without the game: an ARGB image in memory
// that reads PNG and JPEG.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
	private final BufferedImage image;

	public NativeImage(int width, int height, boolean useCalloc) {
		this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
	}

	private NativeImage(BufferedImage image) {
		this.image = image;
	}

	public static NativeImage read(InputStream in) throws IOException {
		BufferedImage read = ImageIO.read(in);
		if (read == null) {
			throw new IOException("Not a PNG or JPEG image");
		}
		NativeImage result = new NativeImage(read.getWidth(), read.getHeight(), false);
		result.image.getGraphics().drawImage(read, 0, 0, null);
		return result;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public int getPixel(int x, int y) {
		return image.getRGB(x, y);
	}

	public void setPixel(int x, int y, int argb) {
		image.setRGB(x, y, argb);
	}

	/** The pixels as a Java2D image, for the stand-in's drawing. */
	public BufferedImage asBufferedImage() {
		return image;
	}

	@Override
	public void close() {
	}
}
