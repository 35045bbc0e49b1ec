// Stand-in for the host (Minecraft), written for DoggieCasterHud: a named sound.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
}
