// Stand-in for Brigadier's CommandContext (com.mojang.brigadier.context.CommandContext): the source, the input
// and the nodes parsed so far (with their spans and argument values); immutable, extended per parsed node.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;

public class CommandContext<S> {
    /** One parsed node: its span [start, end) in the input and its value (null for literals). */
    public record ParsedNode<S>(CommandNode<S> node, int start, int end, Object value) {
    }

    private final S source;
    private final String input;
    private final List<ParsedNode<S>> nodes;

    public CommandContext(S source, String input, List<ParsedNode<S>> nodes) {
        this.source = source;
        this.input = input;
        this.nodes = List.copyOf(nodes);
    }

    public CommandContext<S> with(CommandNode<S> node, int start, int end, Object value) {
        List<ParsedNode<S>> more = new ArrayList<>(nodes);
        more.add(new ParsedNode<>(node, start, end, value));
        return new CommandContext<>(source, input, more);
    }

    public S getSource() { return source; }
    public String getInput() { return input; }
    public List<ParsedNode<S>> getNodes() { return nodes; }

    public <V> V getArgument(String name, Class<V> clazz) {
        for (ParsedNode<S> parsed : nodes) {
            if (parsed.node() instanceof ArgumentCommandNode && parsed.node().getName().equals(name)) {
                // A primitive class such as int.class never matches here, while Brigadier maps it
                // to its wrapper first.
                if (!clazz.isInstance(parsed.value())) {
                    throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                            + parsed.value().getClass().getSimpleName() + ", not " + clazz.getSimpleName());
                }
                return clazz.cast(parsed.value());
            }
        }
        throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
    }
}
