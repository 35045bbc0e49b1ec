// Stand-in for the host (Minecraft), written for DoggieCasterHud: a multi-line text box; Enter starts a new line, the length is capped by the character limit.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    private final Font font;
    private final Component placeholder;
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE;

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    public void m_240159_(String value) {
        this.value = value.length() > this.characterLimit ? value.substring(0, this.characterLimit) : value;
    }

    public String m_239249_() {
        return this.value;
    }

    public void m_239313_(int characterLimit) {
        this.characterLimit = characterLimit;
        m_240159_(this.value);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!this.f_93624_ || !m_93696_()) {
            return false;
        }
        if (codePoint >= ' ' && codePoint != 127) {
            m_240159_(this.value + codePoint);
        }
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!this.f_93624_ || !m_93696_()) {
            return false;
        }
        if (keyCode == 257) {
            m_240159_(this.value + "\n");
            return true;
        }
        if (keyCode == 259 && !this.value.isEmpty()) {
            this.value = this.value.substring(0, this.value.length() - 1);
            return true;
        }
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!this.f_93624_) {
            return;
        }
        // Shows the placeholder whenever the value is empty, focused or not, and does not wrap
        // lines; Minecraft shows it only while unfocused and wraps text to the box's width.
        String shown = this.value.isEmpty() ? this.placeholder.getString() : this.value;
        int lineY = m_252907_() + 4;
        for (String line : shown.split("\n", -1)) {
            graphics.m_280056_(this.font, line, m_252754_() + 4, lineY, 0xFFE0E0E0, false);
            lineY += 9;
        }
    }
}
