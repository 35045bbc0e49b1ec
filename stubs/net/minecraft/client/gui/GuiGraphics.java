// Stand-in for the host (Minecraft), written for DoggieCasterHud: nothing is rasterised; each text and filled rectangle is recorded at its screen position.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Vector3f;

public class GuiGraphics {
    private final int width;
    private final int height;
    private final PoseStack pose = new PoseStack();
    private final List<Text> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int m_280182_() {
        return this.width;
    }

    public int m_280206_() {
        return this.height;
    }

    public PoseStack m_280168_() {
        return this.pose;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        Vector3f from = toScreen(Math.min(x1, x2), Math.min(y1, y2));
        Vector3f to = toScreen(Math.max(x1, x2), Math.max(y1, y2));
        this.fills.add(new Fill(Math.round(from.x), Math.round(from.y), Math.round(to.x), Math.round(to.y), argb));
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector3f at = toScreen(x, y);
        this.texts.add(new Text(text, Math.round(at.x), Math.round(at.y), color));
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.text(), x, y, color, shadow);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    /**
     * Draws and records nothing in this stub, unlike Minecraft, where this call blits the given
     * texture region into the rectangle.
     */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int regionWidth,
            int regionHeight, int textureWidth, int textureHeight) {
    }

    /**
     * Clips nothing here, unlike Minecraft, which limits later drawing to this rectangle until the
     * scissor is disabled.
     */
    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    public void m_280618_() {
    }

    /** Host side: every text drawn, in order. */
    public List<Text> texts() {
        return this.texts;
    }

    /** Host side: every filled rectangle drawn, in order. */
    public List<Fill> fills() {
        return this.fills;
    }

    private Vector3f toScreen(int x, int y) {
        return this.pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0.0F));
    }

    public record Text(String text, int x, int y, int color) {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }
}
