/*
 * Checks the match state the server builds for each viewer and sends every 10 ticks. Enemy health
 * and position are hidden or shown depending on who is watching. The tests also cover where the
 * top bar's round score comes from and that both packet types survive encode and decode unchanged.
 * Each test starts its own server with its own config, and the @AfterEach stops it. The config
 * folder is cleared once before all tests.
 */
package com.telrelin.casterhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrelin.casterhud.client.ClientMatchCache;
import com.telrelin.casterhud.network.MatchStatePacket;
import com.telrelin.casterhud.network.ServerConfigSyncPacket;
import com.telrelin.casterhud.server.MatchStateBuilder;

import java.util.List;
import java.util.Properties;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J6: every 10 ticks each player gets the match state built for them, over the channel. */
class HudSyncTest {
    private MinecraftServer server;

    @BeforeAll
    static void clean() throws Exception {
        TestHost.clearConfigFolder();
    }

    @AfterEach
    void stop() {
        TestHost.stopServer(this.server);
    }

    /**
     * Counts only MatchStatePacket entries among everything sent to the player.
     */
    private static long statePackets(ServerPlayer player) {
        return player.received().stream().filter(MatchStatePacket.class::isInstance).count();
    }

    @Test
    void everyTenTicksEachViewerGetsTheirOwnState() throws Exception {
        TestHost.useConfig("language", "en_us");
        this.server = TestHost.startServer("red:Alice", "red:Bob", "blue:Carol");
        ServerPlayer carol = TestHost.player(this.server, "Carol");
        carol.setPos(3.14, 70.0, -2.0);
        Minecraft.m_91087_().joinServer(TestHost.player(this.server, "Alice"));

        // After nine ticks nothing has been sent. The tenth tick delivers the first state to both
        // Alice's client cache and Carol.
        TestHost.tick(this.server, 9);
        assertFalse(ClientMatchCache.fresh());
        assertEquals(0, statePackets(carol));
        TestHost.tick(this.server, 1);
        assertTrue(ClientMatchCache.fresh());
        assertEquals(1, statePackets(carol));

        // Alice's own state shows teammate Bob's health, but enemy Carol comes with hpVisible
        // false, x 0.0 and an empty dimension instead of her real values.
        MatchStatePacket mine = ClientMatchCache.latest();
        assertEquals(List.of("Alice", "Bob"), mine.red().stream().map(MatchStatePacket.PlayerView::name).toList());
        assertTrue(mine.red().get(1).hpVisible());
        MatchStatePacket.PlayerView hiddenCarol = mine.blue().get(0);
        assertFalse(hiddenCarol.hpVisible());
        assertEquals(0.0, hiddenCarol.x());
        assertEquals("", hiddenCarol.dimension());
        assertEquals("Elimination", mine.matchModeLabel());

        // Carol's last packet shows her own position rounded to one decimal, 3.14 to 3.1, with her
        // real dimension, while Alice, now the enemy, shows no health.
        MatchStatePacket carols = (MatchStatePacket) carol.received().get(carol.received().size() - 1);
        assertEquals(3.1, carols.blue().get(0).x());
        assertEquals("minecraft:overworld", carols.blue().get(0).dimension());
        assertFalse(carols.red().get(0).hpVisible());
        // Ten more ticks bring exactly one more packet, so the count becomes 2.
        TestHost.tick(this.server, 10);
        assertEquals(2, statePackets(carol));
    }

    @Test
    void observersSeeEveryoneAndOthersOnlyAliveOrDead() throws Exception {
        TestHost.useConfig("observerTeam", "Casters");
        // observerTeam is "Casters" while Eve's team is "casters", and Olga's team 观察者 is not
        // configured, yet both are expected to get the observer view. Gus on green is neither.
        this.server = TestHost.startServer("red:Alice", "blue:Carol", "casters:Eve", "观察者:Olga", "green:Gus");
        // Carol's value is set to 7 and Alice's to 0 through m_21153_, so observers can read 7
        // exactly while the outsider sees only 20 or 0.
        TestHost.player(this.server, "Carol").m_21153_(7.0F);
        TestHost.player(this.server, "Alice").m_21153_(0.0F);

        for (String observer : List.of("Eve", "Olga")) {
            MatchStatePacket state = MatchStateBuilder.forViewer(this.server, TestHost.player(this.server, observer));
            assertTrue(state.observerView());
            assertEquals(7, state.blue().get(0).hp());
            assertTrue(state.red().get(0).tacticalVisible());
        }
        MatchStatePacket outsider = MatchStateBuilder.forViewer(this.server, TestHost.player(this.server, "Gus"));
        assertFalse(outsider.observerView());
        // Hidden health only tells alive (20) from dead (0).
        assertEquals(20, outsider.blue().get(0).hp());
        assertEquals(0, outsider.red().get(0).hp());
        assertFalse(outsider.red().get(0).alive());
        // A team member who is offline is listed without identity.
        this.server.m_129896_().addPlayerToTeam("Zed", this.server.m_129896_().m_83489_("blue"));
        MatchStatePacket.PlayerView zed = MatchStateBuilder.forViewer(this.server, TestHost.player(this.server, "Eve")).blue().get(1);
        assertEquals("Zed", zed.name());
        assertFalse(zed.online());
        assertEquals(new UUID(0L, 0L), zed.uuid());
    }

