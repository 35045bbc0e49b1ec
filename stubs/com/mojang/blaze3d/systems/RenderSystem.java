// Stand-in for the host (Blaze3D), written for DoggieCasterHud: a renderer is not rebuilt, so render state changes nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    /**
     * Does nothing here, unlike Blaze3D, which enables GL blending.
     */
    public static void enableBlend() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }
}
