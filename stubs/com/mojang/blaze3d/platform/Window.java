// Stand-in for the host (Blaze3D), written for DoggieCasterHud: the game window's GUI size and scale; nothing is shown.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Fixed here; Minecraft derives these from the window's framebuffer.
     */
    private int guiScaledWidth = 960;
    private int guiScaledHeight = 540;
    private double guiScale = 2.0;

    public double m_85449_() {
        return this.guiScale;
    }

    public int getGuiScaledWidth() {
        return this.guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return this.guiScaledHeight;
    }

    /** Host side: sets the GUI size in scaled pixels and the GUI scale. */
    public void setGuiSize(int width, int height, double scale) {
        this.guiScaledWidth = width;
        this.guiScaledHeight = height;
        this.guiScale = scale;
    }
}
