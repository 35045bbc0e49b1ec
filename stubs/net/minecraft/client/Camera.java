// Stand-in for the host (Minecraft), written for DoggieCasterHud: where the world is viewed from.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.f_82478_;

    public Vec3 m_90583_() {
        return this.position;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
