// The host's part, played on the stand-ins in stubs/: Forge loads the mod, Minecraft runs a server and a client, TACZ fires the gun.
package com.mivinor.taczmagic.example;

import com.mivinor.taczmagic.TaczMagicAscentMod;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.api.event.common.GunShootEvent;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.item.GunItem;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Loads the mod as Forge does, builds a world on a server and its copy on the client, and runs the
 * game one tick at a time. main presses X with the gun in hand, fires once the cast is ready and
 * prints what the player would see.
 */
public final class MagicAscentExample {
    /**
     * The key code for X; GLFW and ASCII both use 88. Every press in main and the tests uses this
     * code.
     */
    public static final int ASCEND_KEY = 88;
    /**
     * Hardness decides what the blast breaks. The tests show dirt at 0.5 breaks and obsidian at 50
     * is kept. As in Minecraft, -1 marks a block that never breaks.
     */
    public static final BlockState SOFT = new BlockState("dirt", 0.5F, true);
    public static final BlockState HARD = new BlockState("obsidian", 50.0F, true);
    public static final BlockState UNBREAKABLE = new BlockState("bedrock", -1.0F, true);
    /** Players stand on ground whose top is at this height. */
    public static final int GROUND = 64;

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level;
    public final ServerPlayer player;
    public final LivingEntity mob;
    public final ClientLevel clientLevel;
    public final LocalPlayer localPlayer;
    public final ResourceLocation gunId;
    public final ItemStack gun;
    private final PoseStack poseStack = new PoseStack();

    /** Forge's part: registers the mod's event subscribers for the client, constructs the mod and lets it register its keys. */
    public static void loadMod(Path gameDirectory) throws Exception {
        // Subscribers are filtered by this side below, so it has to be set before the scan.
        // Otherwise the client-only subscribers would not be registered.
        FMLEnvironment.dist = Dist.CLIENT;
        // The mod reads and writes config/tacz-magic-ascent-common.toml under this directory, so
        // each test directory has its own config.
        ModLoadingContext.gameDirectory = gameDirectory;
        EventBus modBus = new EventBus();
        // The root the mod's classes were loaded from. Files.walk below needs this to be a
        // directory on the file system.
        Path classes = Path.of(TaczMagicAscentMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // Scans only the mod's package and the packages under it.
        try (Stream<Path> files = Files.walk(classes.resolve(TaczMagicAscentMod.class.getPackageName().replace('.', '/')))) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                // A file a/b/C.class becomes the class name a.b.C.
                String name = classes.relativize(file).toString().replace(".class", "").replace('/', '.');
                // false: the class is not initialised by the scan. Its static code runs only once
                // registration or the mod first uses it.
                Class<?> type = Class.forName(name, false, TaczMagicAscentMod.class.getClassLoader());
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                // Registers only subscribers whose sides include the client, the dist set above.
                if (subscriber != null && List.of(subscriber.value()).contains(FMLEnvironment.dist)) {
                    (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                }
            }
        }
        // Needs a public no-argument constructor. It runs after the subscribers are registered and
        // before the key mappings are asked for.
        TaczMagicAscentMod.class.getConstructor().newInstance();
        // Posted on the mod bus. The jobs test expects key.tacz_magic_ascent.ascend in
        // KeyMapping.REGISTERED afterwards.
        modBus.post(new RegisterKeyMappingsEvent());
    }

