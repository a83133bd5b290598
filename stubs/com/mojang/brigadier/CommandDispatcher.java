// Stand-in for Brigadier com.mojang.brigadier.CommandDispatcher: only the members this project calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command, see below for error"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Parsed<S> parsed = parse(root, reader, source, new HashMap<>());
        return parsed.command.run(new CommandContext<>(source, parsed.arguments));
    }

    private record Parsed<S>(Command<S> command, Map<String, Object> arguments) {
    }

    // Walks the tree like Brigadier: a literal that matches the next word is the only candidate, otherwise
    // the argument children are tried in order; the first branch that reads the whole input with a command wins.
    private Parsed<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : relevant(node, reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw EXPECTED_SEPARATOR.createWithContext(reader);
                }
                Map<String, Object> next = new HashMap<>(arguments);
                if (child instanceof ArgumentCommandNode) {
                    next.put(child.getName(), value);
                }
                if (reader.canRead(2)) {
                    reader.skip();
                    return parse(child, reader, source, next);
                }
                if (child.getCommand() == null) {
                    throw UNKNOWN_COMMAND.createWithContext(reader);
                }
                return new Parsed<>(child.getCommand(), next);
            } catch (CommandSyntaxException e) {
                // Only the error from the last branch tried is kept and thrown at the end.
                // Brigadier collects every branch's failure, rethrows one only when it is the
                // single failure, and otherwise reports an unknown command or argument.
                failure = e;
            }
        }
        reader.setCursor(start);
        throw failure != null ? failure : UNKNOWN_COMMAND.createWithContext(reader);
    }

    private List<CommandNode<S>> relevant(CommandNode<S> node, StringReader reader) {
        String remaining = reader.getRemaining();
        int space = remaining.indexOf(' ');
        String word = space < 0 ? remaining : remaining.substring(0, space);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode)) {
                arguments.add(child);
            } else if (child.getName().equals(word)) {
                return List.of(child);
            }
        }
        return arguments;
    }
}
