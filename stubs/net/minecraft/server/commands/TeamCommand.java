// Stand-in for the host (Minecraft), written for DoggieCasterHud: /team in the forms the mod sends (add, remove, modify color,
// friendlyFire and nametagVisibility, leave), at permission level 2.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

public final class TeamCommand {
    private static final ArgumentType<ChatFormatting> COLOR = word -> {
        try {
            return ChatFormatting.valueOf(word.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            throw new CommandSyntaxException("Invalid color '" + word + "'");
        }
    };
    private static final ArgumentType<Boolean> BOOL = word -> {
        if (!word.equals("true") && !word.equals("false")) {
            throw new CommandSyntaxException("Invalid boolean, expected 'true' or 'false' but found '" + word + "'");
        }
        return Boolean.valueOf(word);
    };

    private TeamCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Each visibility sets its value without checking the current one. The game instead fails
        // with a nothing-changed error when the team already has that visibility, and does the
        // same for color and friendlyFire.
        LiteralArgumentBuilder<CommandSourceStack> nametagVisibility = Commands.m_82127_("nametagVisibility");
        for (Team.Visibility visibility : Team.Visibility.values()) {
            nametagVisibility.then(Commands.m_82127_(visibility.name)
                .executes(context -> {
                    team(context).m_83346_(visibility);
                    return updated(context, "name tag visibility", visibility.name);
                }));
        }
        dispatcher.register(Commands.m_82127_("team")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("add")
                .then(Commands.m_82129_("team", StringArgumentType.word())
                    .executes(context -> {
                        String name = StringArgumentType.getString(context, "team");
                        Scoreboard scoreboard = context.getSource().m_81377_().m_129896_();
                        if (scoreboard.m_83489_(name) != null) {
                            throw new CommandSyntaxException("A team already exists by that name");
                        }
                        scoreboard.addPlayerTeam(name);
                        context.getSource().sendSuccess(Component.m_237113_("Created team " + name));
                        return scoreboard.getPlayerTeams().size();
                    })))
            .then(Commands.m_82127_("remove")
                .then(Commands.m_82129_("team", StringArgumentType.word())
                    .executes(context -> {
                        PlayerTeam team = team(context);
                        context.getSource().m_81377_().m_129896_().removePlayerTeam(team);
                        context.getSource().sendSuccess(Component.m_237113_("Removed team " + team.m_5758_()));
                        return 1;
                    })))
            .then(Commands.m_82127_("modify")
                .then(Commands.m_82129_("team", StringArgumentType.word())
                    .then(Commands.m_82127_("color")
                        .then(Commands.m_82129_("value", COLOR)
                            .executes(context -> {
                                ChatFormatting color = context.getArgument("value", ChatFormatting.class);
                                team(context).m_83351_(color);
                                return updated(context, "color", color.name().toLowerCase(Locale.ROOT));
                            })))
                    .then(Commands.m_82127_("friendlyFire")
                        .then(Commands.m_82129_("allowed", BOOL)
                            .executes(context -> {
                                boolean allowed = context.getArgument("allowed", Boolean.class);
                                team(context).m_83355_(allowed);
                                return updated(context, "friendly fire", Boolean.toString(allowed));
                            })))
                    .then(nametagVisibility)))
            .then(Commands.m_82127_("leave")
                // A player's name, or @a[team=<team>] for the online players in that team.
                .then(Commands.m_82129_("members", ScoreboardCommand.TOKEN)
                    .executes(context -> {
                        List<String> members = members(context.getSource(), context.getArgument("members", String.class));
                        Scoreboard scoreboard = context.getSource().m_81377_().m_129896_();
                        members.forEach(scoreboard::removePlayerFromTeam);
                        context.getSource().sendSuccess(Component.m_237113_("Removed " + members.size() + " members from any team"));
                        return members.size();
                    }))));
    }

    private static PlayerTeam team(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String name = StringArgumentType.getString(context, "team");
        PlayerTeam team = context.getSource().m_81377_().m_129896_().m_83489_(name);
        if (team == null) {
            throw new CommandSyntaxException("Unknown team '" + name + "'");
        }
        return team;
    }

    private static int updated(CommandContext<CommandSourceStack> context, String option, String value) {
        context.getSource().sendSuccess(Component.m_237113_("Updated the " + option + " for team " + StringArgumentType.getString(context, "team") + " to " + value));
        return 1;
    }

    private static List<String> members(CommandSourceStack source, String members) throws CommandSyntaxException {
        if (!members.startsWith("@")) {
            return List.of(members);
        }
        if (!members.startsWith("@a[team=") || !members.endsWith("]")) {
            throw new CommandSyntaxException("Unknown selector type '" + members + "'");
        }
        String team = members.substring("@a[team=".length(), members.length() - 1);
        Scoreboard scoreboard = source.m_81377_().m_129896_();
        List<String> names = new ArrayList<>();
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            PlayerTeam joined = scoreboard.m_83500_(player.m_6302_());
            if (joined != null && joined.m_5758_().equals(team)) {
                names.add(player.m_6302_());
            }
        }
        if (names.isEmpty()) {
            throw new CommandSyntaxException("No entity was found");
        }
        return names;
    }
}
