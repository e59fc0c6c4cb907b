// Stand-in for Brigadier's StringRange: a start/end span of the typed command.
package com.mojang.brigadier.context;

/**
 * Lacks Brigadier's encompassing and getLength; spans otherwise behave alike, with the end
 * exclusive.
 */
public final class StringRange {
    private final int start;
    private final int end;

    public StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static StringRange at(int position) {
        return new StringRange(position, position);
    }

    public static StringRange between(int start, int end) {
        return new StringRange(start, end);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean isEmpty() {
        return start == end;
    }

    public String get(String string) {
        return string.substring(start, end);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StringRange range && range.start == start && range.end == end;
    }

    @Override
    public int hashCode() {
        return 31 * start + end;
    }

    @Override
    public String toString() {
        return "StringRange{start=" + start + ", end=" + end + "}";
    }
}
