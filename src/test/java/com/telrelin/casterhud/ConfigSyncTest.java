/*
 * Checks that a client can push its config to the server and pull it back over the network
 * channel, but only with permission level 2. One server with Alice (red) and Carol (blue) is
 * started once for the class, and Alice's client joins it. Both tests share that server and
 * config, so the permission level each test sets first decides whether its requests pass. The push
 * test changes only red keys, so the refusal test's check on the blue name does not depend on
 * which test runs first.
 */
package com.telrelin.casterhud;

import static com.telrelin.casterhud.ScreenDriver.clientMessages;
import static com.telrelin.casterhud.ScreenDriver.minecraft;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J8: Push Server and Pull Server over the channel, for level 2 and refused below it. */
class ConfigSyncTest {
    private static MinecraftServer server;
    private static ServerPlayer alice;

    @BeforeAll
    static void join() throws Exception {
        TestHost.clearConfigFolder();
        TestHost.useConfig();
        // Each argument is team:player, and Alice is the player whose client joins.
        server = TestHost.startServer("red:Alice", "blue:Carol");
        alice = TestHost.player(server, "Alice");
        minecraft().joinServer(alice);
    }

    @AfterAll
    static void stop() {
        TestHost.stopServer(server);
    }

    @Test
    void pushSavesServerKeysAndRestartsTheOverlayAndPullBringsThemBack() throws Exception {
        // Level 2 is enough for both requests; the refusal test uses 1 to show that anything lower
        // fails.
        alice.setPermissionLevel(2);
        // The push turns the overlay on at this free port, and the GET at the end proves the
        // overlay was restarted with the pushed settings.
        int port = TestHost.freePort();
        // Starting from the client's current properties means every key not overridden here is
        // pushed with its present value.
        Properties pushed = CasterHudConfig.get().toProperties();
        pushed.setProperty("obsEnabled", "true");
        pushed.setProperty("obsPort", Integer.toString(port));
        pushed.setProperty("redDisplayName", "Crimson");
        // redX is a client layout key, and ServerConfigSyncPacket drops it (the wire test in
        // HudSyncTest shows this), so the config still reads 12 after the push.
        pushed.setProperty("redX", "99");
        CasterHudNetwork.sendConfigToServer(pushed);

        assertTrue(TestHost.messages(alice).contains("DoggieCasterHud: server config synced."));
        assertEquals("Crimson", CasterHudConfig.get().redDisplayName());
        assertEquals(12, CasterHudConfig.get().redX());
        assertEquals(200, ObsOverlayTest.get(port, "/state.json").statusCode());

        // The pull brings back the value the server saved, so the display name still reads Crimson
        // after the download.
        CasterHudNetwork.requestConfigFromServer();
        assertTrue(TestHost.messages(alice).contains("DoggieCasterHud: server config sent to your client."));
        assertTrue(clientMessages().contains("DoggieCasterHud: server config downloaded."));
        assertEquals("Crimson", CasterHudConfig.get().redDisplayName());
    }

    @Test
    void belowLevelTwoPushAndPullAreRefused() {
        // Level 1 is refused for both directions, each with its own chat message, and the pushed
        // blue name never takes effect.
        alice.setPermissionLevel(1);
        Properties pushed = CasterHudConfig.get().toProperties();
        pushed.setProperty("blueDisplayName", "Azure");
        CasterHudNetwork.sendConfigToServer(pushed);
        CasterHudNetwork.requestConfigFromServer();

        assertTrue(TestHost.messages(alice).contains("DoggieCasterHud: no permission to sync server config."));
        assertTrue(TestHost.messages(alice).contains("DoggieCasterHud: no permission to download server config."));
        assertEquals("blue", CasterHudConfig.get().blueDisplayName());
    }
}
