// Stand-in for the host (Forge), written for DoggieCasterHud: a registry that names its entries.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    ResourceLocation getKey(V value);
}
