/*
 * Runs a server-side spell for players holding an enabled gun: tryStart records a CastState, and
 * each server tick tickCasts lifts the player, sends chant lines, then holds them in a hover until
 * the first gun hit or until the window expires. The first qualifying hit, from either TaCZ hit
 * event, goes through consumeAscentShot into startBlast, and tickBlasts then advances that blast's
 * terrain breaking, shockwave, burn zone and cloud by its age in ticks. All state lives in static
 * UUID-keyed maps shared by the event handlers and the tick methods. Leaving a cast always goes
 * through startNoFall, so landing is protected, and cooldowns are drawn on the experience bar.
 */
package com.mivinor.taczmagic;

import com.mivinor.taczmagic.network.MagicNetwork;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.entity.EntityKineticBullet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 服务端状态机：
 *
 * 1. 施法阶段：玩家平滑上升到目标高度，期间受到伤害会打断施法。
 * 2. 准备阶段：吟唱结束后继续悬停，期间第一发命中会触发爆发。
 * 3. 爆炸阶段：火球、冲击、火焰、地形破坏和蘑菇云按 tick 推进。
 * 4. 冷却阶段：通过经验条向客户端显示剩余冷却。
 */
@Mod.EventBusSubscriber(modid = TaczMagicAscentMod.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MagicServerEvents {
    /** 每个玩家的施法状态，仅在服务端保存。 */
    private static final Map<UUID, CastState> CASTS = new HashMap<>();
    /**
     * Keyed by a random UUID rather than the player, so one owner can have several blasts running
     * at once; the owner is kept inside the value.
     */
    private static final Map<UUID, BlastState> BLASTS = new HashMap<>();
    /**
     * Cooldown ranges drawn on the experience bar, one per player; the entry is removed when its
     * bar ends or its player is offline.
     */
    private static final Map<UUID, CooldownBar> COOLDOWNS = new HashMap<>();
    /**
     * Tick until which landing damage is suppressed; onLivingFall also consumes the entry on the
     * first landing.
     */
    private static final Map<UUID, Long> NO_FALL = new HashMap<>();
    /**
     * Tick at which a player may start another cast, set when a cast starts, not when it ends.
     */
    private static final Map<UUID, Long> ASCENT_COOLDOWNS = new HashMap<>();
    /**
     * Index of the last chant line sent to each player, with -1 meaning none; kept in step with
     * CASTS by every path that ends a cast.
     */
    private static final Map<UUID, Integer> CHANT_INDEX = new HashMap<>();
    private static final Random RANDOM = new Random();

    /** 开火后继续悬停的时间。 */
    private static final int POST_SHOT_HOVER_TICKS = 40;
    /** 准备状态最长等待 60 秒（1200 tick）。 */
    private static final int MAX_READY_TICKS = 60 * 20;
    /**
     * Ticks the terrain-breaking radius takes to grow to full size; two thirds of it (integer 22)
     * is also the tick of the shockwave.
     */
    private static final int PILLAR_EXPAND_TICKS = 34;
    /**
     * Translation keys sent to the player; index i must match line i of CHANT_WEIGHT_TEXT, since
     * the weights pick which key to send.
     */
    private static final String[] CHANT_KEYS = {
        "message.tacz_magic_ascent.chant.1",
        "message.tacz_magic_ascent.chant.2",
        "message.tacz_magic_ascent.chant.3",
        "message.tacz_magic_ascent.chant.4",
        "message.tacz_magic_ascent.chant.5"
    };
    /**
     * Never sent to anyone; these lines are only counted, non-whitespace characters per line, to
     * spread the chant keys over the chant window.
     */
    private static final String[] CHANT_WEIGHT_TEXT = {
        "Oh Gott, der Du in der Hoehe wohnst,",
        "Dein ist der Ruhm und die Ehre und der Sieg.",
        "Und Deinen Kindern wird zuteil Dein goettlicher Segen.",
        "Gepriesen sei Deine Herrlichkeit in Ewigkeit.",
        "Amen."
    };

    /**
     * Only static members, so instances are not needed.
     */
    private MagicServerEvents() {
    }

    /** 开始施法的入口：拒绝无效时机，并启动服务端施法状态。 */
    public static boolean tryStart(ServerPlayer player, InteractionHand hand) {
        // Checks run in a fixed order, and each rejection returns false before any state is
        // written.
        ItemStack stack = player.m_21120_(hand);
        if (!GunMatcher.isEnabledMagicGun(stack)) return false;
        // One cast per player; a second use while any phase is active, including the post-shot
        // hover, is ignored.
        if (CASTS.containsKey(player.m_20148_())) return false;
        // Rejects when m_36335_ reports the held item as cooling down, with a message shown
        // through the true flag of m_5661_.
        if (player.m_36335_().m_41519_(stack.m_41720_())) {
            player.m_5661_(Component.m_237113_("Magic ascent is cooling down."), true);
            return false;
        }
        if (player.m_20072_() || player.m_20077_() || player.m_20159_()) {
            player.m_5661_(Component.m_237113_("Cannot cast here."), true);
            return false;
        }

        // All tick stamps below use this level's game time, the same clock tickCasts and
        // consumeAscentShot compare against.
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        Long ascentCooledUntil = ASCENT_COOLDOWNS.get(player.m_20148_());
        if (ascentCooledUntil != null && now < ascentCooledUntil) {
            player.m_5661_(Component.m_237113_("Magic ascent is cooling down."), true);
            return false;
        }
        // chargeTicks is always 120 here. expectedRiseTicks is round(26.4) = 26, so riseTicks =
        // min(119, max(30, 26)) = 30. That leaves 90 ticks of chanting before readyAt at start +
        // 120.
        int chargeTicks = Math.max(1, (int) Math.round(MagicConfig.CHARGE_SECONDS * 20.0D));
        int expectedRiseTicks = (int) Math.round(chargeTicks * 0.22);
        // The upper bound keeps riseTicks below chargeTicks, so the chant window between
        // riseDoneAt and readyAt is always at least one tick.
        int riseTicks = Math.min(Math.max(1, chargeTicks - 1), Math.max(30, expectedRiseTicks));
        // Computed once from the starting position, so the lift aims at a fixed height even if the
        // player drifts during the rise.
        double targetY = findRiseTargetY(player);

        // Phases in ticks from now: rise until now+riseTicks, chant until readyAt, then the ready
        // window until readyAt+1200; shotAt of -1 marks that no shot has landed yet.
        long readyAt = now + chargeTicks;
        CASTS.put(player.m_20148_(), new CastState(hand, now, now + riseTicks, readyAt, readyAt + MAX_READY_TICKS, targetY, player.m_20182_(), -1L));
        // Starts at -1 so the first chant pass sends key 0.
        CHANT_INDEX.put(player.m_20148_(), -1);
        player.m_20242_(true);
        // The cooldown starts at cast start, so cast time counts toward it; a value of zero or
        // less creates neither a cooldown entry nor a bar.
        int ascentCooldownTicks = MagicConfig.ASCENT_COOLDOWN_SECONDS.get() * 20;
        if (ascentCooldownTicks > 0) {
            ASCENT_COOLDOWNS.put(player.m_20148_(), now + ascentCooldownTicks);
            COOLDOWNS.put(player.m_20148_(), new CooldownBar(now, now + ascentCooldownTicks));
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.0F, 0.45F);
        return true;
    }

    /** 每 tick 推进所有施法、爆发和冷却状态。 */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Both phases fire each tick; filtering to END makes the state advance once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        // Casts advance before blasts, so a shot hit earlier this tick is already recorded in its
        // CastState when blasts are processed.
        tickCasts(server);
        tickBlasts(server);
        tickCooldownBars(server);
        tickNoFall(server);
        tickAscentCooldowns(server);
    }

    /** 施法期间受到伤害会打断施法。 */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Any damage in any phase of a cast, including the post-shot hover, ends it, with
        // particles and sound.
        if (event.getEntity() instanceof ServerPlayer player && CASTS.containsKey(player.m_20148_())) {
            interrupt(player, true);
        }
    }

    /** 玩家下线时结束施法，避免无重力状态随玩家数据一起保存。 */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Ends the cast without effects; the flag set in tryStart is cleared through clearCast
        // before the player's data is saved.
        if (event.getEntity() instanceof ServerPlayer player && CASTS.containsKey(player.m_20148_())) {
            interrupt(player, false);
        }
    }

    /**
     * Cancels the whole fall event once and removes the entry, so only the first landing inside
     * the protection window is covered.
     */
    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && NO_FALL.containsKey(player.m_20148_())) {
            event.setDistance(0.0F);
            event.setDamageMultiplier(0.0F);
            event.setCanceled(true);
            NO_FALL.remove(player.m_20148_());
        }
    }

    /** TaCZ 方块命中事件：准备状态中的第一发触发爆发，否则按配置产生普通爆炸。 */
    @SubscribeEvent
    public static void onAmmoHitBlock(AmmoHitBlockEvent event) {
        // Fires for any bullet; shooters that are not players, or not casting and ready, fall
        // through to the ordinary explosion check.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        EntityKineticBullet bullet = event.getAmmo();
        Entity shooter = bullet.m_19749_();
        if (shooter == null) return;
        // The burst consumes the bullet and cancels the hit, so the normal block-hit handling does
        // not also run.
        if (consumeAscentShot(shooter, level, event.getHitResult().m_82450_())) {
            bullet.m_146870_();
            event.setCanceled(true);
            return;
        }
        // Skipped for the whole time the shooter has a CastState, including the post-shot hover,
        // so no extra explosions pile on a burst.
        if (MagicConfig.NORMAL_SHOOT_EXPLOSION.get() && !CASTS.containsKey(shooter.m_20148_()) && GunMatcher.isEnabledGunId(bullet.getGunId())) {
            simpleTntExplosion(level, event.getHitResult().m_82450_());
        }
    }

    /** TaCZ 伤害事件。命中实体时以子弹位置（没有子弹时以实体身体中部）作为爆炸中心。 */
    @SubscribeEvent
    public static void onEntityHurtByGun(EntityHurtByGunEvent.Post event) {
        // The hit point starts at half the target's height above its position, and is replaced by
        // the bullet position when a bullet is present.
        if (!(event.getAttacker() instanceof ServerPlayer shooter) || !(shooter.m_9236_() instanceof ServerLevel level)) return;
        Vec3 hit = event.getHurtEntity().m_20182_().m_82520_(0.0, event.getHurtEntity().m_20206_() * 0.5, 0.0);
        if (event.getBullet() != null) hit = event.getBullet().m_20182_();
        if (consumeAscentShot(shooter, level, hit)) {
            if (event.getBullet() != null) event.getBullet().m_146870_();
            return;
        }
        if (MagicConfig.NORMAL_SHOOT_EXPLOSION.get() && !CASTS.containsKey(shooter.m_20148_()) && GunMatcher.isEnabledGunId(event.getGunId())) {
            simpleTntExplosion(level, hit);
        }
    }

    /** 推进每个玩家的准备、悬停、吟唱和结束逻辑。 */
    private static void tickCasts(MinecraftServer server) {
        // An explicit iterator is used so entries can be dropped inside the loop without a
        // concurrent-modification failure.
        Iterator<Map.Entry<UUID, CastState>> iterator = CASTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, CastState> entry = iterator.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            CastState cast = entry.getValue();
            // An offline player's cast is dropped silently, with no state to restore on an entity
            // that is gone.
            if (player == null) {
                iterator.remove();
                CHANT_INDEX.remove(entry.getKey());
                continue;
            }
            // Switching the hand's item away from a magic gun, or either of the other checks, ends
            // the cast with effects.
            if (!GunMatcher.isEnabledMagicGun(player.m_21120_(cast.hand())) || player.m_20072_() || player.m_20077_()) {
                clearCast(player, true);
                iterator.remove();
                continue;
            }

            long now = player.m_284548_().m_46467_();
            // Reasserted each tick so anything else that clears the flag cannot drop the player
            // mid-cast.
            player.m_20242_(true);
            repelProjectiles(player);

            // The phase is chosen by comparing now against the stored stamps in order: rise,
            // chant, waiting for a shot, then post-shot hover.
            if (now < cast.riseDoneAt()) {
                tickRise(player, cast, now);
                continue;
            }

            if (now < cast.readyAt()) {
                tickChant(player, cast, now);
                continue;
            }

            // Waiting for a shot: the remaining chant lines are flushed, then the player hovers
            // until expiresAt; if it passes with no hit, the cast ends with 220 ticks of fall
            // protection.
            if (cast.shotAt() < 0L) {
                finishChant(player);
                if (now < cast.expiresAt()) {
                    hoverReady(player, cast);
                } else {
                    player.m_20242_(false);
                    startNoFall(player, 220);
                    CHANT_INDEX.remove(player.m_20148_());
                    iterator.remove();
                }
                continue;
            }

            // After a shot the player keeps hovering for 40 ticks, e.g. shot at tick 500 means
            // release at tick 540.
            if (now < cast.shotAt() + POST_SHOT_HOVER_TICKS) {
                hoverReady(player, cast);
            } else {
                player.m_20242_(false);
                startNoFall(player, 220);
                CHANT_INDEX.remove(player.m_20148_());
                iterator.remove();
            }
        }
    }

    /** 上升期按平滑插值移动玩家。 */
    private static void tickRise(ServerPlayer player, CastState cast, long now) {
        // Progress uses now+1 so the last rise tick reaches 1.0: with 30 rise ticks, the first
        // tick gives 1/30 and tick 29 gives 30/30, placing the player exactly at targetY.
        double ticks = Math.max(1.0, cast.riseDoneAt() - cast.startedAt());
        double progress = Math.max(0.0, Math.min(1.0, (now + 1 - cast.startedAt()) / ticks));
        // Smoothstep easing, 3p²−2p³: p=0.5 gives 0.5, while p=0.25 gives about 0.156, so motion
        // starts and ends slowly.
        double eased = progress * progress * (3.0 - 2.0 * progress);
        double y = cast.startPosition().f_82480_ + (cast.targetY() - cast.startPosition().f_82480_) * eased;
        // The max with the current Y means the rise never pushes the player down, and the min
        // never overshoots targetY.
        player.m_6021_(player.m_20185_(), Math.max(player.m_20186_(), Math.min(cast.targetY(), y)), player.m_20189_());
        // Velocity is zeroed because the position is set directly; leftover momentum would fight
        // the interpolation.
        player.m_20334_(0.0, 0.0, 0.0);
        player.f_19789_ = 0.0F;
    }

    /** 上升结束到准备完成之间保持悬停，并按文本长度逐句发送吟唱。 */
    private static void tickChant(ServerPlayer player, CastState cast, long now) {
        double vertical = cast.targetY() - player.m_20186_();
        Vec3 current = player.m_20184_();
        // A soft spring toward targetY: 1 block below gives 0.16 upward, and gaps beyond 1.25
        // blocks are capped at ±0.2; horizontal drift is cut to 28% each tick.
        player.m_20334_(current.f_82479_ * 0.28, Math.max(-0.2, Math.min(0.2, vertical * 0.16)), current.f_82481_ * 0.28);
        player.f_19789_ = 0.0F;
        if (MagicConfig.CHANT_ON_ASCENT.get()) {
            if (now % 20 == 0L) {
                player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 0.75F, 0.8F);
            }
            // The chant window is riseDoneAt to readyAt, at least one tick long.
            long textTicks = Math.max(1, cast.readyAt() - cast.riseDoneAt());
            int nextIndex = chantIndexByTextWeight(Math.max(0L, now - cast.riseDoneAt()), textTicks);
            int currentIndex = CHANT_INDEX.getOrDefault(player.m_20148_(), -1);
            // More than one line may be due after a skipped tick, so every index from the last
            // sent up to the new one is sent, in order.
            if (nextIndex > currentIndex) {
                for (int i = currentIndex + 1; i <= nextIndex; i++) {
                    player.m_213846_(Component.m_237115_(CHANT_KEYS[i]));
                }
                CHANT_INDEX.put(player.m_20148_(), nextIndex);
            }
        }
    }

    /**
     * Maps elapsed time to a line by cumulative character weight. Weights are 29, 35, 47, 40 and 5
     * (total 156); with textTicks 90 and 45 elapsed, the target is 78, which first falls below the
     * running sum 111, giving index 2.
     */
    private static int chantIndexByTextWeight(long elapsedTicks, long textTicks) {
        int totalWeight = 0;
        for (String line : CHANT_WEIGHT_TEXT) {
            totalWeight += chantWeight(line);
        }
        // Elapsed time is capped at textTicks, so progress stays within 0..1 and the result never
        // passes the last index.
        double progress = Math.min(elapsedTicks, textTicks) / (double)Math.max(1L, textTicks);
        double targetWeight = progress * totalWeight;
        int passed = 0;
        for (int i = 0; i < CHANT_WEIGHT_TEXT.length; i++) {
            passed += chantWeight(CHANT_WEIGHT_TEXT[i]);
            if (targetWeight < passed) return i;
        }
        return CHANT_WEIGHT_TEXT.length - 1;
    }

    /**
     * Counts non-whitespace characters, with a minimum of 1, so an empty line still takes a share
     * of the time.
     */
    private static int chantWeight(String text) {
        int weight = 0;
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) weight++;
        }
        return Math.max(1, weight);
    }

    /**
     * Sends any lines not yet shown when the chant window ends, so the player always sees the full
     * chant before the ready state.
     */
    private static void finishChant(ServerPlayer player) {
        if (!MagicConfig.CHANT_ON_ASCENT.get()) return;
        int currentIndex = CHANT_INDEX.getOrDefault(player.m_20148_(), -1);
        // Once the last index is recorded, later ready ticks send nothing.
        if (currentIndex >= CHANT_KEYS.length - 1) return;
        for (int i = currentIndex + 1; i < CHANT_KEYS.length; i++) {
            player.m_213846_(Component.m_237115_(CHANT_KEYS[i]));
        }
        CHANT_INDEX.put(player.m_20148_(), CHANT_KEYS.length - 1);
    }

    /** 准备状态下在目标高度附近悬停。 */
    private static void hoverReady(ServerPlayer player, CastState cast) {
        double vertical = cast.targetY() - player.m_20186_();
        Vec3 current = player.m_20184_();
        // Stiffer and slower than the chant spring: the pull is 0.12 per block, capped at ±0.08,
        // and horizontal speed is kept at 55% per tick.
        player.m_20334_(current.f_82479_ * 0.55, Math.max(-0.08, Math.min(0.08, vertical * 0.12)), current.f_82481_ * 0.55);
        player.f_19789_ = 0.0F;
    }

    /** 只有在准备状态中第一发命中才会触发爆发。 */
    private static boolean consumeAscentShot(Entity shooter, ServerLevel level, Vec3 position) {
        if (!(shooter instanceof ServerPlayer player)) return false;
        CastState cast = CASTS.get(player.m_20148_());
        long now = level.m_46467_();
        // The shot counts only between readyAt and expiresAt inclusive, and only once, since
        // shotAt is set by the first shot.
        if (cast == null || cast.shotAt() >= 0 || now < cast.readyAt() || now > cast.expiresAt()) return false;
        // Records are immutable, so the map entry is replaced with a copy carrying the shot tick;
        // this also starts the 40-tick post-shot hover.
        CASTS.put(player.m_20148_(), cast.withShotAt(now));
        // The chant index is dropped here because the cast cannot return to a chant phase.
        CHANT_INDEX.remove(player.m_20148_());
        startBlast(level, position, player.m_20148_(), MagicConfig.TERRAIN_DAMAGE.get(), MagicConfig.DROP_BLOCKS.get());
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.1F, 1.2F);
        return true;
    }

    /** 创建一个独立爆发实例，并立即通知客户端。 */
    private static void startBlast(ServerLevel level, Vec3 pos, UUID owner, boolean terrainDamage, boolean dropBlocks) {
        // The dimension is kept as a string and looked up again each tick; lastBreakRadius starts
        // at 0 so the first tick breaks from the centre.
        BLASTS.put(UUID.randomUUID(), new BlastState(owner, level.m_46472_().m_135782_().toString(), pos, level.m_46467_(), terrainDamage, dropBlocks, 0.0));
        MagicNetwork.blastPillar(pos); // 客户端开始扩散动画
        level.m_255391_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, 4.0F, false, Level.ExplosionInteraction.NONE); // 初始爆炸
        level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_11894_, SoundSource.HOSTILE, 3.0F, 0.45F); // 与初始爆炸同一位置
        level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_12090_, SoundSource.HOSTILE, 2.2F, 0.75F);
        // The fireball damage is applied once here; tickBlasts handles everything spread over
        // time.
        waveFireball(level, pos, owner); // 火球伤害
    }

    /**
     * Ordinary explosion for normal shots, with no block interaction as set by
     * ExplosionInteraction.NONE.
     */
    private static void simpleTntExplosion(ServerLevel level, Vec3 pos) {
        level.m_255391_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, 4.0F, false, Level.ExplosionInteraction.NONE);
    }

    /** 按游戏 tick 推进每个爆发的地形破坏、冲击、火焰和蘑菇云。 */
    private static void tickBlasts(MinecraftServer server) {
        Iterator<Map.Entry<UUID, BlastState>> iterator = BLASTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, BlastState> entry = iterator.next();
            BlastState blast = entry.getValue();
            // A dimension that no longer resolves drops the blast.
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.m_135820_(blast.dimension())));
            if (level == null) {
                iterator.remove();
                continue;
            }
            // Age is 0 on the tick the blast was created, since startedAt uses the same level
            // time.
            long age = level.m_46467_() - blast.startedAt();
            // Runs for ages 0 to 34; the radius reaches its full value at age 33, and at age 34 it
            // equals lastBreakRadius, so breakSoftBlocks returns at once.
            if (blast.terrainDamage() && age <= PILLAR_EXPAND_TICKS) {
                double progress = Math.max(0.0, Math.min(1.0, (age + 1) / (double)PILLAR_EXPAND_TICKS));
                double eased = progress * progress * (3.0 - 2.0 * progress);
                double reachableRadius = MagicConfig.EXPLOSION_RADIUS.get() * eased;
                // Only the shell between the previous and the new radius is broken, so each block
                // position is checked once over the whole expansion.
                breakSoftBlocks(level, blast.position(), blast.lastBreakRadius(), reachableRadius, blast.dropBlocks());
                entry.setValue(blast.withLastBreakRadius(reachableRadius));
            }

            // Exact match on age 22 (68/3 in integer division), so the shockwave runs once per
            // blast.
            if (age == PILLAR_EXPAND_TICKS * 2L / 3L) {
                waveShock(level, blast.position(), blast.owner());
            }
            // Burn pulses run at ages 0, 20, 40 and so on, up to and including
            // BURN_ZONE_SECONDS*20; the blast is removed on the first tick after that.
            if (age <= MagicConfig.BURN_ZONE_SECONDS * 20L && age % 20L == 0L) waveBurn(level, blast.position());
            if (age <= 100L && age % 4L == 0L) renderMushroomCloud(level, blast.position(), age);
            if (age > MagicConfig.BURN_ZONE_SECONDS * 20L) iterator.remove();
        }
    }

    /** 第一层火球：点燃并伤害范围内的生物，并在地面散布火焰。 */
    private static void waveFireball(ServerLevel level, Vec3 pos, UUID owner) {
        double radius = MagicConfig.EXPLOSION_RADIUS.get();
        level.m_8767_(ParticleTypes.f_123812_, pos.f_82479_, pos.f_82480_ + 0.4, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);

        // The box covers the cube around pos, and the filter keeps only living entities within the
        // sphere of the radius; the owner is not excluded here.
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(pos, pos).m_82400_(radius), e -> e.m_6084_() && e.m_20182_().m_82554_(pos) <= radius)) {
            entity.m_20254_(8);
            entity.m_6469_(level.m_269111_().m_269549_(), (float) MagicConfig.EXPLOSION_DAMAGE);
        }
        // 54 fire attempts for the fireball, against 18 per burn pulse.
        scatterFire(level, pos, radius, 54);
    }

    /** 冲击波：击退和击伤普通生物，但不包含施法者。 */
    private static void waveShock(ServerLevel level, Vec3 pos, UUID owner) {
        double radius = MagicConfig.EXPLOSION_RADIUS.get();
        level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_11913_, SoundSource.HOSTILE, 4.0F, 0.8F);
        // Same sphere test as the fireball, using the full configured radius.
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(pos, pos).m_82400_(radius), e -> e.m_6084_() && e.m_20182_().m_82554_(pos) <= radius)) {
            // The owner is skipped, so the caster is not knocked back or damaged by the shockwave.
            if (entity.m_20148_().equals(owner)) continue;
            Vec3 away = entity.m_20182_().m_82546_(pos).m_82541_();
            // Pushes 2.2 per unit of horizontal direction away from the centre, plus a fixed 0.65
            // upward.
            entity.m_5997_(away.f_82479_ * 2.2, 0.65, away.f_82481_ * 2.2);
            entity.m_6469_(level.m_269111_().m_269264_(), (float) MagicConfig.SHOCKWAVE_DAMAGE);
        }
    }

    /** 第二层火焰：更弱但持续，点燃范围内的生物并附加状态效果。 */
    private static void waveBurn(ServerLevel level, Vec3 pos) {
        // The burn zone is 65% of the explosion radius, e.g. a radius of 20 gives 13.
        double radius = MagicConfig.EXPLOSION_RADIUS.get() * 0.65;
        level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_ + 0.4, pos.f_82481_, 80, radius * 0.35, 0.35, radius * 0.35, 0.03);
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(pos, pos).m_82400_(radius), e -> e.m_6084_() && e.m_20182_().m_82554_(pos) <= radius)) {
            // Each pulse grants 220 ticks of the effect, which outlasts the 20-tick gap between
            // pulses.
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 220, 0));
            entity.m_20254_(3);
            entity.m_6469_(level.m_269111_().m_269549_(), 1.0F);
        }
        scatterFire(level, pos, radius, 18);
    }

    /** 制造逐渐升高的蘑菇云粒子。 */
    private static void renderMushroomCloud(ServerLevel level, Vec3 pos, long age) {
        // Height grows 0.35 per tick and is capped at 30 blocks, e.g. age 40 gives 14; age 100
        // would give 35, so it is capped.
        double rise = Math.min(30.0, age * 0.35);
        // Horizontal spread widens with age, from 1.5 at age 0 to 5.0 at age 100.
        level.m_8767_(ParticleTypes.f_123755_, pos.f_82479_, pos.f_82480_ + rise, pos.f_82481_, 24, 1.5 + age * 0.035, 1.8, 1.5 + age * 0.035, 0.04);
        // The upper layer starts only after age 30, once the column has risen about 10.5 blocks.
        if (age > 30L) {
            level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + rise + 3.5, pos.f_82481_, 28, 4.5, 1.1, 4.5, 0.02);
        }
    }

    /** 只在水平扩散范围内有限次数地点燃地面。 */
    private static void scatterFire(ServerLevel level, Vec3 pos, double radius, int attempts) {
        for (int i = 0; i < attempts; i++) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            // Distance is uniform in the radius, not in area, so fire lands more densely near the
            // centre.
            double distance = RANDOM.nextDouble() * radius;
            BlockPos start = BlockPos.m_274561_(pos.f_82479_ + Math.cos(angle) * distance, pos.f_82480_, pos.f_82481_ + Math.sin(angle) * distance);
            // Each attempt goes to the top of the column from the heightmap, so fire lands on
            // surfaces, not at the blast's own height.
            BlockPos firePos = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, start);
            // An attempt that fails either check is simply skipped, so fewer fires than attempts
            // may be placed.
            if (level.m_46859_(firePos) && BaseFireBlock.m_49255_(level, firePos, Direction.UP)) {
                level.m_46597_(firePos, BaseFireBlock.m_49245_(level, firePos));
            }
        }
    }

    /** 只破坏硬度不超过 3 的方块，黑曜石和不可破坏方块保留。 */
    private static void breakSoftBlocks(ServerLevel level, Vec3 center, double innerRadius, double radius, boolean dropBlocks) {
        // Nothing to do when the shell is empty, such as after the radius stops growing.
        if (radius <= innerRadius) return;
        BlockPos start = BlockPos.m_274561_(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius);
        BlockPos end = BlockPos.m_274561_(center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        int broken = 0;
        double innerSquared = innerRadius * innerRadius;
        double square = radius * radius;
        // Iterates the full bounding cube and filters by squared distance, avoiding a square root
        // per block.
        for (BlockPos pos : BlockPos.m_121940_(start, end)) {
            double distance = pos.m_203198_(center.f_82479_, center.f_82480_, center.f_82481_);
            // After 4096 breaks in one call the loop keeps running but breaks nothing more; the
            // bound applies per tick, not per blast.
            if (broken >= 4096 || !level.m_46805_(pos) || distance <= innerSquared || distance > square) continue;
            BlockState state = level.m_8055_(pos);
            // Skips blocks for which m_60795_ is true, and those whose m_60800_ value is negative
            // or above 3.
            if (state.m_60795_() || state.m_60800_(level, pos) < 0.0F || state.m_60800_(level, pos) > 3.0F) continue;
            level.m_46961_(pos, dropBlocks);
            broken++;
        }
    }

    /** 固定上升 50 格，并根据维度高度上限做安全钳制。 */
    private static double findRiseTargetY(ServerPlayer player) {
        // Clamped to two above the minimum and three below the upper value given by the level, so
        // the target always stays inside those bounds.
        double targetY = player.m_20186_() + MagicConfig.RISE_HEIGHT;
        int minY = player.m_9236_().m_141937_() + 2;
        int maxY = player.m_9236_().m_151558_() - 3;
        return Math.max(minY, Math.min(maxY, targetY));
    }

    /** 施法期间斥退靠近的弹药和投射物。 */
    private static void repelProjectiles(ServerPlayer player) {
        // Searches 2 blocks around the player's box each tick and sets each live projectile's
        // velocity to 1.2 in the direction away from the player.
        for (Projectile projectile : player.m_284548_().m_6443_(Projectile.class, player.m_20191_().m_82400_(2.0), Entity::m_6084_)) {
            Vec3 away = projectile.m_20182_().m_82546_(player.m_20182_()).m_82541_();
            projectile.m_20256_(away.m_82490_(1.2));
        }
    }

    /**
     * For callers outside the tickCasts loop: removes the map entries itself, then restores the
     * player.
     */
    private static void interrupt(ServerPlayer player, boolean effects) {
        CASTS.remove(player.m_20148_());
        CHANT_INDEX.remove(player.m_20148_());
        clearCast(player, effects);
    }

    /**
     * Does not touch CASTS; tickCasts removes its own entry through the iterator after calling
     * this.
     */
    private static void clearCast(ServerPlayer player, boolean effects) {
        player.m_20242_(false);
        startNoFall(player, 220);
        if (effects) {
            player.m_284548_().m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 36, 0.75, 0.75, 0.75, 0.15);
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_144242_, SoundSource.PLAYERS, 1.0F, 1.6F);
        }
    }

    /**
     * Zeroes fall distance now, and tickNoFall keeps zeroing it until now+ticks.
     */
    private static void startNoFall(ServerPlayer player, int ticks) {
        player.f_19789_ = 0.0F;
        NO_FALL.put(player.m_20148_(), player.m_284548_().m_46467_() + ticks);
    }

    /** 保护期内持续把摔落距离清零，过期或玩家离线后移除。 */
    private static void tickNoFall(MinecraftServer server) {
        // Entries are removed when the player is offline or the window has passed; otherwise fall
        // distance is zeroed again each tick.
        NO_FALL.entrySet().removeIf(entry -> {
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            if (player == null || player.m_284548_().m_46467_() > entry.getValue()) return true;
            player.f_19789_ = 0.0F;
            return false;
        });
    }

    /**
     * Expired entries are dropped, and so are those of offline players, so the ascent cooldown
     * does not survive a relog.
     */
    private static void tickAscentCooldowns(MinecraftServer server) {
        ASCENT_COOLDOWNS.entrySet().removeIf(entry -> {
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            return player == null || player.m_284548_().m_46467_() >= entry.getValue();
        });
    }

    /** 用经验条逐 tick 显示冷却进度，结束后恢复真实经验。 */
    private static void tickCooldownBars(MinecraftServer server) {
        Iterator<Map.Entry<UUID, CooldownBar>> iterator = COOLDOWNS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, CooldownBar> entry = iterator.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            CooldownBar bar = entry.getValue();
            if (player == null) {
                iterator.remove();
                continue;
            }
            long now = player.m_284548_().m_46467_();
            if (now >= bar.endsAt()) {
                // At the end the real experience values are sent again, replacing the bar progress
                // shown by the earlier packets.
                player.f_8906_.m_9829_(new ClientboundSetExperiencePacket(player.f_36080_, player.f_36079_, player.f_36078_));
                iterator.remove();
                continue;
            }
            // Counts down from full: for a 600-tick cooldown with 150 ticks elapsed, the bar shows
            // 1 − 150/600 = 0.75.
            float progress = 1.0F - (now - bar.startedAt()) / (float)Math.max(1L, bar.endsAt() - bar.startedAt());
            // Only the progress value is replaced; the other two values are the player's own, so
            // those parts of the display stay correct.
            player.f_8906_.m_9829_(new ClientboundSetExperiencePacket(progress, player.f_36079_, player.f_36078_));
        }
    }

    /**
     * Tick stamps of one cast, in ascending order startedAt ≤ riseDoneAt < readyAt < expiresAt;
     * shotAt is -1 until the first hit.
     */
    private record CastState(InteractionHand hand, long startedAt, long riseDoneAt, long readyAt, long expiresAt, double targetY, Vec3 startPosition, long shotAt) {
        private CastState withShotAt(long tick) {
            return new CastState(hand, startedAt, riseDoneAt, readyAt, expiresAt, targetY, startPosition, tick);
        }
    }

    /**
     * A single blast's fixed parameters plus lastBreakRadius, the radius already processed, which
     * is replaced each tick during the expansion.
     */
    private record BlastState(UUID owner, String dimension, Vec3 position, long startedAt, boolean terrainDamage, boolean dropBlocks, double lastBreakRadius) {
        private BlastState withLastBreakRadius(double radius) {
            return new BlastState(owner, dimension, position, startedAt, terrainDamage, dropBlocks, radius);
        }
    }

    /**
     * Start and end ticks used to draw the bar's remaining fraction.
     */
    private record CooldownBar(long startedAt, long endsAt) {
    }
}
