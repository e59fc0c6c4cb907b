// Stand-in for Brigadier's ParseResults: how far a typed command parsed, what it matched, and the error if it failed.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final StringReader reader;
    private final CommandSyntaxException error;

    public ParseResults(CommandContextBuilder<S> context, StringReader reader, CommandSyntaxException error) {
        this.context = context;
        this.reader = reader;
        this.error = error;
    }

    /** The nodes and arguments matched (up to the failure, if any) and the deepest node's command. */
    public CommandContextBuilder<S> getContext() {
        return context;
    }

    /** The input, with the cursor where parsing stopped (the end, or the start of the text no child matched). */
    public StringReader getReader() {
        return reader;
    }

    /** Why the input does not parse, or null when every word was matched. */
    public CommandSyntaxException getError() {
        return error;
    }
}
