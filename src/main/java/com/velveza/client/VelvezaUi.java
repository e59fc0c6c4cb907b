/*
 * Draws the themed look of the client's screens with plain filled shapes and no images: a layered
 * backdrop, bordered panels, text clipped or wrapped to a box, and a builder for custom-drawn
 * buttons and sliders. The builder holds every style choice and hands itself to the button it
 * creates, which reads those settings on each draw and narration, so a changing selection shows
 * without rebuilding the button. ChooserLayout turns the screen size and the number of choices
 * into the coordinates shared by a list of cards and a detail area.
 */
package com.velveza.client;

import java.util.function.BooleanSupplier;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_5250;
import net.minecraft.class_7919;

/** Small UI primitives that keep Velveza's screens consistent without using images. */
final class VelvezaUi {
	/**
	 * Colors are ARGB ints, so the top byte is alpha; PANEL's F0 leaves panels slightly
	 * see-through.
	 */
	static final int TEXT = 0xFFE6EFEA;
	static final int MUTED = 0xFFA0B6B0;
	static final int ACCENT = 0xFF80CDB5;
	static final int BORDER = 0xFF304B49;
	static final int PANEL = 0xF014252A;
	static final int WARNING = 0xFFE8BA7B;

	/**
	 * One color per landscape layer; the loop in background runs exactly three times, so its bound
	 * must match this length.
	 */
	private static final int[] LANDSCAPE_COLORS = { 0xFF1B3237, 0xFF1A3033, 0xFF172B2E };

	private VelvezaUi() {}

	static void background(class_332 graphics, int width, int height) {
		// Fills the whole screen with a gradient between two colors before the layers are painted
		// over it.
		graphics.method_25296(0, 0, width, height, 0xFF0C181F, 0xFF182E32);
		for (int layer = 0; layer < 3; layer++) {
			int profileColor = LANDSCAPE_COLORS[layer];
			for (int x = 0; x < width; x += 4) {
				// Two sine waves of different frequency are summed so the ridge line is irregular,
				// and each layer gets a phase shift so the ridges don't line up.
				double wave = Math.sin(x * 0.009 + layer * 1.8) + 0.4 * Math.sin(x * 0.021 + layer);
				// Layer 0 sits near 54% of the height and swings by up to about 28 pixels (1.4
				// times 20); layer 2 sits near 82% with a smaller swing of 12, so later layers are
				// lower, flatter and drawn over the earlier ones.
				int top = (int) (height * (0.54 + layer * 0.14) + wave * (20 - layer * 4));
				// Columns are 4 pixels wide, and the min keeps the last column from reaching past
				// the right edge.
				graphics.method_25294(x, top, Math.min(width, x + 4), height, profileColor);
			}
		}
		graphics.method_25294(0, 0, width, 2, ACCENT);
		// A translucent strip over the bottom 34 pixels darkens the area under the landscape.
		graphics.method_25294(0, height - 34, width, height, 0xB80B171C);
	}

	/** Filled panel with a border. */
	static void panel(class_332 graphics, int x, int y, int width, int height) {
		if (width <= 0 || height <= 0) return;
		graphics.method_25294(x, y, x + width, y + height, PANEL);
		graphics.method_49601(x, y, width, height, BORDER);
	}

	/** Width-bounded text with an explicit ellipsis, used for compact responsive rows. */
	static void text(class_332 graphics, class_327 font, class_2561 component, int x, int y, int maxWidth, int color) {
		if (maxWidth <= 0) return;
		String value = component.getString();
		// Truncation happens only when the whole string is too wide; the ellipsis width is taken
		// off first so that the cut text plus the ellipsis still fits, and max keeps the budget
		// from going negative on very narrow boxes.
		if (font.method_1727(value) > maxWidth) {
			int allowed = Math.max(0, maxWidth - font.method_1727("…"));
			value = font.method_27523(value, allowed) + "…";
		}
		graphics.method_51433(font, value, x, y, color, false);
	}

