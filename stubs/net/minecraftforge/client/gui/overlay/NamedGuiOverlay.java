// Stand-in for the host (Forge), written for DoggieCasterHud: a HUD overlay named by its id.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id) {
}
