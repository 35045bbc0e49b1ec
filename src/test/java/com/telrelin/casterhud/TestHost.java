package com.telrelin.casterhud;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoader;

/**
 * Plays the host for the tests as a single-player game does: one process runs the server and the
 * client, the mod is loaded once per test class (each class has its own JVM), and events go to the
 * mod's subscribers.
 */
public final class TestHost {
    private static boolean loaded;

    private TestHost() {
    }

    /** Deletes the config folder, so the mod starts from no config at all. */
    public static void clearConfigFolder() throws IOException {
        Path folder = Path.of("config").toAbsolutePath();
        if (Files.exists(folder)) {
            try (Stream<Path> walk = Files.walk(folder)) {
                // Children sort after their parent, so reverse order deletes files before their
                // folder; Files.delete throws on a non-empty directory.
                for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(path);
                }
            }
        }
    }

    /** The default config with the given key/value pairs changed. */
    public static Properties config(String... keyValues) {
        Properties properties = CasterHudConfig.Snapshot.defaults().toProperties();
        // Arguments come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key. A later pair for the same key wins.
        for (int i = 0; i < keyValues.length; i += 2) {
            properties.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return properties;
    }

    /** Saves the default config with these changes; OBS is off unless a test turns it on. */
    public static void useConfig(String... keyValues) throws IOException {
        String[] all = new String[keyValues.length + 2];
        // obsEnabled goes first, so a test that passes obsEnabled itself overrides it, since
        // config applies the pairs in order.
        all[0] = "obsEnabled";
        all[1] = "false";
        System.arraycopy(keyValues, 0, all, 2, keyValues.length);
        CasterHudConfig.save(config(all));
    }

    /** Loads the mod once, as the client of a single-player game. */
    public static void loadMod() {
        // The flag is static, so the mod loads once per JVM, that is once per test class.
        if (!loaded) {
            ModLoader.load(Dist.CLIENT);
            loaded = true;
        }
    }

    /**
     * Starts a server with the players given as team:name, registers the commands and posts
     * ServerStartedEvent. The match state is reset first, since it lives in statics.
     */
    public static MinecraftServer startServer(String... teamPlayers) {
        loadMod();
        com.telrelin.casterhud.server.CasterHudMatchController.resetRound();
        MinecraftServer server = new MinecraftServer();
        for (String teamPlayer : teamPlayers) {
            // Each entry must be team:name; without a colon parts[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] parts = teamPlayer.split(":");
            PlayerTeam team = server.m_129896_().m_83489_(parts[0]);
            // The first player of a team creates it; later players join the same team.
            if (team == null) {
                team = server.m_129896_().addPlayerTeam(parts[0]);
            }
            ServerPlayer player = server.addPlayer(parts[1]);
            server.m_129896_().addPlayerToTeam(player.m_6302_(), team);
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    public static void stopServer(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Each tick posts START then END, so handlers that act on one phase run once per tick.
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        }
    }

    /** Runs a console command at permission level 4. */
    public static int console(MinecraftServer server, String command) {
        return server.m_129892_().m_230957_(server.m_129893_(), command);
    }

    /** Runs a command as the player, at the player's own permission level. */
    public static int asPlayer(ServerPlayer player, String command) {
        return player.f_8924_.m_129892_().m_230957_(player.createCommandSourceStack(), command);
    }

    public static ServerPlayer player(MinecraftServer server, String name) {
        return server.m_6846_().m_11255_(name);
    }

    public static Objective addObjective(MinecraftServer server, String name, String criteria) {
        return server.m_129896_().m_83436_(name, new ObjectiveCriteria(criteria), Component.m_237113_(name), ObjectiveCriteria.RenderType.INTEGER);
    }

    public static int score(MinecraftServer server, String objective, String holder) {
        Scoreboard scoreboard = server.m_129896_();
        Objective found = scoreboard.m_83477_(objective);
        // A missing objective and a holder with no score both give 0.
        return found == null || !scoreboard.m_83461_(holder, found) ? 0 : scoreboard.m_83471_(holder, found).m_83400_();
    }

    public static void setScore(MinecraftServer server, String objective, String holder, int value) {
        Scoreboard scoreboard = server.m_129896_();
        // Unlike score, this does not check that the objective exists; create it with addObjective
        // first.
        scoreboard.m_83471_(holder, scoreboard.m_83477_(objective)).m_83402_(value);
    }

    /** Kills the entity as the game does, through the stand-in server; the killer gets the credit. */
    public static void kill(MinecraftServer server, LivingEntity victim, LivingEntity killer) {
        server.kill(victim, killer);
    }

    /** Returns true when the attack was canceled. */
    public static boolean attack(LivingEntity victim, LivingEntity attacker) {
        // post returns true when a cancelable event was canceled.
        return MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(victim, new DamageSource(attacker)));
    }

    /** The titles the player received, in order. */
    public static List<String> titles(ServerPlayer player) {
        List<String> titles = new ArrayList<>();
        // received() holds both packets and chat Components; titles and messages each filter it by
        // type.
        for (Object received : player.received()) {
            if (received instanceof ClientboundSetTitleTextPacket title) {
                titles.add(title.text().getString());
            }
        }
        return titles;
    }

    /** The chat messages the player received, in order. */
    public static List<String> messages(ServerPlayer player) {
        List<String> messages = new ArrayList<>();
        for (Object received : player.received()) {
            if (received instanceof Component component) {
                messages.add(component.getString());
            }
        }
        return messages;
    }

    public static int freePort() throws IOException {
        // Port 0 lets the system pick a free port; it is released when the socket closes, so it is
        // only known to be free at that moment.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
