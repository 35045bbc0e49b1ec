// Stand-in for the host (Brigadier), written for DoggieCasterHud: a node matched by its literal word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Predicate<S> requirement, Command<S> command) {
        super(requirement, command);
        this.literal = literal;
    }

    public String getLiteral() {
        return this.literal;
    }
}
