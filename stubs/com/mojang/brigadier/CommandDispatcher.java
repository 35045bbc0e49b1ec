// Stand-in for the host (Brigadier), written for DoggieCasterHud: parses a command line through the registered nodes and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>(source -> true, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        this.root.addChild(node);
        return node;
    }

    /**
     * Words are separated by spaces. A literal child is matched before any argument child, and
     * nodes whose requirement fails for the source are not seen at all.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        String line = input.trim();
        // In this stub, any run of whitespace separates words. Brigadier reads a single space
        // between nodes.
        String[] words = line.isEmpty() ? new String[0] : line.split("\\s+");
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = this.root;
        for (int i = 0; i < words.length; i++) {
            CommandNode<S> next = literalChild(node, words[i], source);
            CommandSyntaxException failure = null;
            // This stub keeps the first argument child whose type parses the word and never
            // backtracks. Brigadier tries every candidate and can fall back to another child when
            // a later word fails.
            for (CommandNode<S> child : node.getChildren()) {
                if (next != null) {
                    break;
                }
                if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                    try {
                        arguments.put(argument.getName(), argument.getType().parse(words[i]));
                        next = child;
                    } catch (CommandSyntaxException exception) {
                        failure = exception;
                    }
                }
            }
            if (next == null) {
                if (failure != null) {
                    throw failure;
                }
                throw new CommandSyntaxException((i == 0 ? "Unknown command: " : "Incorrect argument for command: ") + line);
            }
            node = next;
        }
        if (node == this.root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + line);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private CommandNode<S> literalChild(CommandNode<S> node, String word, S source) {
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal && literal.getLiteral().equals(word) && child.canUse(source)) {
                return child;
            }
        }
        return null;
    }
}
