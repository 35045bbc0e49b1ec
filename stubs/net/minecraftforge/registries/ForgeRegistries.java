// Stand-in for the host (Forge), written for DoggieCasterHud: the entity type registry, keyed by each type's id.
package net.minecraftforge.registries;

import net.minecraft.world.entity.EntityType;

public final class ForgeRegistries {
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = EntityType::id;

    private ForgeRegistries() {
    }
}
