/*
 * Checks mod start-up. After the config folder is cleared, loadMod writes a default properties
 * file with the expected port, mode and red colour. A match-state packet sent to Alice's
 * connection on a plain server then reaches the client cache unchanged and marks it fresh, which
 * shows the channel is registered.
 */
package com.telrelin.casterhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrelin.casterhud.client.ClientMatchCache;
import com.telrelin.casterhud.network.MatchStatePacket;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** J1: the host constructs the mod, which writes its default config and registers its channel. */
class ModStartTest {
    @Test
    void startWritesDefaultConfigAndRegistersTheChannel() throws Exception {
        TestHost.clearConfigFolder();
        TestHost.loadMod();

        // The path is relative to the working directory, under "config".
        Path file = Path.of("config", "doggiecasterhud-layout.properties");
        assertTrue(Files.exists(file));
        Properties written = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            written.load(reader);
        }
        assertEquals("3011", written.getProperty("obsPort"));
        assertEquals("ELIMINATION", written.getProperty("matchMode"));
        assertEquals("#FFE5484D", written.getProperty("redColor"));

        // A bare server is used instead of TestHost.startServer, so the only route for the packet
        // is CasterHudNetwork.sendTo.
        MinecraftServer server = new MinecraftServer();
        Minecraft.m_91087_().joinServer(server.addPlayer("Alice"));
        // Equality compares every field, so any field lost or reordered on the way fails the
        // check.
        MatchStatePacket packet = new MatchStatePacket(3, 1, 0, 0, 2, 5, "v", "m", "r", "main", "2", "t", "01:00", true, "running", "white",
                "Red", "Blue", 0xFFE5484D, 0xFF3B82F6, false, false, "en_us", List.of(), List.of());
        CasterHudNetwork.sendTo(server.m_6846_().m_11255_("Alice"), packet);
        assertEquals(packet, ClientMatchCache.latest());
        assertTrue(ClientMatchCache.fresh());
    }
}
