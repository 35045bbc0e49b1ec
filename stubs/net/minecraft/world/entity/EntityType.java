// Stand-in for the host (Minecraft), written for DoggieCasterHud: an entity type named by its registry id.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;

public class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = new EntityType<>(new ResourceLocation("minecraft", "player"));

    private final ResourceLocation id;

    public EntityType(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation id() {
        return this.id;
    }
}
