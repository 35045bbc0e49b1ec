// Stand-in for the host (Minecraft), written for DoggieCasterHud: a typed key around a ResourceLocation.
package net.minecraft.resources;

public class ResourceKey<T> {
    private final ResourceLocation location;

    public ResourceKey(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation m_135782_() {
        return this.location;
    }
}
