// Stand-in for the host (Brigadier), written for DoggieCasterHud: a node whose word is parsed by an argument type.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Predicate<S> requirement, Command<S> command) {
        super(requirement, command);
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public ArgumentType<T> getType() {
        return this.type;
    }
}
