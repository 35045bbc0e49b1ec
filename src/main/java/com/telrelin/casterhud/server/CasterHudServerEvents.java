/*
 * Connects the caster HUD to Forge's server event bus. Server start and stop drive
 * CasterHudWebServer. Every server tick advances CasterHudMatchController, and every tenth tick
 * sends each online player a snapshot built for that player by MatchStateBuilder through
 * CasterHudNetwork. Death, attack, respawn and logout events go to the controller unchanged, and
 * the doggiecasterhud command tree lets permitted command sources run rounds and edit score pools
 * by hand. The static tick counter is the only state kept here; match state lives in the
 * controller, which both events and commands reach through static calls.
 */
package com.telrelin.casterhud.server;

import com.telrelin.casterhud.CasterHud;
import com.telrelin.casterhud.CasterHudNetwork;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = CasterHud.MOD_ID)
public final class CasterHudServerEvents {
    /**
     * Counts completed server ticks since class load and is shared by every tick call; it is never
     * reset, so the ten-tick broadcast rhythm carries on across rounds.
     */
    private static int tickCounter = 0;

    private CasterHudServerEvents() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        // ServerStartedEvent fires once the server has finished starting, so the web server gets a
        // server instance that is already running.
        CasterHudWebServer.start(server);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Paired with the start above; it runs in the stopping phase, while the server object
        // still exists.
        CasterHudWebServer.stop();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires at both START and END of each tick, so without this filter the
        // controller would tick twice per game tick and the counter would reach a multiple of 10
        // every five game ticks.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // The controller advances on every tick, ahead of the throttle below, so timers keep full
        // tick resolution and each snapshot reflects the state after this tick's update.
        CasterHudMatchController.tick(event.getServer());

