/*
 * Client side of the ascent skill: a key press that requests a cast over the network, plus the
 * world and HUD visuals for shots, casts and blasts. The client tick drains presses of the ascent
 * key and checks each against the screen, the held magic gun, any running cast and the held item.
 * Only then does it call MagicNetwork.startCast. The public beginCast and addBlastPillar set the
 * shared static state that the render handlers read: the cast start time and hand, and the pillar
 * list. Every visual measures its age in world-time ticks against a stored start. -1 means
 * inactive, and each visual clears its own state once its lifetime ends or world time falls behind
 * its start.
 */
package com.mivinor.taczmagic.client;

import com.mivinor.taczmagic.GunMatcher;
import com.mivinor.taczmagic.MagicConfig;
import com.mivinor.taczmagic.TaczMagicAscentMod;
import com.mivinor.taczmagic.network.MagicNetwork;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.api.event.common.GunShootEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = TaczMagicAscentMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MagicClientEvents {

    /**
     * Assigned in the static block at the end of the class and registered on the mod bus through
     * registerKeys.
     */
    private static final KeyMapping ASCEND;

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(ASCEND);
    }

    /**
     * A nested class subscribes to the Forge bus for runtime tick, shoot and render events. The
     * outer class sits on the mod bus only for key registration.
     */
    @Mod.EventBusSubscriber(modid = TaczMagicAscentMod.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class ForgeEvents {

        private static final ResourceLocation SHOT_CIRCLE = new ResourceLocation(TaczMagicAscentMod.MODID, "textures/effect/shot_circle.png");
        private static final ResourceLocation CHARGE_ARRAY = new ResourceLocation(TaczMagicAscentMod.MODID, "textures/effect/charge_array.png");

        /**
         * Ticks the charge array takes to wipe in from left to right, counted from its reveal
         * anchor tick.
         */
        private static final int ARRAY_REVEAL_TICKS = 16;
        /**
         * World time at which the current cast began, or -1 when none is running. beginCast sets
         * it, and renderCastVisuals clears it. It blocks new key casts and drives crosshair
         * hiding.
         */
        private static long castStartedAt = -1L;
        /**
         * The hand whose stack must stay a magic gun for the cast visuals to keep drawing.
         */
        private static InteractionHand castHand = InteractionHand.MAIN_HAND;

        /**
         * World time of the latest shot circle, or -1 when none is showing.
         */
        private static long shotCircleStartedAt = -1L;

        /**
         * Pillars are added by addBlastPillar and removed during rendering once their 40-tick life
         * ends.
         */
        private static final List<BlastPillar> BLAST_PILLARS = new ArrayList<>();

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Only the END phase is handled, so the key is polled once per tick rather than twice.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }

            Minecraft minecraft = Minecraft.m_91087_();
            // The loop drains every queued press. A press that fails a check is consumed and
            // discarded, so it cannot fire later when the conditions change.
            while (ASCEND.m_90859_()) {
                LocalPlayer player = minecraft.f_91074_;
                if (player == null || minecraft.f_91080_ != null) {
                    continue;
                }

                InteractionHand hand = magicGunHand(player);
                if (hand == null) {
                    continue;
                }

                // The client does not set castStartedAt here. It stays -1 until beginCast is
                // called, and from then until the cast visuals end, presses are ignored.
                if (castStartedAt >= 0L) {
                    continue;
                }

                if (player.m_36335_().m_41519_(player.m_21120_(hand).m_41720_())) {
                    continue;
                }

                // Sends the hand holding the magic gun, with the main hand preferred, so the cast
                // visuals can follow that same hand.
                MagicNetwork.startCast(hand);
            }
        }

        @SubscribeEvent
        public static void onGunShoot(GunShootEvent event) {
            // Only the client-side firing of the event drives the visual.
            if (event.getLogicalSide() != LogicalSide.CLIENT) {
                return;
            }

            // Show shot magic circle for all magic gun fires (ascent and normal).
            if (!GunMatcher.isEnabledMagicGun(event.getGunItemStack())) {
                return;
            }
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // Shots by other entities never show this player's circle.
            if (player == null || event.getShooter() != player) {
                return;
            }
            // While a cast is running, the hide flag suppresses the circle.
            if (castStartedAt >= 0L && MagicConfig.HIDE_ASCENT_SHOT_CIRCLE.get()) {
                return;
            }
            // A new shot restarts the circle even while one is still showing.
            shotCircleStartedAt = player.m_9236_().m_46467_();
        }

        @SubscribeEvent
        public static void onRenderLevelStage(RenderLevelStageEvent event) {
            // Drawing happens once per frame at this stage. The three calls below draw in order:
            // shot circle, charge array, then pillars.
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
                return;
            }

            Minecraft minecraft = Minecraft.m_91087_();
            LocalPlayer player = minecraft.f_91074_;
            // The renderers read the level's time without checking it, so a missing level must
            // stop here.
            if (player == null || minecraft.f_91073_ == null) {
                return;
            }

            renderShotCircle(minecraft, player, event);
            renderCastVisuals(minecraft, player, event);
            renderBlastPillars(minecraft, event);
        }

        @SubscribeEvent
        public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Pre event) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (castStartedAt < 0L || minecraft.f_91073_ == null) {
                return;
            }

            if (!event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) {
                return;
            }

            // With 6.0 seconds the charge is 120 ticks. The crosshair stays hidden from the cast
            // start through tick 120 and returns during the array's fade-out.
            int chargeTicks = Math.max(1, (int) Math.round(MagicConfig.CHARGE_SECONDS * 20.0D));
            int elapsedTicks = (int) Math.max(0L, minecraft.f_91073_.m_46467_() - castStartedAt);
            if (elapsedTicks > chargeTicks) {
                return;
            }

            // Cancelling the Pre event for the crosshair overlay alone hides just the crosshair
            // and leaves the rest of the HUD.
            event.setCanceled(true);
        }

        /**
         * The main hand wins when both hands hold magic guns. Null means neither hand does.
         */
        private static InteractionHand magicGunHand(LocalPlayer player) {
            if (GunMatcher.isEnabledMagicGun(player.m_21205_())) {
                return InteractionHand.MAIN_HAND;
            }

            if (GunMatcher.isEnabledMagicGun(player.m_21206_())) {
                return InteractionHand.OFF_HAND;
            }

            return null;
        }

        private static void renderShotCircle(Minecraft minecraft, LocalPlayer player, RenderLevelStageEvent event) {
            if (shotCircleStartedAt < 0L) {
                return;
            }

            // The circle lasts 9 ticks: it fades in over ticks 0 to 3, holds, then fades out over
            // ticks 6 to 9. A world whose time is before its start drops it.
            float age = minecraft.f_91073_.m_46467_() - shotCircleStartedAt + event.getPartialTick();
            // The circle is also dropped as soon as neither hand holds a magic gun.
            if (age > 9.0F || age < 0.0F || magicGunHand(player) == null) {
                shotCircleStartedAt = -1L;
                return;
            }

            float partialTicks = event.getPartialTick();
            Vec3 look = player.m_20252_(partialTicks).m_82541_();
            Vec3 worldUp = new Vec3(0.0D, 1.0D, 0.0D);
            // The right axis is the cross product of look and world up. Looking straight up or
            // down makes it nearly zero, so +X is used instead of normalizing a zero vector.
            Vec3 right = look.m_82537_(worldUp);
            if (right.m_82556_() < 0.001D) {
                right = new Vec3(1.0D, 0.0D, 0.0D);
            }
            right = right.m_82541_();
            // This up axis is perpendicular to both look and right, so the quad always faces the
            // viewer.
            Vec3 up = right.m_82537_(look).m_82541_();
            Vec3 center = player.m_20299_(partialTicks).m_82549_(look.m_82490_(MagicConfig.SHOT_CIRCLE_DISTANCE));

            // Example: at age 1.5, in is 0.5 and eased is 0.75, giving scale 0.62 * 1.135 ≈ 0.70
            // and alpha 0.465. At age 7.5, out is 0.5 and alpha is 0.31.
            float in = Mth.m_14036_(age / 3.0F, 0.0F, 1.0F);
            float out = age > 6.0F ? Mth.m_14036_(1.0F - (age - 6.0F) / 3.0F, 0.0F, 1.0F) : 1.0F;
            float eased = 1.0F - (1.0F - in) * (1.0F - in);
            float baseSize = (float) MagicConfig.SHOT_CIRCLE_SIZE;
            float scale = baseSize + baseSize * 0.18F * eased;
            // An endU of 1.0 maps the whole texture width onto the quad.
            renderFacingTexture(minecraft, event, SHOT_CIRCLE, center, right, up, scale, scale, eased * out * 0.62F, 1.0F);
        }

        private static void renderCastVisuals(Minecraft minecraft, LocalPlayer player, RenderLevelStageEvent event) {
            if (castStartedAt < 0L) {
                return;
            }

            ItemStack stack = player.m_21120_(castHand);
            // Switching the cast hand away from a magic gun ends the cast visuals at once. It also
            // re-enables key casting.
            if (!GunMatcher.isEnabledMagicGun(stack)) {
                castStartedAt = -1L;
                return;
            }

            // The charge length is computed the same way as in onRenderGuiOverlay, so crosshair
            // hiding and the array timing agree.
            int chargeTicks = Math.max(1, (int) Math.round(MagicConfig.CHARGE_SECONDS * 20.0D));
            int fadeTicks = Math.max(0, (int) Math.round(MagicConfig.ASCENT_ARRAY_FADE_SECONDS.get() * 20.0D));
            int elapsedTicks = (int) (minecraft.f_91073_.m_46467_() - castStartedAt);
            // A world whose time is before the start (another world joined mid-cast) also ends it.
            if (elapsedTicks > chargeTicks + fadeTicks || elapsedTicks < 0) {
                castStartedAt = -1L;
                return;
            }

            // The array appears partway into the charge. For 120 ticks, round(26.4) = 26 is raised
            // to 30, which is below 119, so it shows at tick 30. A 20-tick charge is capped at
            // tick 19.
            int revealAnchorTick = Math.min(Math.max(1, chargeTicks - 1), Math.max(30, (int) Math.round(chargeTicks * 0.22D)));
            if (elapsedTicks < revealAnchorTick) {
                return;
            }

            float partialTicks = event.getPartialTick();
            Vec3 look = player.m_20252_(partialTicks).m_82541_();
            Vec3 worldUp = new Vec3(0.0D, 1.0D, 0.0D);
            Vec3 right = look.m_82537_(worldUp);
            if (right.m_82556_() < 0.001D) {
                right = new Vec3(1.0D, 0.0D, 0.0D);
            }
            right = right.m_82541_();
            Vec3 up = right.m_82537_(look).m_82541_();
            // The array sits 7 blocks ahead of the eye and 0.45 blocks up along the view's up
            // axis.
            Vec3 center = player.m_20299_(partialTicks)
                    .m_82549_(look.m_82490_(7.0D))
                    .m_82549_(up.m_82490_(0.45D));

            // Example: at elapsed tick 38 with anchor 30, arrayAge is 8, reveal is 0.5 and alpha
            // is 0.575. Alpha reaches 0.9 once reveal hits 1.
            float arrayAge = elapsedTicks - revealAnchorTick + partialTicks;
            float reveal = Mth.m_14036_(arrayAge / ARRAY_REVEAL_TICKS, 0.0F, 1.0F);
            float alpha = 0.25F + 0.65F * reveal;
            // After the charge, alpha scales down linearly over the fade. With 20 fade ticks,
            // elapsed tick 130 gives a factor of 0.5. With no fade, the array draws at zero alpha
            // on the last charge tick.
            if (elapsedTicks >= chargeTicks) {
                alpha *= fadeTicks <= 0 ? 0.0F : Mth.m_14036_(1.0F - (elapsedTicks - chargeTicks + partialTicks) / fadeTicks, 0.0F, 1.0F);
            }
            float arrayWidth = 11.5F;
            float arrayHeight = 6.47F;
            renderFacingTextureReveal(minecraft, event, CHARGE_ARRAY, center, right, up,
                    arrayWidth, arrayHeight, alpha, reveal);
        }

        /**
         * Builds one quad centred on center and spanned by right and up. The camera position is
         * subtracted from each corner, and the quad is drawn with a white tint and the given
         * alpha.
         */
        private static void renderFacingTexture(Minecraft minecraft, RenderLevelStageEvent event,
                ResourceLocation texture, Vec3 center, Vec3 right, Vec3 up, float width, float height,
                float alpha, float endU) {
            Vec3 camera = event.getCamera().m_90583_();
            MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
            RenderType renderType = RenderType.m_110488_(texture);
            VertexConsumer consumer = bufferSource.m_6299_(renderType);

            float halfWidth = width * 0.5F;
            float halfHeight = height * 0.5F;
            Vec3 p00 = center.m_82546_(right.m_82490_(halfWidth)).m_82546_(up.m_82490_(halfHeight)).m_82546_(camera);
            Vec3 p10 = center.m_82549_(right.m_82490_(halfWidth)).m_82546_(up.m_82490_(halfHeight)).m_82546_(camera);
            Vec3 p11 = center.m_82549_(right.m_82490_(halfWidth)).m_82549_(up.m_82490_(halfHeight)).m_82546_(camera);
            Vec3 p01 = center.m_82546_(right.m_82490_(halfWidth)).m_82549_(up.m_82490_(halfHeight)).m_82546_(camera);

            Matrix4f pose = event.getPoseStack().m_85850_().m_252922_();
            Matrix3f normal = event.getPoseStack().m_85850_().m_252943_();
            // Corners run bottom-left, bottom-right, top-right, top-left. v is 1 at the bottom so
            // the texture is upright. endU crops the texture on the right instead of stretching
            // it.
            vertex(consumer, pose, normal, p00, 0.0F, 1.0F, alpha);
            vertex(consumer, pose, normal, p10, endU, 1.0F, alpha);
            vertex(consumer, pose, normal, p11, endU, 0.0F, alpha);
            vertex(consumer, pose, normal, p01, 0.0F, 0.0F, alpha);
            bufferSource.m_109912_(renderType);
        }

        /**
         * Keeps the quad's left edge fixed and narrows it from the right, so the array wipes in
         * left to right. Example: width 11.5 at reveal 0.5 gives a 5.75-wide quad whose centre
         * shifts left by 2.875 and which shows the left half of the texture.
         */
        private static void renderFacingTextureReveal(Minecraft minecraft, RenderLevelStageEvent event,
                ResourceLocation texture, Vec3 center, Vec3 right, Vec3 up, float width, float height,
                float alpha, float reveal) {
            float clampedReveal = Mth.m_14036_(reveal, 0.0F, 1.0F);
            // The width floor of 0.001 avoids a zero-width quad at reveal 0.
            float visibleWidth = Math.max(0.001F, width * clampedReveal);
            Vec3 leftEdge = center.m_82546_(right.m_82490_(width * 0.5F));
            Vec3 visibleCenter = leftEdge.m_82549_(right.m_82490_(visibleWidth * 0.5F));
            renderFacingTexture(minecraft, event, texture, visibleCenter, right, up, visibleWidth, height, alpha, clampedReveal);
        }

        private static void vertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, Vec3 pos,
                float u, float v, float alpha) {
            consumer.m_252986_(pose, (float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_)
                    .m_85950_(1.0F, 1.0F, 1.0F, alpha)
                    .m_7421_(u, v)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880)
                    .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                    .m_5752_();
        }

        /**
         * Draws each live pillar as an outer cylinder plus a thin core cylinder, all into one
         * buffer that is finished after the loop.
         */
        private static void renderBlastPillars(Minecraft minecraft, RenderLevelStageEvent event) {
            if (BLAST_PILLARS.isEmpty()) {
                return;
            }

            long now = minecraft.f_91073_.m_46467_();
            Vec3 camera = event.getCamera().m_90583_();
            PoseStack poseStack = event.getPoseStack();
            MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
            VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110502_());
            Iterator<BlastPillar> iterator = BLAST_PILLARS.iterator();
            while (iterator.hasNext()) {
                BlastPillar pillar = iterator.next();
                float age = now - pillar.startedAt() + event.getPartialTick();
                // Each pillar lives 40 ticks: it grows over 34 ticks and fades out between ticks
                // 32 and 40. A world whose time is before its start drops it.
                if (age > 40.0F || age < 0.0F) {
                    // Removing through the iterator is what allows entries to be dropped while the
                    // list is being walked.
                    iterator.remove();
                    continue;
                }

                // Smoothstep easing on a 16 radius: at age 17, eased is 0.5, giving radius 8.12
                // and height 28. At age 36, full size is held at half alpha, 0.29.
                float progress = Mth.m_14036_(age / 34.0F, 0.0F, 1.0F);
                float eased = progress * progress * (3.0F - 2.0F * progress);
                float maxRadius = (float) MagicConfig.EXPLOSION_RADIUS.get().doubleValue();
                float radius = 0.12F + eased * maxRadius;
                float height = 12.0F + eased * (20.0F + maxRadius * 0.75F);
                float alpha = 0.58F * (age > 32.0F ? Mth.m_14036_(1.0F - (age - 32.0F) / 8.0F, 0.0F, 1.0F) : 1.0F);
                Vec3 base = pillar.pos().m_82546_(camera);
                Matrix4f pose = poseStack.m_85850_().m_252922_();
                renderCylinder(consumer, pose, base, radius, height, alpha);
                // The core is 18% of the outer radius, with a floor of 0.05. It is 5% taller and
                // drawn at 85% alpha.
                renderCylinder(consumer, pose, base, Math.max(0.05F, radius * 0.18F), height * 1.05F, alpha * 0.85F);
            }
            bufferSource.m_109912_(RenderType.m_110502_());
        }

        /**
         * Builds 32 side quads with no caps. Each quad is at full alpha at the base and 12% at the
         * top, so the pillar fades upward.
         */
        private static void renderCylinder(VertexConsumer consumer, Matrix4f pose, Vec3 base, float radius,
                float height, float alpha) {
            int sides = 32;
            for (int i = 0; i < sides; i++) {
                double a0 = Math.PI * 2.0D * i / sides;
                double a1 = Math.PI * 2.0D * (i + 1) / sides;
                Vec3 b0 = base.m_82520_(Math.cos(a0) * radius, 0.0D, Math.sin(a0) * radius);
                Vec3 b1 = base.m_82520_(Math.cos(a1) * radius, 0.0D, Math.sin(a1) * radius);
                Vec3 t1 = b1.m_82520_(0.0D, height, 0.0D);
                Vec3 t0 = b0.m_82520_(0.0D, height, 0.0D);

                beamVertex(consumer, pose, b0, alpha);
                beamVertex(consumer, pose, b1, alpha);
                beamVertex(consumer, pose, t1, alpha * 0.12F);
                beamVertex(consumer, pose, t0, alpha * 0.12F);
            }
        }

        private static void beamVertex(VertexConsumer consumer, Matrix4f pose, Vec3 pos, float alpha) {
            consumer.m_252986_(pose, (float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_)
                    .m_85950_(0.18F, 1.0F, 0.90F, alpha)
                    .m_5752_();
        }
    }

    static {
        ASCEND = new KeyMapping(
                "key.tacz_magic_ascent.ascend",
                InputConstants.Type.KEYSYM,
                88,
                "key.categories.tacz_magic_ascent");
    }

    private record BlastPillar(Vec3 pos, long startedAt) {}

    /**
     * Stamps the pillar with the current world time. The call is ignored when no level is loaded.
     */
    public static void addBlastPillar(Vec3 pos) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ != null) {
            ForgeEvents.BLAST_PILLARS.add(new BlastPillar(pos, minecraft.f_91073_.m_46467_()));
        }
    }

    /**
     * Starts or restarts the cast visuals from the current world time for the given hand. The call
     * is ignored when no level is loaded.
     */
    public static void beginCast(InteractionHand hand) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ != null) {
            ForgeEvents.castStartedAt = minecraft.f_91073_.m_46467_();
            ForgeEvents.castHand = hand;
        }
    }

    private MagicClientEvents() {
    }
}
