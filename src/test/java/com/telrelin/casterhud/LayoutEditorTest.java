package com.telrelin.casterhud;

import static com.telrelin.casterhud.ScreenDriver.click;
import static com.telrelin.casterhud.ScreenDriver.minecraft;
import static com.telrelin.casterhud.ScreenDriver.openWithKey;
import static com.telrelin.casterhud.ScreenDriver.screen;
import static com.telrelin.casterhud.ScreenDriver.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrelin.casterhud.client.CasterHudConfigScreen;
import com.telrelin.casterhud.client.CasterHudLayoutEditorScreen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J12: the layout editor moves the panels, saves them, and the HUD then draws them there. */
class LayoutEditorTest {
    private static MinecraftServer server;

    @BeforeAll
    static void join() throws Exception {
        TestHost.clearConfigFolder();
        TestHost.useConfig("language", "en_us");
        server = TestHost.startServer("red:Alice", "blue:Carol");
        minecraft().m_91268_().setGuiSize(1280, 720, 2.0);
        minecraft().joinServer(TestHost.player(server, "Alice"));
    }

    private static void key(int keyCode) {
        screen().m_7933_(keyCode, 0, 0);
    }

    /** The top-left corner of the red team panel as the HUD draws it: its accent strip. */
    private static int[] hudRedPanel() {
        // Closing the screen lets the HUD draw alone, and ten ticks give it fresh match data.
        minecraft().m_91152_(null);
        TestHost.tick(server, 10);
        GuiGraphics frame = minecraft().renderGui(0, 0);
        for (GuiGraphics.Fill fill : frame.fills()) {
            // The strip is found by its color, which is the default red team color.
            if (fill.color() == 0xFFE5484D) {
                return new int[] {fill.x1(), fill.y1()};
            }
        }
        throw new AssertionError("No red panel drawn");
    }

    @Test
    void draggedAndNudgedPanelIsSavedWhereItWasLeft() {
        openWithKey();
        click("Layout");
        click("Open Visual Layout Editor");
        Screen editor = screen();
        assertInstanceOf(CasterHudLayoutEditorScreen.class, editor);
        assertTrue(texts().contains("Top Scoreboard"));

        // The red panel starts at (12, 76); grab it 8 px in and drag it low on the screen.
        editor.m_6375_(20, 100, 0);
        editor.m_7979_(20, 580, 0, 0, 480);
        editor.m_6348_(20, 580, 0);
        // Worked numbers: x is 12 − 1 (Left) + 10 (Shift+Right) = 21, and y is 76 + 480 = 556,
        // which Down makes 557.
        key(GLFW.GLFW_KEY_LEFT);
        Screen.setShiftDown(true);
        key(GLFW.GLFW_KEY_RIGHT);
        Screen.setShiftDown(false);
        key(GLFW.GLFW_KEY_DOWN);
        // The saved redY is not the screen y: a panel drawn at y 557 is stored as −61.
        key(GLFW.GLFW_KEY_S);
        assertEquals(21, CasterHudConfig.get().redX());
        assertEquals(-61, CasterHudConfig.get().redY());

        // R drops unsaved moves.
        key(GLFW.GLFW_KEY_UP);
        key(GLFW.GLFW_KEY_R);
        ScreenDriver.render();
        key(GLFW.GLFW_KEY_S);
        assertEquals(-61, CasterHudConfig.get().redY());

        click("Back");
        assertInstanceOf(CasterHudConfigScreen.class, screen());
        assertTrue(texts().contains("HUD scale"));
        int[] corner = hudRedPanel();
        // The HUD draws the strip where the editor left it, at (21, 557).
        assertEquals(List.of(21, 557), List.of(corner[0], corner[1]));

        // Reopened, the editor shows the panel where it was left: Save & Back keeps it there.
        openWithKey();
        click("Layout");
        click("Open Visual Layout Editor");
        ScreenDriver.render();
        // Saving right after reopening leaves −61, so the editor loaded the saved place and not
        // the start position.
        click("Save & Back");
        assertEquals(-61, CasterHudConfig.get().redY());
        assertInstanceOf(CasterHudConfigScreen.class, screen());
    }
}
