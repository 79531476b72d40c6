// Stand-in of Minecraft's CycleButton for running the mod without the game: a click moves to the
// next value, shows "Prefix: Value" and reports the change.
package net.minecraft.client.gui.components;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
	private final Component prefix;
	private final List<T> values;
	private final Function<T, Component> stringifier;
	private final OnValueChange<T> onValueChange;
	private int index;

	private CycleButton(int x, int y, int width, int height, Component prefix, Builder<T> builder, OnValueChange<T> onValueChange) {
		super(x, y, width, height, prefix);
		this.prefix = prefix;
		this.values = builder.values;
		this.stringifier = builder.stringifier;
		this.onValueChange = onValueChange;
		this.index = Math.max(0, values.indexOf(builder.initialValue));
		updateMessage();
	}

	public static <T> Builder<T> builder(Function<T, Component> stringifier, T initialValue) {
		return new Builder<>(stringifier, initialValue);
	}

	public static Builder<Boolean> onOffBuilder(boolean initialValue) {
		return new Builder<Boolean>(value -> Component.literal(value ? "ON" : "OFF"), initialValue).withValues(List.of(true, false));
	}

	public T getValue() {
		return values.get(index);
	}

	@Override
	public void onClick() {
		// Always steps forward and wraps to the first value; the game's button steps backward when
		// Shift is held.
		index = (index + 1) % values.size();
		updateMessage();
		onValueChange.onValueChange(this, getValue());
	}

	private void updateMessage() {
		setMessage(Component.empty().append(prefix).append(": ").append(stringifier.apply(getValue())));
	}

	@FunctionalInterface
	public interface OnValueChange<T> {
		void onValueChange(CycleButton<T> button, T value);
	}

	public static final class Builder<T> {
		private final Function<T, Component> stringifier;
		private final T initialValue;
		private List<T> values = List.of();

		private Builder(Function<T, Component> stringifier, T initialValue) {
			this.stringifier = stringifier;
			this.initialValue = initialValue;
		}

		public Builder<T> withValues(Collection<T> values) {
			this.values = List.copyOf(values);
			return this;
		}

		public CycleButton<T> create(int x, int y, int width, int height, Component prefix, OnValueChange<T> onValueChange) {
			return new CycleButton<>(x, y, width, height, prefix, this, onValueChange);
		}
	}
}
