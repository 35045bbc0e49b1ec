// Stand-in for the host (Minecraft), written for DoggieCasterHud: a tab-list entry; every player wears the default skin.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final UUID uuid;

    public PlayerInfo(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public ResourceLocation m_105337_() {
        return new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    }
}
