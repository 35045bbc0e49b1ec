// Stand-in for the host (Minecraft), written for DoggieCasterHud: the camera's orientation, facing straight ahead.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public Quaternionf m_253208_() {
        // Identity, whatever the camera.
        return new Quaternionf();
    }
}
