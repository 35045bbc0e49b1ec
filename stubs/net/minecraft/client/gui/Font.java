// Stand-in for the host (Minecraft), written for DoggieCasterHud: fixed-width text metrics (6 px a character); text drawn in the world is recorded.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Font {
    private static final int CHAR_WIDTH = 6;

    private final List<GuiGraphics.Text> drawnInWorld = new ArrayList<>();

    public int m_92895_(String text) {
        // Every code point counts as 6 px here, while the game's font measures each glyph, so
        // widths differ from the game's.
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public String m_92834_(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return text.codePointCount(0, text.length()) <= chars ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Wraps at the last space that fits, or between characters where a line has none. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String rest = text.getString();
        while (!rest.isEmpty()) {
            String line = m_92834_(rest, maxWidth);
            if (line.isEmpty()) {
                line = rest.substring(0, rest.offsetByCodePoints(0, 1));
            } else if (line.length() < rest.length() && line.lastIndexOf(' ') > 0) {
                line = line.substring(0, line.lastIndexOf(' '));
            }
            String finished = line;
            lines.add(() -> finished);
            rest = rest.substring(line.length()).stripLeading();
        }
        return lines;
    }

    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffer,
            DisplayMode mode, int backgroundColor, int packedLight) {
        Vector3f at = matrix.transformPosition(new Vector3f(x, y, 0.0F));
        this.drawnInWorld.add(new GuiGraphics.Text(text, Math.round(at.x), Math.round(at.y), color));
        return Math.round(x) + m_92895_(text);
    }

    /** Host side: the text drawn into the world so far. */
    public List<GuiGraphics.Text> drawnInWorld() {
        return this.drawnInWorld;
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH
    }
}
