// Stand-in for Brigadier's StringArgumentType: a single word, a possibly quoted phrase, or the rest of the input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    public enum StringType {
        SINGLE_WORD,
        QUOTABLE_PHRASE,
        GREEDY_PHRASE
    }

    private final StringType type;

    private StringArgumentType(StringType type) {
        this.type = type;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(StringType.SINGLE_WORD);
    }

    public static StringArgumentType string() {
        return new StringArgumentType(StringType.QUOTABLE_PHRASE);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(StringType.GREEDY_PHRASE);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    public StringType getType() {
        return type;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        switch (type) {
            case GREEDY_PHRASE -> {
                String rest = reader.getRemaining();
                reader.setCursor(reader.getTotalLength());
                return rest;
            }
            case QUOTABLE_PHRASE -> {
                return reader.readString();
            }
            default -> {
                String word = reader.readUnquotedString();
                // Brigadier's word() returns the empty string here without throwing, so a cursor
                // on a space or symbol fails in this stub but parses in Brigadier.
                if (word.isEmpty()) {
                    throw CommandSyntaxException.at(reader, "Expected a word");
                }
                return word;
            }
        }
    }

    @Override
    public String toString() {
        return switch (type) {
            case SINGLE_WORD -> "word()";
            case QUOTABLE_PHRASE -> "string()";
            case GREEDY_PHRASE -> "greedyString()";
        };
    }
}
