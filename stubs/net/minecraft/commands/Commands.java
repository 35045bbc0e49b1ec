// Stand-in for the host (Minecraft), written for DoggieCasterHud: the server's command dispatcher and its builders.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.KillCommand;
import net.minecraft.server.commands.ScoreboardCommand;
import net.minecraft.server.commands.TeamCommand;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Of vanilla's commands, only those the mod sends, and kill for the console's deaths; mods add theirs on RegisterCommandsEvent. */
    public Commands() {
        ScoreboardCommand.register(this.dispatcher);
        TeamCommand.register(this.dispatcher);
        KillCommand.register(this.dispatcher);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs one command line, with or without a leading '/'; an error is told to the source, not thrown. */
    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return this.dispatcher.execute(line, source);
        } catch (CommandSyntaxException exception) {
            // Shown without the input near the error, which the game adds.
            source.sendFailure(Component.m_237113_(exception.getMessage()));
        } catch (RuntimeException exception) {
            source.sendFailure(Component.m_237113_("An unexpected error occurred trying to execute that command: " + exception));
        }
        return 0;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return this.dispatcher;
    }
}
