// Stand-in for the host (Minecraft), written for DoggieCasterHud: the cause of damage, naming the responsible entity.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity entity;

    public DamageSource(Entity entity) {
        this.entity = entity;
    }

    public Entity m_7639_() {
        return this.entity;
    }
}
