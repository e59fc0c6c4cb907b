// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses and runs typed commands and completes them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Parsing walks the tree word by word (words are separated by whitespace). At each node, a child
 * literal equal to the next word is the only candidate; otherwise every argument child is tried
 * with its type. Children whose requirement the source fails are skipped. The first branch that
 * parses the whole input wins; if none does, the error of the branch that got furthest is kept.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds the built command under the root, merging it with a command of the same name. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return root.getChild(built.getName()) instanceof LiteralCommandNode<S> merged ? merged : built;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Runs the deepest matched node's command and returns its result; throws the parse error, or one for an incomplete command. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getError() != null) {
            throw parse.getError();
        }
        String input = parse.getReader().getString();
        CommandContext<S> context = parse.getContext().build(input);
        Command<S> command = context.getCommand();
        if (command == null) {
            throw new CommandSyntaxException(new LiteralMessage("Unknown or incomplete command"), input, input.length());
        }
        return command.run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        StringReader reader = new StringReader(command);
        return descend(root, reader, new CommandContextBuilder<>(source, reader.getCursor()));
    }

    private ParseResults<S> descend(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> context) {
        reader.skipWhitespace();
        if (!reader.canRead()) {
            return new ParseResults<>(context, reader, null);
        }
        ParseResults<S> furthest = null;
        CommandSyntaxException firstError = null;
        for (CommandNode<S> child : candidates(node, reader)) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            StringReader branch = new StringReader(reader);
            CommandContextBuilder<S> branchContext = context.copy();
            try {
                child.parse(branch, branchContext);
                if (branch.canRead() && !Character.isWhitespace(branch.peek())) {
                    throw CommandSyntaxException.at(branch, "Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                if (firstError == null) {
                    firstError = e;
                }
                continue;
            }
            branchContext.withCommand(child.getCommand());
            ParseResults<S> result = descend(child, branch, branchContext);
            if (result.getError() == null) {
                return result;
            }
            if (furthest == null || result.getReader().getCursor() > furthest.getReader().getCursor()) {
                furthest = result;
            }
        }
        if (furthest != null) {
            return furthest;
        }
        CommandSyntaxException error = firstError != null ? firstError
                : CommandSyntaxException.at(reader, node == root ? "Unknown command" : "Incorrect argument for command");
        return new ParseResults<>(context, reader, error);
    }

    /** The literal child equal to the next word, if there is one; otherwise every argument child. */
    private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader reader) {
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.matches(reader)) {
                    return List.of(literal);
                }
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }

    /**
     * Completions for the end of the parsed input: for the word being typed (or, after trailing
     * whitespace, the next word), from every child the source can use of the node before it.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        CommandContextBuilder<S> context = parse.getContext();
        List<ParsedCommandNode<S>> nodes = context.getNodes();
        int start = context.getStart();
        if (!nodes.isEmpty()) {
            ParsedCommandNode<S> last = nodes.get(nodes.size() - 1);
            if (parse.getError() == null && last.getRange().getEnd() == input.length()) {
                // The last word is still being typed: complete it among its siblings.
                start = last.getRange().getStart();
                context = parse(input.substring(0, start), context.getSource()).getContext();
            } else {
                start = last.getRange().getEnd();
            }
        }
        StringReader reader = new StringReader(input);
        reader.setCursor(start);
        reader.skipWhitespace();
        start = reader.getCursor();

        List<ParsedCommandNode<S>> parents = context.getNodes();
        CommandNode<S> parent = parents.isEmpty() ? root : parents.get(parents.size() - 1).getNode();
        CommandContext<S> built = context.build(input);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            try {
                futures.add(child.listSuggestions(built, new SuggestionsBuilder(input, start)));
            } catch (CommandSyntaxException ignored) {
                // A provider that cannot complete here offers nothing.
            }
        }
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new))
                .thenApply(done -> Suggestions.merge(input, futures.stream().map(CompletableFuture::join).toList()));
    }
}
