// Stand-in for the host (Minecraft), written for DoggieCasterHud: a named player; chat messages go to the subclasses.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    @Override
    public String m_6302_() {
        return this.name;
    }

    public abstract void m_5661_(Component message, boolean actionBar);
}