	/** Word-wrapped paragraph clipped to the given box; nothing is drawn if not even one line fits. */
	static void paragraph(class_332 graphics, class_327 font, class_2561 component, int x, int y, int maxWidth, int maxHeight, int color) {
		if (maxWidth <= 0 || maxHeight < font.field_2000) return;
		// Clipping is enabled for the box and disabled right after drawing, so the wrapped text
		// can't spill past maxHeight and later drawing is not clipped.
		graphics.method_44379(x, y, x + maxWidth, y + maxHeight);
		graphics.method_51440(font, component, x, y, maxWidth, color);
		graphics.method_44380();
	}

	/** Fluent builder for themed buttons. */
	static Builder button(class_2561 message, class_4185.class_4241 onPress) {
		return new Builder(message, onPress);
	}

	static final class Builder {
		private final class_2561 message;
		private final class_4185.class_4241 onPress;
		private int x;
		private int y;
		/**
		 * Default size applies when bounds is never called; x and y then stay at zero.
		 */
		private int width = 150;
		private int height = 20;
		private int accent = ACCENT;
		private boolean primary;
		/**
		 * A supplier rather than a flag, because it is queried on every render and narration, so
		 * selection can change after the button is built.
		 */
		private BooleanSupplier selected = () -> false;
		private class_2561 subtitle;
		private class_7919 tooltip;

		private Builder(class_2561 message, class_4185.class_4241 onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		Builder bounds(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		Builder tooltip(class_7919 tooltip) {
			this.tooltip = tooltip;
			return this;
		}

		Builder primary() {
			this.primary = true;
			return this;
		}

		Builder selected(BooleanSupplier selected) {
			this.selected = selected;
			return this;
		}

		Builder subtitle(class_2561 subtitle) {
			this.subtitle = subtitle;
			return this;
		}

		Builder accent(int accent) {
			this.accent = accent;
			return this;
		}

		class_4185 build() {
			class_4185 button = new MenuButton(this);
			// The tooltip field is left null when tooltip() was never called.
			button.method_47400(tooltip);
			return button;
		}
	}

	private static final class MenuButton extends class_4185 {
		private final Builder style;

		private MenuButton(Builder style) {
			// Only a reference to the builder is kept, so later changes to the builder's style
			// fields also affect this button.
			super(style.x, style.y, style.width, style.height, style.message, style.onPress, field_40754);
			this.style = style;
		}

		@Override
		protected class_5250 method_25360() {
			class_5250 narration = super.method_25360();
			// Subtitle and selection are appended to the spoken text so they are not conveyed only
			// visually.
			if (style.subtitle != null) narration.method_27693(". ").method_10852(style.subtitle);
			if (style.selected.getAsBoolean()) narration.method_27693(". ").method_10852(class_2561.method_43471("screen.velveza.selected"));
			return narration;
		}

		@Override
		protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
			class_327 font = class_310.method_1551().field_1772;
			boolean selected = style.selected.getAsBoolean();
			boolean hovered = this.field_22763 && this.method_25367();
			// Precedence: an inactive button is always the dark gray fill; otherwise primary beats
			// selected, and hover only lightens primary and plain buttons, not selected ones.
			int fill = !this.field_22763 ? 0xFF19272C : style.primary ? (hovered ? 0xFF376F61 : 0xFF28584E) : selected ? 0xFF294740 : (hovered ? 0xFF2B4248 : 0xFF1C3036);
			int border = hovered || selected || style.primary ? style.accent : BORDER;
			graphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, fill);
			graphics.method_49601(this.method_46426(), this.method_46427(), this.field_22758, this.field_22759, border);
			// A 3-pixel bar on the left edge marks buttons that have a subtitle or are selected.
			if (style.subtitle != null || selected) {
				graphics.method_25294(this.method_46426(), this.method_46427() + 1, this.method_46426() + 3, this.method_46427() + this.field_22759 - 1, this.field_22763 ? style.accent : BORDER);
			}
			if (this.method_25370()) graphics.method_49601(this.method_46426() + 2, this.method_46427() + 2, this.field_22758 - 4, this.field_22759 - 4, TEXT);

			int color = this.field_22763 ? TEXT : 0xFF718681;
			if (style.subtitle != null) {
				// Buttons at least 34 high put the title at y+7 with room for a subtitle at y+22;
				// shorter ones center the title, e.g. height 20 gives (20 - 8) / 2 = 6, and the
				// subtitle is dropped.
				VelvezaUi.text(graphics, font, this.method_25369(), this.method_46426() + 10, this.method_46427() + (this.field_22759 >= 34 ? 7 : (this.field_22759 - 8) / 2), this.field_22758 - 20, color);
				if (this.field_22759 >= 34) VelvezaUi.text(graphics, font, style.subtitle, this.method_46426() + 10, this.method_46427() + 22, this.field_22758 - 20, MUTED);
			} else {
				// Without a subtitle the inherited message drawing is used with a 3-pixel margin.
				method_49604(graphics, font, 3, color);
			}
		}
	}

