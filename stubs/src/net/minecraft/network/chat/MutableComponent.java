// Stand-in of Minecraft's MutableComponent for running the mod without the game.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * Holds text computed from its supplier on each visit, with a style and siblings; withStyle
 * replaces the style, where Minecraft's merges the given style into the current one.
 */
public final class MutableComponent implements Component {
	private final Supplier<String> contents;
	private final List<Component> siblings = new ArrayList<>();
	private Style style = Style.EMPTY;

	MutableComponent(Supplier<String> contents) {
		this.contents = contents;
	}

	public MutableComponent append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	public MutableComponent append(String text) {
		return append(Component.literal(text));
	}

	public MutableComponent withStyle(Style style) {
		this.style = style;
		return this;
	}

	@Override
	public Style getStyle() {
		return style;
	}

	@Override
	public List<Component> getSiblings() {
		return siblings;
	}

	@Override
	public MutableComponent copy() {
		MutableComponent copy = new MutableComponent(contents).withStyle(style);
		copy.siblings.addAll(siblings);
		return copy;
	}

	@Override
	public void visit(Style parent, BiConsumer<Style, String> visitor) {
		Style own = style.getColor() == null ? parent : style;
		visitor.accept(own, contents.get());
		for (Component sibling : siblings) {
			sibling.visit(own, visitor);
		}
	}
}
