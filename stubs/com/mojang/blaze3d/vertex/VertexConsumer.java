// Stand-in for Blaze3D's VertexConsumer: keeps each vertex of one render type's batch as x, y, z, r, g, b, a, u, v.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class VertexConsumer {
    public final RenderType type;
    public final List<float[]> vertices = new ArrayList<>();
    private float[] vertex = new float[9];

    public VertexConsumer(RenderType type) {
        this.type = type;
    }

    public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector3f position = pose.transformPosition(x, y, z, new Vector3f());
        vertex[0] = position.x;
        vertex[1] = position.y;
        vertex[2] = position.z;
        return this;
    }

    public VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        vertex[3] = red;
        vertex[4] = green;
        vertex[5] = blue;
        vertex[6] = alpha;
        return this;
    }

    public VertexConsumer m_7421_(float u, float v) {
        vertex[7] = u;
        vertex[8] = v;
        return this;
    }

    /**
     * Overlay, light and normal are ignored in this stub, while Minecraft's entity buffers store
     * them.
     */
    public VertexConsumer m_86008_(int overlay) {
        return this;
    }

    public VertexConsumer m_85969_(int light) {
        return this;
    }

    public VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
        return this;
    }

    public void m_5752_() {
        vertices.add(vertex);
        vertex = new float[9];
    }
}