	/** VelvezaUi themed slider; label and value are styled inside the widget. */
	abstract static class Slider extends class_357 {
		protected Slider(int x, int y, int width, int height, class_2561 message, double value) {
			super(x, y, width, height, message, value);
		}

		@Override
		public void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
			graphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, 0xFF102127);
			graphics.method_49601(this.method_46426(), this.method_46427(), this.field_22758, this.field_22759, this.method_25367() ? ACCENT : BORDER);
			int trackLeft = this.method_46426() + 3;
			int trackWidth = this.field_22758 - 6;
			// The value is clamped to 0..1 before scaling; for width 100 the track is 94 and a
			// value of 0.5 fills 47 pixels.
			int filled = (int) Math.round(trackWidth * Math.max(0.0, Math.min(1.0, this.field_22753)));
			graphics.method_25294(trackLeft, this.method_46427() + this.field_22759 - 4, trackLeft + trackWidth, this.method_46427() + this.field_22759 - 2, BORDER);
			graphics.method_25294(trackLeft, this.method_46427() + this.field_22759 - 4, trackLeft + filled, this.method_46427() + this.field_22759 - 2, this.field_22763 ? ACCENT : MUTED);
			// The 3-pixel handle is capped at trackWidth - 3 so it stays inside the track: at
			// value 1, filled is 94 but the handle starts at 91.
			int handleLeft = trackLeft + Math.min(trackWidth - 3, filled);
			graphics.method_25294(handleLeft, this.method_46427() + this.field_22759 - 6, handleLeft + 3, this.method_46427() + this.field_22759 - 1, TEXT);
			this.method_49604(graphics, class_310.method_1551().field_1772, 4, this.field_22763 ? TEXT : MUTED);
		}
	}

	/** Splits the screen into a column of choice cards and a detail area with a square preview. */
	record ChooserLayout(int left, int choicesWidth, int detailX, int detailWidth, int top, int bottom, int cardHeight, int previewSize) {
		static ChooserLayout of(int width, int height, int choices) {
			// Content is centered at up to 860 pixels wide, with at least a 12-pixel margin on
			// each side.
			int left = Math.max(12, (width - 860) / 2);
			int usable = width - left * 2 - 12;
			// For width 1000 the margin is 70, usable is 848, and 42% of that (356) is capped to
			// 248, leaving 600 for details; for width 400 usable is 364 and choices get 152.
			int choicesWidth = Math.max(128, Math.min(248, usable * 42 / 100));
			int detailWidth = usable - choicesWidth;
			int top = 52;
			int bottom = height - 66;
			// Gaps of 4 pixels sit between cards; max(1, …) avoids dividing by zero when there are
			// no choices, and cards never exceed 44 high.
			int cardHeight = Math.min(44, (bottom - top - Math.max(0, choices - 1) * 4) / Math.max(1, choices));
			// The preview fits the detail width minus 16 and the height minus 46 for text, capped
			// at 256; at 1000 by 600 that is 256.
			int previewSize = Math.min(256, Math.min(detailWidth - 16, bottom - top - 46));
			return new ChooserLayout(left, choicesWidth, left + choicesWidth + 12, detailWidth, top, bottom, cardHeight, previewSize);
		}
	}
}
