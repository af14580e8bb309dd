// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier.CommandDispatcher): holds the command tree,
// parses input against it (words separated by single spaces), executes, and completes the last word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the command; a literal registered before gets the new children merged in. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ParseResults<S> parse = parse(input, source);
        StringReader reader = parse.getReader();
        List<CommandContext.ParsedNode<S>> nodes = parse.getContext().getNodes();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            String message = nodes.isEmpty() ? "Unknown or incomplete command" : "Incorrect argument for command";
            throw new CommandSyntaxException(message, input, reader.getCursor());
        }
        // Only the last parsed node's command runs, unlike Brigadier, which also follows redirects
        // and forks and may run several contexts.
        Command<S> command = nodes.isEmpty() ? null : nodes.get(nodes.size() - 1).node().getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, reader.getCursor());
        }
        return command.run(parse.getContext());
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), new CommandContext<>(source, input, List.of()));
    }

    // Tries each usable relevant child; keeps the result that read furthest (all input, then fewest errors).
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContext<S> soFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        int start = original.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(soFar.getSource())) {
                continue;
            }
            StringReader reader = new StringReader(original);
            CommandContext<S> context;
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
                }
                context = soFar.with(child, start, reader.getCursor(), value);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            ParseResults<S> result;
            // This always needs two more characters because redirects are not handled, whereas
            // Brigadier needs only one for a node that redirects.
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, context);
            } else {
                result = new ParseResults<>(context, reader, Map.of());
            }
            if (best == null || better(result, best)) {
                best = result;
            }
        }
        return best != null ? best : new ParseResults<>(soFar, original, errors);
    }

    private static boolean better(ParseResults<?> a, ParseResults<?> b) {
        if (a.getReader().canRead() != b.getReader().canRead()) {
            return !a.getReader().canRead();
        }
        return a.getExceptions().isEmpty() && !b.getExceptions().isEmpty();
    }

    /** Completes the word at the end of the input from the children of the deepest node parsed before it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandContext<S> context = parse.getContext();
        String input = context.getInput();
        List<CommandContext.ParsedNode<S>> nodes = context.getNodes();
        int n = nodes.size();
        CommandNode<S> parent = n == 0 ? root : nodes.get(n - 1).node();
        int start = n == 0 ? 0 : nodes.get(n - 1).end() + 1;
        if (n > 0 && nodes.get(n - 1).end() == input.length()) {
            // The last parsed word touches the end: it is the partial word, complete it from its parent.
            parent = n == 1 ? root : nodes.get(n - 2).node();
            start = nodes.get(n - 1).start();
            context = new CommandContext<>(context.getSource(), input, nodes.subList(0, n - 1));
        }
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            try {
                futures.add(child.listSuggestions(context, new SuggestionsBuilder(input, start)));
            } catch (CommandSyntaxException ignored) {
                // a provider that cannot suggest here contributes nothing
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
                .thenApply(v -> Suggestions.merge(input, futures.stream().map(CompletableFuture::join).toList()));
    }
}
