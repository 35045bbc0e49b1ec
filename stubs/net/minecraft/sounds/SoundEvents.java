// Stand-in for the host (Minecraft), written for DoggieCasterHud: the one sound the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11928_ = new SoundEvent(new ResourceLocation("minecraft", "entity.firework_rocket.blast"));

    private SoundEvents() {
    }
}