        // Keep snapshot synchronized to active viewers at low frequency (every 10 ticks).
        if (++tickCounter % 10 != 0) {
            // Nine of every ten ticks stop here. When the counter wraps past Integer.MAX_VALUE,
            // Java's remainder stays 0 for negative multiples of 10 (for example -2147483640), so
            // sending resumes after one longer gap.
            return;
        }
        MinecraftServer server = event.getServer();
        // Every online ServerPlayer gets a snapshot, not only players who have the HUD open; the
        // controller decides nothing here.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // A fresh snapshot is built per player because forViewer takes the viewing player, so
            // two players can receive different payloads in the same tick.
            CasterHudNetwork.sendTo(player, MatchStateBuilder.forViewer(server, player));
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Passed on as is; any filtering of which deaths count happens inside the controller.
        CasterHudMatchController.onDeath(event);
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // Passed on as is, so the controller can inspect or cancel the attack itself.
        CasterHudMatchController.onAttack(event);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // The pattern match passes only ServerPlayer instances on; any other entity type on the
        // event is ignored.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            CasterHudMatchController.onRespawn(serverPlayer);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            CasterHudMatchController.onLogout(serverPlayer);
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // A single root literal holds every subcommand. The requires check runs on the root, so a
        // source that fails it can neither see nor run any branch below. Each executes lambda
        // returns Brigadier's result count: 1 on success, and for score pool edits 0 when the
        // controller reports failure.
        event.getDispatcher().register(
            Commands.m_82127_("doggiecasterhud")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("start_round")
                    .executes(context -> {
                        // The server is taken from the command source, so the controller works on
                        // the same server instance the tick handler passes it.
                        CasterHudMatchController.startRound(context.getSource().m_81377_());
                        return 1;
                    }))
                .then(Commands.m_82127_("pause_round")
                    .executes(context -> {
                        CasterHudMatchController.togglePause(context.getSource().m_81377_());
                        return 1;
                    }))
                .then(Commands.m_82127_("reset_round")
                    .executes(context -> {
                        CasterHudMatchController.clearMatchData(context.getSource().m_81377_());
                        return 1;
                    }))
                .then(Commands.m_82127_("clear_match")
                    .executes(context -> {
                        CasterHudMatchController.clearMatchData(context.getSource().m_81377_());
                        return 1;
                    }))
                .then(Commands.m_82127_("custom_trigger")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> {
                            CasterHudMatchController.customTrigger(
                                context.getSource().m_81377_(),
                                StringArgumentType.getString(context, "name")
                            );
                            return 1;
                        })))
                .then(Commands.m_82127_("scorepool")
                    .then(Commands.m_82127_("add_player")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                            .then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                                .executes(context -> {
                                    // Without a pool argument the edit goes to the "round" pool;
                                    // the controller's boolean becomes 1 or 0, so a rejected edit
                                    // reports zero results to the caller.
                                    return CasterHudMatchController.addScorePoolForPlayer(
                                        EntityArgument.m_91474_(context, "player"),
                                        IntegerArgumentType.getInteger(context, "amount"),
                                        "round"
                                    ) ? 1 : 0;
                                })
                                .then(Commands.m_82129_("pool", StringArgumentType.word())
                                    .executes(context -> {
                                        // Same call as the branch above, with the pool named
                                        // explicitly by the fourth token.
                                        return CasterHudMatchController.addScorePoolForPlayer(
                                            EntityArgument.m_91474_(context, "player"),
                                            IntegerArgumentType.getInteger(context, "amount"),
                                            StringArgumentType.getString(context, "pool")
                                        ) ? 1 : 0;
                                    })))))
                    .then(Commands.m_82127_("add_team")
                        .then(Commands.m_82129_("team", StringArgumentType.word())
                            .then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                                .executes(context -> {
                                    // The team is passed as a plain string together with the
                                    // server; looking it up is the controller's job, and a false
                                    // return becomes result 0.
                                    return CasterHudMatchController.addScorePoolForTeam(
                                        context.getSource().m_81377_(),
                                        StringArgumentType.getString(context, "team"),
                                        IntegerArgumentType.getInteger(context, "amount"),
                                        "round"
                                    ) ? 1 : 0;
                                })
                                .then(Commands.m_82129_("pool", StringArgumentType.word())
                                    .executes(context -> {
                                        return CasterHudMatchController.addScorePoolForTeam(
                                            context.getSource().m_81377_(),
                                            StringArgumentType.getString(context, "team"),
                                            IntegerArgumentType.getInteger(context, "amount"),
                                            StringArgumentType.getString(context, "pool")
                                        ) ? 1 : 0;
                                    })))))
                    .then(Commands.m_82127_("reduce_player")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                            .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                .executes(context -> {
                                    // integer(0) makes Brigadier reject negative amounts at parse
                                    // time, before the controller runs. The add branches accept
                                    // any integer, so a negative add still reaches the controller.
                                    return CasterHudMatchController.reduceScorePoolForPlayer(
                                        EntityArgument.m_91474_(context, "player"),
                                        IntegerArgumentType.getInteger(context, "amount"),
                                        "round"
                                    ) ? 1 : 0;
                                })
                                .then(Commands.m_82129_("pool", StringArgumentType.word())
                                    .executes(context -> {
                                        return CasterHudMatchController.reduceScorePoolForPlayer(
                                            EntityArgument.m_91474_(context, "player"),
                                            IntegerArgumentType.getInteger(context, "amount"),
                                            StringArgumentType.getString(context, "pool")
                                        ) ? 1 : 0;
                                    })))))
                    .then(Commands.m_82127_("reduce_team")
                        .then(Commands.m_82129_("team", StringArgumentType.word())
                            .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                .executes(context -> {
                                    // As with reduce_player, the amount has already been checked
                                    // to be zero or more, and the default pool is "round".
                                    return CasterHudMatchController.reduceScorePoolForTeam(
                                        context.getSource().m_81377_(),
                                        StringArgumentType.getString(context, "team"),
                                        IntegerArgumentType.getInteger(context, "amount"),
                                        "round"
                                    ) ? 1 : 0;
                                })
                                .then(Commands.m_82129_("pool", StringArgumentType.word())
                                    .executes(context -> {
                                        return CasterHudMatchController.reduceScorePoolForTeam(
                                            context.getSource().m_81377_(),
                                            StringArgumentType.getString(context, "team"),
                                            IntegerArgumentType.getInteger(context, "amount"),
                                            StringArgumentType.getString(context, "pool")
                                        ) ? 1 : 0;
                                    })))))
                    .then(Commands.m_82127_("set_player")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                            .then(Commands.m_82129_("value", IntegerArgumentType.integer())
                                .executes(context -> {
                                    // Here the integer is an absolute value to store, not a delta,
                                    // and it may be negative because the argument has no lower
                                    // bound.
                                    return CasterHudMatchController.setScorePoolForPlayer(
                                        EntityArgument.m_91474_(context, "player"),
                                        IntegerArgumentType.getInteger(context, "value"),
                                        "round"
                                    ) ? 1 : 0;
                                })
                                .then(Commands.m_82129_("pool", StringArgumentType.word())
                                    .executes(context -> {
                                        return CasterHudMatchController.setScorePoolForPlayer(
                                            EntityArgument.m_91474_(context, "player"),
                                            IntegerArgumentType.getInteger(context, "value"),
                                            StringArgumentType.getString(context, "pool")
                                        ) ? 1 : 0;
                                    })))))
                    .then(Commands.m_82127_("set_team")
                        .then(Commands.m_82129_("team", StringArgumentType.word())
                            .then(Commands.m_82129_("value", IntegerArgumentType.integer())
                                .executes(context -> {
                                    // Team version of set; the value is unbounded and the pool
                                    // defaults to "round" as in the other team branches.
                                    return CasterHudMatchController.setScorePoolForTeam(
                                        context.getSource().m_81377_(),
                                        StringArgumentType.getString(context, "team"),
                                        IntegerArgumentType.getInteger(context, "value"),
                                        "round"
                                    ) ? 1 : 0;
                                })
                                .then(Commands.m_82129_("pool", StringArgumentType.word())
                                    .executes(context -> {
                                        return CasterHudMatchController.setScorePoolForTeam(
                                            context.getSource().m_81377_(),
                                            StringArgumentType.getString(context, "team"),
                                            IntegerArgumentType.getInteger(context, "value"),
                                            StringArgumentType.getString(context, "pool")
                                        ) ? 1 : 0;
                                    })))))
                    .then(Commands.m_82127_("clear")
                        .executes(context -> {
                            // A bare clear passes "all" as the pool name, while every other
                            // scorepool branch without a pool argument defaults to "round".
                            CasterHudMatchController.clearScorePool(context.getSource().m_81377_(), "all");
                            return 1;
                        })
                        .then(Commands.m_82129_("pool", StringArgumentType.word())
                            .executes(context -> {
                                // With a pool named, only that name is passed on; unlike the edit
                                // commands this always returns 1, because clearScorePool's result
                                // is not used.
                                CasterHudMatchController.clearScorePool(
                                    context.getSource().m_81377_(),
                                    StringArgumentType.getString(context, "pool")
                                );
                                return 1;
                            })))
                )
        );
    }
}
