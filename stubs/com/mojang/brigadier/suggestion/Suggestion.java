// Stand-in for Brigadier's Suggestion: one completion text for a span of the typed command.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

public class Suggestion {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(StringRange range, String text) {
        this(range, text, null);
    }

    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    public Message getTooltip() {
        return tooltip;
    }

    /** The input with this suggestion's span replaced by its text. */
    public String apply(String input) {
        int start = Math.min(range.getStart(), input.length());
        int end = Math.min(range.getEnd(), input.length());
        return input.substring(0, start) + text + input.substring(end);
    }

    @Override
    public String toString() {
        return "Suggestion{" + text + " @" + range.getStart() + ".." + range.getEnd() + "}";
    }
}
