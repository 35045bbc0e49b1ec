// Stand-in for the host (Forge), written for DoggieCasterHud: some of the game's own HUD overlays, drawn in this order.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    /**
     * Forge lists many more overlays.
     */
    HOTBAR("hotbar"),
    CHAT_PANEL("chat_panel");

    private final ResourceLocation id;

    VanillaGuiOverlay(String path) {
        this.id = new ResourceLocation("minecraft", path);
    }

    public ResourceLocation id() {
        return this.id;
    }

    public NamedGuiOverlay type() {
        return new NamedGuiOverlay(this.id);
    }
}
