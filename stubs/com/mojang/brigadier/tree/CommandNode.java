// Stand-in for the host (Brigadier), written for DoggieCasterHud: one node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final List<CommandNode<S>> children = new ArrayList<>();
    private final Predicate<S> requirement;
    private final Command<S> command;

    public CommandNode(Predicate<S> requirement, Command<S> command) {
        this.requirement = requirement;
        this.command = command;
    }

    /**
     * This stub appends every child, so a second node with the same name is never reached.
     * Brigadier instead merges it into the existing node.
     */
    public void addChild(CommandNode<S> child) {
        this.children.add(child);
    }

    public Collection<CommandNode<S>> getChildren() {
        return this.children;
    }

    public boolean canUse(S source) {
        return this.requirement.test(source);
    }

    public Command<S> getCommand() {
        return this.command;
    }
}
