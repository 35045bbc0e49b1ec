// Stand-in for the host (Minecraft), written for DoggieCasterHud: buffers per render type; nothing is rasterised, vertices are counted.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType renderType);

    class BufferSource implements MultiBufferSource, VertexConsumer {
        private int pendingVertices;
        private int drawnVertices;

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            // Ignores the render type and hands back this same object, where Minecraft gives a
            // separate buffer for each render type.
            return this;
        }

        public void m_109911_() {
            this.drawnVertices += this.pendingVertices;
            this.pendingVertices = 0;
        }

        /** Host side: the vertices flushed by m_109911_ so far. */
        public int drawnVertices() {
            return this.drawnVertices;
        }

        @Override
        public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer m_86008_(int packedOverlay) {
            return this;
        }

        @Override
        public VertexConsumer m_85969_(int packedLight) {
            return this;
        }

        @Override
        public VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
            return this;
        }

        @Override
        public void m_5752_() {
            this.pendingVertices++;
        }
    }
}
