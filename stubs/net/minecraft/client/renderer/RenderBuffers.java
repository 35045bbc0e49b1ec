// Stand-in for the host (Minecraft), written for DoggieCasterHud: the client's shared buffer source.
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource m_110104_() {
        return this.bufferSource;
    }
}
