package com.telrelin.casterhud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** Drives the open screen as a player would: finds what is drawn, scrolls to it, clicks and types. */
public final class ScreenDriver {
    private ScreenDriver() {
    }

    public static Minecraft minecraft() {
        return Minecraft.m_91087_();
    }

    public static Screen screen() {
        return minecraft().f_91080_;
    }

    /** Closes any screen, presses I and lets a client tick consume it. */
    public static Screen openWithKey() {
        minecraft().m_91152_(null);
        minecraft().pressKey(GLFW.GLFW_KEY_I);
        // The key press takes effect only when a client tick handles it.
        minecraft().tick();
        return screen();
    }

    public static GuiGraphics render() {
        GuiGraphics graphics = new GuiGraphics(screen().f_96543_, screen().f_96544_);
        // The mouse sits far off screen so no widget is drawn hovered.
        screen().m_88315_(graphics, -1000, -1000, 0.0F);
        return graphics;
    }

    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        render().texts().forEach(text -> texts.add(text.text()));
        return texts;
    }

    /** The last place the text is drawn, scrolling down from the top until it shows. */
    public static GuiGraphics.Text scrollTo(String text) {
        // A large upward scroll first returns to the top. The loop then steps down one notch per
        // try, for up to 200 tries.
        screen().m_6050_(0, 0, 1000);
        for (int i = 0; i < 200; i++) {
            GuiGraphics.Text found = null;
            // When the text is drawn more than once, the last match wins.
            for (GuiGraphics.Text drawn : render().texts()) {
                if (drawn.text().equals(text)) {
                    found = drawn;
                }
            }
            if (found != null) {
                return found;
            }
            screen().m_6050_(0, 0, -1);
        }
        throw new AssertionError("Not on screen: " + text + " in " + texts());
    }

    public static void clickAt(double x, double y) {
        screen().m_6375_(x, y, 0);
        screen().m_6348_(x, y, 0);
    }

    /** Clicks the button whose label is drawn as given. */
    public static void click(String label) {
        GuiGraphics.Text text = scrollTo(label);
        // One pixel inside the label's corner lands on its button.
        clickAt(text.x() + 1, text.y() + 1);
    }

    /** Clicks the On/Off switch 180 px right of the toggle's label. */
    public static void toggle(String label) {
        GuiGraphics.Text text = scrollTo(label);
        clickAt(text.x() + 185, text.y() - 4);
    }

    /** The text boxes made with this label, in the order they were added. */
    public static List<AbstractWidget> boxes(String label) {
        List<AbstractWidget> boxes = new ArrayList<>();
        for (AbstractWidget widget : screen().children()) {
            if (widget.getMessage().getString().equals(label)) {
                boxes.add(widget);
            }
        }
        return boxes;
    }

    /** Scrolls the box into view, clicks it, clears it and types the value. */
    public static void type(AbstractWidget box, String value) {
        screen().m_6050_(0, 0, 1000);
        // The search is capped at 200 steps. A box that never shows is still clicked at its last
        // place.
        for (int i = 0; i < 200 && !box.f_93624_; i++) {
            screen().m_6050_(0, 0, -1);
            render();
        }
        clickAt(box.m_252754_() + 2, box.m_252907_() + 2);
        // This clears at most 200 characters, so a longer value would not be fully removed.
        for (int i = 0; i < 200; i++) {
            screen().m_7933_(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        }
        for (char c : value.toCharArray()) {
            // Each character goes in as a typed char, as if from the keyboard.
            screen().m_5534_(c, 0);
        }
    }

    public static void type(String label, String value) {
        // When several boxes share one label, this types into the first.
        type(boxes(label).get(0), value);
    }

    public static List<String> clientMessages() {
        List<String> messages = new ArrayList<>();
        for (Component message : minecraft().f_91074_.messages()) {
            messages.add(message.getString());
        }
        return messages;
    }
}
