// Stand-in of Minecraft's AbstractWidget for running the mod without the game: a box with a label
// that the mouse and keys reach.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
	protected final int x;
	protected final int y;
	protected final int width;
	protected final int height;
	private Component message;

	protected AbstractWidget(int x, int y, int width, int height, Component message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public Component getMessage() {
		return message;
	}

	public void setMessage(Component message) {
		this.message = message;
	}

	/**
	 * Hover is only a bounds test here; the game's widget also requires it to be active and
	 * visible.
	 */
	public boolean isMouseOver(double mouseX, double mouseY) {
		return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}

	public void onClick() {
	}

	public boolean keyPressed(int key) {
		return false;
	}

	public boolean charTyped(char typed) {
		return false;
	}

	/** The text the widget shows. */
	protected String label() {
		return message.getString();
	}

	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		Font font = Minecraft.getInstance().font;
		graphics.fill(x, y, x + width, y + height, 0xFFA0A0A0);
		graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF404040);
		String label = label();
		graphics.text(font, label, x + (width - font.width(label)) / 2, y + (height - 8) / 2, 0xFFFFFFFF, true);
	}

	@Override
	public String toString() {
		return String.format("%s %d,%d %dx%d \"%s\"", getClass().getSimpleName(), x, y, width, height, label());
	}
}
