// Stand-in for the host (Minecraft), written for DoggieCasterHud: /scoreboard in the forms the mod sends (objectives add and
// remove, players set and reset), at permission level 2.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public final class ScoreboardCommand {
    /** A criteria, score holder or team member: one word of any characters but spaces (such as #red, * or @a[team=red]). */
    static final ArgumentType<String> TOKEN = word -> word;

    private ScoreboardCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Unlike the game's /scoreboard, objectives add here takes no display name, and its
        // criteria is kept as an unchecked word rather than parsed against known criteria. Score
        // holders are plain words rather than entity selectors, and reset needs an objective,
        // which the game lets you leave out.
        dispatcher.register(Commands.m_82127_("scoreboard")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("objectives")
                .then(Commands.m_82127_("add")
                    .then(Commands.m_82129_("objective", StringArgumentType.word())
                        .then(Commands.m_82129_("criteria", TOKEN)
                            .executes(context -> addObjective(context.getSource(),
                                StringArgumentType.getString(context, "objective"), context.getArgument("criteria", String.class))))))
                .then(Commands.m_82127_("remove")
                    .then(Commands.m_82129_("objective", StringArgumentType.word())
                        .executes(context -> {
                            Objective objective = objective(context.getSource(), StringArgumentType.getString(context, "objective"));
                            context.getSource().m_81377_().m_129896_().removeObjective(objective);
                            context.getSource().sendSuccess(Component.m_237113_("Removed objective " + objective.m_83320_()));
                            return 1;
                        }))))
            .then(Commands.m_82127_("players")
                .then(Commands.m_82127_("set")
                    .then(Commands.m_82129_("target", TOKEN)
                        .then(Commands.m_82129_("objective", StringArgumentType.word())
                            .then(Commands.m_82129_("score", IntegerArgumentType.integer())
                                .executes(context -> {
                                    String holder = context.getArgument("target", String.class);
                                    Objective objective = objective(context.getSource(), StringArgumentType.getString(context, "objective"));
                                    int score = IntegerArgumentType.getInteger(context, "score");
                                    context.getSource().m_81377_().m_129896_().m_83471_(holder, objective).m_83402_(score);
                                    context.getSource().sendSuccess(Component.m_237113_("Set " + objective.m_83320_() + " for " + holder + " to " + score));
                                    return score;
                                })))))
                .then(Commands.m_82127_("reset")
                    .then(Commands.m_82129_("target", TOKEN)
                        .then(Commands.m_82129_("objective", StringArgumentType.word())
                            .executes(context -> {
                                String holder = context.getArgument("target", String.class);
                                Objective objective = objective(context.getSource(), StringArgumentType.getString(context, "objective"));
                                Scoreboard scoreboard = context.getSource().m_81377_().m_129896_();
                                // * stands for every holder that has a score.
                                Collection<String> holders = holder.equals("*") ? new ArrayList<>(scoreboard.getTrackedPlayers()) : List.of(holder);
                                holders.forEach(each -> scoreboard.resetScore(each, objective));
                                context.getSource().sendSuccess(Component.m_237113_("Reset " + objective.m_83320_() + " for " + holders.size() + " holders"));
                                return holders.size();
                            }))))));
    }

    private static int addObjective(CommandSourceStack source, String name, String criteria) throws CommandSyntaxException {
        Scoreboard scoreboard = source.m_81377_().m_129896_();
        if (scoreboard.m_83477_(name) != null) {
            throw new CommandSyntaxException("An objective already exists by the name " + name);
        }
        scoreboard.m_83436_(name, new ObjectiveCriteria(criteria), Component.m_237113_(name), ObjectiveCriteria.RenderType.INTEGER);
        source.sendSuccess(Component.m_237113_("Created new objective " + name + " (" + criteria + ")"));
        return scoreboard.m_83466_().size();
    }

    private static Objective objective(CommandSourceStack source, String name) throws CommandSyntaxException {
        Objective objective = source.m_81377_().m_129896_().m_83477_(name);
        if (objective == null) {
            throw new CommandSyntaxException("Unknown scoreboard objective '" + name + "'");
        }
        return objective;
    }
}
