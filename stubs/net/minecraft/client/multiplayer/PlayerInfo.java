// Stand-in for the host (Minecraft), written for DoggieCasterHud: a tab-list entry; every player wears the default skin.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    public ResourceLocation m_105337_() {
        // Steve always, whatever the UUID.
        return new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    }
}
