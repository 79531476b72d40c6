// Stand-in of Minecraft's Component for running the mod without the game: a text node with a
// style and appended siblings.
package net.minecraft.network.chat;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.contents.objects.ObjectInfo;

public interface Component {
	static MutableComponent literal(String text) {
		return new MutableComponent(() -> text);
	}

	static MutableComponent translatable(String key, Object... args) {
		return new MutableComponent(() -> net.minecraft.locale.Language.getInstance().format(key, args));
	}

	static MutableComponent empty() {
		return literal("");
	}

	static MutableComponent object(ObjectInfo info) {
		return new MutableComponent(() -> info.description());
	}

	Style getStyle();

	List<Component> getSiblings();

	MutableComponent copy();

	/** Passes each piece of text with the style it is drawn in, siblings inheriting the colour. */
	void visit(Style parent, BiConsumer<Style, String> visitor);

	default String getString() {
		StringBuilder text = new StringBuilder();
		visit(Style.EMPTY, (style, piece) -> text.append(piece));
		return text.toString();
	}
}
