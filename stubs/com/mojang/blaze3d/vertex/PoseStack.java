// Stand-in for Blaze3D's PoseStack: the current transform, here the identity.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    private final Pose pose = new Pose();

    /**
     * Always one fixed identity pose, unlike Minecraft's stack top.
     */
    public Pose m_85850_() {
        return pose;
    }

    public static final class Pose {
        private final Matrix4f position = new Matrix4f();
        private final Matrix3f normal = new Matrix3f();

        public Matrix4f m_252922_() {
            return position;
        }

        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