    @Test
    void eliminationTopBarShowsThePoolOnlyWhenAskedTo() throws Exception {
        // With the top bar on, add_team red 7 becomes red's round score and the label is the
        // configured "Pool".
        TestHost.useConfig("scorePoolEnabled", "true", "scorePoolTopBar", "true", "scorePoolLabel", "Pool");
        this.server = TestHost.startServer("red:Alice", "red:Bob", "blue:Carol");
        TestHost.console(this.server, "doggiecasterhud scorepool add_team red 7");
        MatchStatePacket pooled = MatchStateBuilder.forViewer(this.server, TestHost.player(this.server, "Carol"));
        assertEquals(7, pooled.redRoundScore());
        assertEquals("Pool", pooled.roundScoreLabel());

        // The config is rewritten while the server still runs, and the next build uses it. With
        // the top bar off, the round score counts living players: red has Alice and Bob (2) and
        // blue has Carol (1). The label 存活 comes back because this config sets no language.
        TestHost.useConfig("scorePoolEnabled", "true", "scorePoolTopBar", "false", "scorePoolLabel", "Pool");
        MatchStatePacket alive = MatchStateBuilder.forViewer(this.server, TestHost.player(this.server, "Carol"));
        assertEquals(2, alive.redRoundScore());
        assertEquals(1, alive.blueRoundScore());
        assertEquals("存活", alive.roundScoreLabel());
    }

    @Test
    void packetsSurviveTheWireAndConfigSyncKeepsOnlyServerKeys() {
        // Edge values for the view: a non-Latin name, 300 health, a z of 1.0E9, and list entries
        // that contain colons.
        MatchStatePacket.PlayerView view = new MatchStatePacket.PlayerView(UUID.randomUUID(), "名字", "red", 300, true, false, true, false,
                -12.5, 64.0, 1.0E9, "minecraft:the_nether", List.of("击杀:3", "a:b:c"));
        // Negative and large ints, an empty string, embedded quotes, full-alpha colours and a
        // duplicated view. Equality after decode, with no bytes left over, shows that decode reads
        // exactly what encode wrote.
        MatchStatePacket packet = new MatchStatePacket(-1, 200000, 3, 4, 5, 6, "胜利条件", "mode", "label", "main", "7", "time", "", false, "paused", "gray",
                "Red \"A\"", "", 0xCC080D14, 0x00000001, true, true, "zh_cn", List.of(view), List.of(view, view));
        FriendlyByteBuf buf = new FriendlyByteBuf();
        MatchStatePacket.encode(packet, buf);
        assertEquals(packet, MatchStatePacket.decode(buf));
        assertEquals(0, buf.readableBytes());

        // Four keys go in, but only redTeam and roundStartCommands come out. The layout key redX
        // and the unknown key are dropped, and the semicolon inside a value survives.
        Properties properties = new Properties();
        properties.setProperty("redTeam", "crimson");
        properties.setProperty("roundStartCommands", "say a; say b");
        properties.setProperty("redX", "40");
        properties.setProperty("secret", "x");
        FriendlyByteBuf configBuf = new FriendlyByteBuf();
        ServerConfigSyncPacket.encode(new ServerConfigSyncPacket(properties), configBuf);
        Properties received = ServerConfigSyncPacket.decode(configBuf).properties();
        assertEquals(2, received.size());
        assertEquals("crimson", received.getProperty("redTeam"));
        assertEquals("say a; say b", received.getProperty("roundStartCommands"));
        assertEquals(0, configBuf.readableBytes());
    }
}
