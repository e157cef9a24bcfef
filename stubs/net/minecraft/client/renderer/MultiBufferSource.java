// Stand-in for Minecraft's MultiBufferSource: vertices gathered per render type, kept as drawn batches.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        /** Every batch drawn so far, in order. */
        public final List<VertexConsumer> drawn = new ArrayList<>();
        private final Map<RenderType, VertexConsumer> building = new HashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return building.computeIfAbsent(type, VertexConsumer::new);
        }

        /**
         * Keeps the batch instead of drawing it; empty ones are dropped.
         */
        public void m_109912_(RenderType type) {
            VertexConsumer batch = building.remove(type);
            if (batch != null && !batch.vertices.isEmpty()) {
                drawn.add(batch);
            }
        }
    }
}