    /**
     * A level from -64 to 320 whose ground is three soft layers on obsidian over bedrock, a gun that
     * TACZ knows with that id and type, the player holding it at the origin, a mob 20 blocks east and
     * the client's copy of the player and level.
     */
    public MagicAscentExample(String gunId, String gunType, long time) {
        this.gunId = ResourceLocation.m_135820_(gunId);
        // TACZ has to know the id and its type before any match. Magic guns are chosen by id or by
        // type, and the default is #sniper.
        CommonAssetsManager.get().putGunIndex(this.gunId, new CommonGunIndex(gunType));
        gun = new ItemStack(new GunItem(this.gunId));
        ResourceLocation overworld = new ResourceLocation("minecraft", "overworld");
        // Build height runs from -64 to 320. The time is a parameter so each game can start at a
        // time of its own.
        level = new ServerLevel(server, overworld, -64, 320, time);
        for (int x = -32; x <= 32; x++) {
            for (int z = -32; z <= 32; z++) {
                // From the bottom: bedrock at 59, obsidian at 60 and dirt from 61 to 63, so the
                // top of the ground is at 64.
                level.m_46597_(new BlockPos(x, GROUND - 5, z), UNBREAKABLE);
                level.m_46597_(new BlockPos(x, GROUND - 4, z), HARD);
                for (int y = GROUND - 3; y < GROUND; y++) {
                    level.m_46597_(new BlockPos(x, y, z), SOFT);
                }
            }
        }
        player = new ServerPlayer(level);
        player.m_6021_(0.5, GROUND, 0.5);
        player.onGround = true;
        player.setItemInHand(InteractionHand.MAIN_HAND, gun);
        // These three values come back in the experience packet once the cooldown bar is gone. The
        // experience test expects (0.4F, 120, 7).
        player.f_36078_ = 7;
        player.f_36079_ = 120;
        player.f_36080_ = 0.4F;
        // 100 health. The tests count the blast's damage down from this value.
        mob = new LivingEntity(level, UUID.randomUUID(), 100.0F);
        // 20 blocks east of the player, under Games.TARGET.
        mob.m_6021_(20.5, GROUND, 0.5);
        mob.onGround = true;

        // Same bounds and time as the server level. sync keeps the time in step from here on.
        clientLevel = new ClientLevel(overworld, -64, 320, time);
        localPlayer = new LocalPlayer(clientLevel, player.m_20148_());
        localPlayer.setItemInHand(InteractionHand.MAIN_HAND, gun);
        // In Minecraft, yaw -90 faces east (+x), toward the mob, and pitch 60 looks down.
        localPlayer.yRot = -90.0F;
        localPlayer.xRot = 60.0F;
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91074_ = localPlayer;
        minecraft.f_91073_ = clientLevel;
        // No screen is open. A press made while a screen is open is dropped (see the rules test).
        minecraft.f_91080_ = null;
        // Brings the client to the server's time and position before the first tick.
        sync();
    }

