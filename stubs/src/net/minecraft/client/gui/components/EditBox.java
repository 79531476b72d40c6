// Stand-in of Minecraft's EditBox for running the mod without the game: typing appends up to the
// maximum length, Backspace deletes, the hint shows while it is empty.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Keeps a text value capped at maxLength; typing appends at the end and Backspace drops the last
 * character, while Minecraft's EditBox also has a cursor, selection, more editing keys and
 * character filtering.
 */
public class EditBox extends AbstractWidget {
	private String value = "";
	private int maxLength = 32;
	private Component hint;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		setValue(value);
	}

	public void setHint(Component hint) {
		this.hint = hint;
	}

	public void setValue(String value) {
		this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean charTyped(char typed) {
		setValue(value.length() < maxLength ? value + typed : value);
		return true;
	}

	@Override
	public boolean keyPressed(int key) {
		if (key == GLFW.GLFW_KEY_BACKSPACE && !value.isEmpty()) {
			value = value.substring(0, value.length() - 1);
		}
		return key == GLFW.GLFW_KEY_BACKSPACE;
	}

	@Override
	protected String label() {
		return value.isEmpty() && hint != null ? hint.getString() : value;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.fill(x, y, x + width, y + height, 0xFFA0A0A0);
		graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
		int color = value.isEmpty() ? 0xFF707070 : 0xFFE0E0E0;
		graphics.text(Minecraft.getInstance().font, label(), x + 4, y + (height - 8) / 2, color, true);
	}
}
