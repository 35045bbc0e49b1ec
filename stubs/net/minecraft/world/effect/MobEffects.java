// Stand-in for the host (Minecraft), written for DoggieCasterHud: the three effects the mod applies.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect f_19597_ = new MobEffect("slowness");
    public static final MobEffect f_19603_ = new MobEffect("jump_boost");
    public static final MobEffect f_19606_ = new MobEffect("resistance");

    private MobEffects() {
    }
}
