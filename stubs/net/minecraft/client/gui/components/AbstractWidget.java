// Stand-in for the host (Minecraft), written for DoggieCasterHud: a widget's position, size, visibility, activity and focus.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean f_93624_ = true;
    public boolean f_93623_ = true;
    protected final Component message;
    private int x;
    private int y;
    private final int width;
    private final int height;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int m_252754_() {
        return this.x;
    }

    public int m_252907_() {
        return this.y;
    }

    public int m_5711_() {
        return this.width;
    }

    public int m_93694_() {
        return this.height;
    }

    public void m_252865_(int x) {
        this.x = x;
    }

    public void m_253211_(int y) {
        this.y = y;
    }

    public Component getMessage() {
        return this.message;
    }

    public boolean m_93696_() {
        return this.focused;
    }

    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    /** A left click lands on an active, visible widget when it is inside its rectangle. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only reports the hit in this stub; Minecraft's widget also plays the click sound and
        // runs its onClick handler when the click lands.
        return this.f_93623_ && this.f_93624_ && button == 0
                && mouseX >= this.x && mouseY >= this.y && mouseX < this.x + this.width && mouseY < this.y + this.height;
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean m_5534_(char codePoint, int modifiers) {
        return false;
    }

    public abstract void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
