// Stand-in for the host (Blaze3D), written for DoggieCasterHud: a renderer is not rebuilt, so render state is only kept.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};

    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR.clone();
    }
}
