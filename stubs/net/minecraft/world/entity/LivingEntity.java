// Stand-in for the host (Minecraft), written for DoggieCasterHud: health and status effects.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health = 20.0F;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean m_6084_() {
        return this.health > 0.0F;
    }

    public float m_21223_() {
        return this.health;
    }

    /**
     * Fixed at 20 here, whereas in Minecraft the maximum comes from the entity's max-health
     * attribute and can change.
     */
    public float m_21233_() {
        return 20.0F;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public boolean m_21195_(MobEffect effect) {
        return this.effects.remove(effect) != null;
    }

    public boolean m_7292_(MobEffectInstance instance) {
        this.effects.put(instance.effect(), instance);
        return true;
    }

    public Map<MobEffect, MobEffectInstance> getActiveEffects() {
        return this.effects;
    }
}
