// Stand-in for the host (Minecraft), written for DoggieCasterHud: names the kind of geometry a buffer receives.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    /**
     * Each factory here builds a new object per call, where Minecraft reuses shared render types.
     */
    public static RenderType m_285907_() {
        return new RenderType("gui");
    }

    public static RenderType m_269508_() {
        return new RenderType("text_background_see_through");
    }

    public static RenderType m_110500_(ResourceLocation texture) {
        return new RenderType("text_see_through[" + texture + "]");
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("entity_translucent[" + texture + "]");
    }

    @Override
    public String toString() {
        return this.name;
    }
}
