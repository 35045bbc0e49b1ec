// Stand-in for the host (Minecraft), written for DoggieCasterHud: a one-line text box; typing appends, Backspace deletes, the length is capped (32 until set).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String value) {
        this.value = value.length() > this.maxLength ? value.substring(0, this.maxLength) : value;
    }

    public String m_94155_() {
        return this.value;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        m_94144_(this.value);
    }

    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!this.f_93624_ || !m_93696_()) {
            return false;
        }
        // Appends at the end rather than at a cursor, and returns true even for a character it
        // refuses, where Minecraft returns false.
        if (codePoint >= ' ' && codePoint != 127 && this.value.length() < this.maxLength) {
            this.value += codePoint;
        }
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!this.f_93624_ || !m_93696_() || keyCode != 259) {
            return false;
        }
        if (!this.value.isEmpty()) {
            this.value = this.value.substring(0, this.value.length() - 1);
        }
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (this.f_93624_) {
            graphics.m_280056_(this.font, this.value, m_252754_() + (this.bordered ? 4 : 0), m_252907_() + (m_93694_() - 8) / 2, 0xFFE0E0E0, true);
        }
    }
}
