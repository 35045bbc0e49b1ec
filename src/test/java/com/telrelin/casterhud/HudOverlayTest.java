/*
 * Checks the HUD drawn on Alice's screen and the teammate markers drawn in the world. Alice and
 * Bob are on red and Carol on blue. Setup places Bob 10 blocks and Carol 5 blocks along x and
 * fixes the GUI at 1280x720, scale 2. Tests run in method-name order, so the hint test runs before
 * any server tick has sent state. The marker test then ticks on the same server.
 */
package com.telrelin.casterhud;

import static com.telrelin.casterhud.ScreenDriver.minecraft;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** J9 and J10: the HUD after the hotbar overlay, and teammate markers in the world. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class HudOverlayTest {
    private static MinecraftServer server;

    @BeforeAll
    static void join() throws Exception {
        TestHost.clearConfigFolder();
        TestHost.useConfig("language", "en_us");
        server = TestHost.startServer("red:Alice", "red:Bob", "blue:Carol");
        // Bob 10 blocks out is what yields the "10m" label in the marker test.
        TestHost.player(server, "Bob").setPos(10.0, 64.0, 0.0);
        TestHost.player(server, "Carol").setPos(5.0, 64.0, 0.0);
        minecraft().m_91268_().setGuiSize(1280, 720, 2.0);
        minecraft().joinServer(TestHost.player(server, "Alice"));
    }

    /**
     * Renders one GUI frame and keeps only the strings drawn, in draw order.
     */
    private static List<String> hud() {
        return minecraft().renderGui(0, 0).texts().stream().map(GuiGraphics.Text::text).toList();
    }

    @Test
    void hudShowsTheHintUntilDataArrivesThenTheMatchOnce() {
        // Before any tick, no match state has reached the client, so the waiting hint is the only
        // text.
        assertEquals(List.of("Waiting for DoggieCasterHud server data..."), hud());

        // Ten ticks is one send interval: HudSyncTest shows the first packet arriving on tick 10.
        TestHost.tick(server, 10);
        List<String> texts = hud();
        assertTrue(texts.containsAll(List.of("red", "blue", "Rounds To Win", "15", "Win: eliminate the enemy team", "--:--",
                "This round Alive: 2", "Carol", "?", "20")), texts::toString);
        // Posted for every overlay, the HUD draws only after the hotbar: once a frame.
        assertEquals(1, texts.stream().filter("Bob"::equals).count());

        // With f_91066_.f_92062_ set, the HUD draws nothing. The flag is cleared again so later
        // frames draw.
        minecraft().f_91066_.f_92062_ = true;
        assertEquals(List.of(), hud());
        minecraft().f_91066_.f_92062_ = false;
    }

    @Test
    void markersShowVisibleTeammatesOnly() {
        TestHost.tick(server, 10);
        // The camera sits 1.6 above Bob's height at the origin, so Bob, 10 blocks away, is
        // labelled 10m. Carol is not a teammate and gets no marker.
        Camera camera = new Camera();
        camera.setPosition(new Vec3(0.0, 65.6, 0.0));
        minecraft().f_91062_.drawnInWorld().clear();
        minecraft().renderLevel(camera);
        List<String> drawn = minecraft().f_91062_.drawnInWorld().stream().map(GuiGraphics.Text::text).toList();
        assertEquals(List.of("Bob", "10m"), drawn);
        assertTrue(minecraft().m_91269_().m_110104_().drawnVertices() > 0);

        minecraft().f_91062_.drawnInWorld().clear();
        // At 400 blocks Bob drops out of the markers once the next state arrives. He is moved back
        // afterwards so the server matches the setup again.
        TestHost.player(server, "Bob").setPos(400.0, 64.0, 0.0);
        TestHost.tick(server, 10);
        minecraft().renderLevel(camera);
        assertFalse(minecraft().f_91062_.drawnInWorld().stream().anyMatch(text -> text.text().equals("Bob")));
        TestHost.player(server, "Bob").setPos(10.0, 64.0, 0.0);
    }
}