    /** One game tick: the client's tick, the server's, then a frame and its crosshair. True when the crosshair was hidden. */
    public boolean tick() {
        // The client tick comes before the server tick, so a key press taken here reaches the
        // server in the same tick.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        server.tick();
        // Runs after the server tick, so the frame below uses the server's new time and position.
        sync();
        // A partial tick of 0 draws the frame exactly at the tick.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                poseStack, 0.0F, new Camera(localPlayer.m_20299_(0.0F))));
        // post returns true when a subscriber cancelled the event, which here means the crosshair
        // is hidden.
        return MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(VanillaGuiOverlay.CROSSHAIR));
    }

    /** The client follows the server's time and where the server has its player. */
    private void sync() {
        clientLevel.time = level.m_46467_();
        localPlayer.m_6021_(player.m_20185_(), player.m_20186_(), player.m_20189_());
    }

    /** The player fires: the shot on the client, then the bullet's hit on a block on the server. True when the hit was cancelled. */
    public boolean shootAt(Vec3 target) {
        // The client's shot comes before the server's hit. The shot alone is what draws the shot
        // circle.
        MinecraftForge.EVENT_BUS.post(new GunShootEvent(localPlayer, gun, LogicalSide.CLIENT));
        // The server player owns the bullet, so the hit counts as the caster's own.
        EntityKineticBullet bullet = new EntityKineticBullet(level, player, gunId);
        bullet.m_6021_(target.f_82479_, target.f_82480_, target.f_82481_);
        // A hit that sets off the cast's blast is cancelled. An ordinary magic-gun explosion is
        // not.
        return MinecraftForge.EVENT_BUS.post(new AmmoHitBlockEvent(level, new BlockHitResult(target), bullet));
    }

    /** The batches the client drew since the last call, counted by texture (or render type). */
    public Map<String, Integer> drawn() {
        List<VertexConsumer> batches = Minecraft.m_91087_().m_91269_().m_110104_().drawn;
        Map<String, Integer> counts = new TreeMap<>();
        for (VertexConsumer batch : batches) {
            // Keyed by texture where there is one, otherwise by the render type's name, such as
            // lightning.
            counts.merge(batch.type.texture() == null ? batch.type.name() : batch.type.texture().toString(), 1, Integer::sum);
        }
        // Cleared so the next call counts only frames drawn after this one.
        batches.clear();
        return counts;
    }

    /** How many blocks of that state stand within the horizontal radius of the mob's column, from the bedrock to the top. */
    public int countBlocks(BlockState state, int radius) {
        int count = 0;
        // With radius 20 the corners are (0, 59, -20) and (40, 64, 20).
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(20 - radius, GROUND - 5, -radius), new BlockPos(20 + radius, GROUND, radius))) {
            count += level.m_8055_(pos).equals(state) ? 1 : 0;
        }
        return count;
    }

    /** Arguments: the gun id and its TACZ type (default: tacz:m700, a sniper). */
    public static void main(String[] args) throws Exception {
        loadMod(Path.of("run"));
        // Starts at time 0; the tests use later times.
        MagicAscentExample game = new MagicAscentExample(args.length > 0 ? args[0] : "tacz:m700", args.length > 1 ? args[1] : "sniper", 0L);
        System.out.println("Holding " + game.gunId + (args.length > 1 ? " (" + args[1] + ")" : " (sniper)") + " at height " + game.player.m_20186_() + "; pressing X");
        // Pressed before the loop, so tick 1 takes the press.
        KeyMapping.click(ASCEND_KEY);
        int chat = 0;
        // The cast is ready at tick 120 (see Games.ready), so the last five ticks show the hover.
        for (int tick = 1; tick <= 125; tick++) {
            boolean crosshairHidden = game.tick();
            // chat keeps its place across ticks, so each line prints once, with the tick it
            // arrived on.
            for (; chat < game.player.chat.size(); chat++) {
                System.out.println("tick " + tick + " chat: " + game.player.chat.get(chat).getString());
            }
            // && binds before ||: this prints every fifth tick up to 30, plus ticks 1 and 125.
            if (tick % 5 == 0 && tick <= 30 || tick == 1 || tick == 125) {
                System.out.printf("tick %d: height %.1f, crosshair %s, experience bar %s, drawn %s%n", tick, game.player.m_20186_(),
                        crosshairHidden ? "hidden" : "shown", experienceBar(game.player), game.drawn());
            }
        }
        game.player.actionBar.forEach(line -> System.out.println("action bar: " + line.getString()));
        // No gravity means a cast is running; without one there is nothing to fire at.
        if (!game.player.isNoGravity()) {
            System.out.println("No cast started.");
            return;
        }
        // Counted before firing so the loss from the blast can be shown.
        int soft = game.countBlocks(SOFT, 20);
        int hard = game.countBlocks(HARD, 20);
        Vec3 target = new Vec3(20.5, GROUND, 0.5);
        System.out.println("Firing at " + target + "; the hit was " + (game.shootAt(target) ? "cancelled" : "not cancelled")
                + "; explosions " + game.level.explosions + "; mob health " + game.mob.health);
        // 201 ticks cover the shock wave at tick 22, the end of the hover at 40 to 41 and the burn
        // waves up to 200.
        for (int tick = 1; tick <= 201; tick++) {
            game.tick();
            if (tick == 1 || tick == 22 || tick == 40 || tick == 41 || tick == 200) {
                System.out.printf("blast tick %d: mob health %.1f, mob effects %s, soft blocks broken %d of %d, obsidian kept %d of %d, drawn %s, player height %.1f%n",
                        tick, game.mob.health, game.mob.effects.size(), soft - game.countBlocks(SOFT, 20), soft,
                        game.countBlocks(HARD, 20), hard, game.drawn(), game.player.m_20186_());
            }
            if (game.player.lastFall != null) {
                System.out.printf("blast tick %d: the player landed at height %.1f; fall %s, health %.1f%n", tick, game.player.m_20186_(),
                        game.player.lastFall.isCanceled() ? "cancelled" : "not cancelled", game.player.health);
                // Reset so each landing prints once.
                game.player.lastFall = null;
            }
        }
        System.out.println("Sounds: " + game.level.sounds);
        System.out.println("Experience bar: " + experienceBar(game.player));
    }

    private static String experienceBar(ServerPlayer player) {
        List<Object> sent = player.f_8906_.sent;
        // With no packet sent the bar shows the player's real experience. Otherwise it shows the
        // progress from the last packet.
        return sent.isEmpty() ? "real" : String.format("%.3f", ((ClientboundSetExperiencePacket) sent.get(sent.size() - 1)).progress());
    }
}
