/*
 * Checks the conditions around the cast: which starts are refused and with which action-bar
 * message, what ends a cast early, when chant lines and the blast happen, what the blast spares,
 * and edge cases of config values. Tests that need more than one game start each one in its own
 * subdirectory, so every game gets its own config file.
 */
package com.mivinor.taczmagic;

import static com.mivinor.taczmagic.Games.TARGET;
import static com.mivinor.taczmagic.Games.press;
import static com.mivinor.taczmagic.Games.ready;
import static com.mivinor.taczmagic.Games.start;
import static com.mivinor.taczmagic.Games.texts;
import static com.mivinor.taczmagic.Games.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivinor.taczmagic.example.MagicAscentExample;
import com.tacz.guns.api.event.common.GunShootEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that the jobs rest on. */
class MagicAscentRulesTest {
    /**
     * A liquid block, put at the player's position to cast or hover in water.
     */
    private static final BlockState WATER = new BlockState("water", 100.0F, false);

    @TempDir
    Path dir;

    /**
     * A hit of 1 point, used to end a cast or to start the ascent cooldown.
     */
    private static void hurt(MagicAscentExample game) {
        game.player.m_6469_(game.level.m_269111_().m_269264_(), 1.0F);
    }

    @Test
    void castsAreRefusedWithTheMessageThePlayerSees() throws Exception {
        MagicAscentExample game = start(dir);
        ServerPlayer player = game.player;
        // A press while a screen is open is dropped, not kept: after the screen closes, the next
        // tick starts nothing.
        Minecraft.m_91087_().f_91080_ = new Screen();
        press(game);
        Minecraft.m_91087_().f_91080_ = null;
        game.tick();
        assertFalse(player.isNoGravity(), "a press in a menu is dropped");

        // The off hand holds nothing, and this refusal, like the one for a running cast, adds no
        // action-bar line, as the four messages at the end show.
        assertFalse(MagicServerEvents.tryStart(player, InteractionHand.OFF_HAND), "no magic gun");
        // A one-tick item cooldown on the gun refuses the cast with the cooldown message, and it
        // has run out after the tick that follows.
        player.m_36335_().addCooldown(game.gun.m_41720_(), 1);
        assertFalse(MagicServerEvents.tryStart(player, InteractionHand.MAIN_HAND));
        game.tick();
        game.level.m_46597_(player.m_20183_(), WATER);
        assertFalse(MagicServerEvents.tryStart(player, InteractionHand.MAIN_HAND));
        game.level.m_46597_(player.m_20183_(), BlockState.AIR);
        player.vehicle = game.mob;
        assertFalse(MagicServerEvents.tryStart(player, InteractionHand.MAIN_HAND));
        player.vehicle = null;
        // With nothing in the way the cast starts.
        assertTrue(MagicServerEvents.tryStart(player, InteractionHand.MAIN_HAND));
        assertFalse(MagicServerEvents.tryStart(player, InteractionHand.MAIN_HAND), "a cast already runs");
        // The hit ends the cast and starts the ascent cooldown, which refuses the next start.
        hurt(game);
        assertFalse(MagicServerEvents.tryStart(player, InteractionHand.MAIN_HAND), "the ascent cooldown");
        assertEquals(List.of("Magic ascent is cooling down.", "Cannot cast here.", "Cannot cast here.", "Magic ascent is cooling down."),
                texts(player.actionBar));
    }

    @Test
    void theCastEndsEarlyWhenHurtWhenItsHandLetsTheGunGoInWaterOrOnLogout() throws Exception {
        MagicAscentExample hurt = start(dir.resolve("hurt"));
        press(hurt);
        hurt(hurt);
        assertFalse(hurt.player.isNoGravity());
        // A cast broken by a hit leaves both a particle and a sound named cast_broken in the
        // level.
        assertTrue(hurt.level.particles.contains("cast_broken") && hurt.level.sounds.contains("cast_broken"));

        MagicAscentExample offHand = start(dir.resolve("off-hand"));
        // The gun is moved on both the server's and the client's player, so the two copies agree.
        for (var player : List.of(offHand.player, offHand.localPlayer)) {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.setItemInHand(InteractionHand.OFF_HAND, offHand.gun);
        }
        press(offHand);
        assertTrue(offHand.player.isNoGravity(), "cast with the gun in the off hand");
        // Taking the gun from the hand that cast ends the cast on the next tick.
        offHand.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        offHand.tick();
        assertFalse(offHand.player.isNoGravity());

        MagicAscentExample water = start(dir.resolve("water"));
        press(water);
        // Water at the player's position ends the cast on the next tick.
        water.level.m_46597_(water.player.m_20183_(), WATER);
        water.tick();
        assertFalse(water.player.isNoGravity());

        MagicAscentExample logout = start(dir.resolve("logout"));
        press(logout);
        // Removing the player from the server's list clears no-gravity at once, with no tick in
        // between.
        logout.server.m_6846_().remove(logout.player);
        assertFalse(logout.player.isNoGravity(), "the player is saved without the no-gravity flag");
    }

    @Test
    void theChantLinesNotYetSentComeAtOnceWhenReady() throws Exception {
        MagicAscentExample game = start(dir, "chantOnAscent = false");
        press(game);
        // With chanting off, nothing is sent in the 119 ticks after the press; turned on before
        // tick 120, the tick of ready, it sends all five lines in that one tick.
        ticks(game, 118);
        assertEquals(List.of(), game.player.chat);
        Files.writeString(Games.configFile(dir), "chantOnAscent = true");
        MagicConfig.SPEC.reload();
        game.tick();
        assertEquals(5, game.player.chat.size());
    }

    @Test
    void onlyTheFirstHitWhileReadySetsOffABlast() throws Exception {
        MagicAscentExample game = start(dir);
        press(game);
        // 101 ticks after the press the cast is not ready and the hit is not cancelled; at 120 the
        // first hit is, and a second hit is neither cancelled nor turned into an ordinary
        // explosion.
        ticks(game, 100);
        assertFalse(game.shootAt(TARGET), "not ready yet");
        ticks(game, 19);
        assertTrue(game.shootAt(TARGET));
        assertFalse(game.shootAt(TARGET));
        assertEquals(1, game.level.explosions.size(), "a hit during the cast makes no ordinary explosion");
    }

    @Test
    void theBlastKeepsUnbreakableBlocksDropsOnlyWhenAskedAndCanSpareTheTerrain() throws Exception {
        MagicAscentExample dropping = start(dir.resolve("drops"), "dropBlocks = true");
        int soft = dropping.countBlocks(MagicAscentExample.SOFT, 20);
        // Counts taken before the cast: bedrock is untouched, and with drops on each broken soft
        // block leaves exactly one drop.
        int unbreakable = dropping.countBlocks(MagicAscentExample.UNBREAKABLE, 20);
        ready(dropping);
        dropping.shootAt(TARGET);
        ticks(dropping, 40);
        assertEquals(unbreakable, dropping.countBlocks(MagicAscentExample.UNBREAKABLE, 20));
        assertEquals(soft - dropping.countBlocks(MagicAscentExample.SOFT, 20), dropping.level.drops.size());

        MagicAscentExample spared = start(dir.resolve("spared"), "terrainDamage = false");
        ready(spared);
        spared.shootAt(TARGET);
        ticks(spared, 40);
        // The soft count from the first game serves here because both worlds are built alike, and
        // with terrain damage off every soft block stands.
        assertEquals(soft, spared.countBlocks(MagicAscentExample.SOFT, 20));
    }

    @Test
    void theShockWaveSparesTheCaster() throws Exception {
        MagicAscentExample game = start(dir);
        ready(game);
        game.shootAt(TARGET);
        ticks(game, 10);
        // Ten ticks after the shot the caster is moved 12 blocks west of the target and kept there
        // past the 22nd tick, when the shock wave came in the blast test, yet health stays 20 and
        // no push of 1 or more is seen.
        game.player.m_6021_(TARGET.f_82479_ - 12.0, TARGET.f_82480_, TARGET.f_82481_);
        ticks(game, 12);
        assertEquals(20.0F, game.player.health);
        assertTrue(Math.abs(game.player.m_20184_().f_82479_) < 1.0, "not pushed");
    }

    @Test
    void aCooldownOfZeroShowsNoBarAndAllowsTheNextCastAtOnce() throws Exception {
        MagicAscentExample game = start(dir, "ascentCooldownSeconds = 0");
        press(game);
        // With 0 seconds the hit ends the cast without a cooldown, so the next start succeeds, and
        // no experience packet was ever sent.
        hurt(game);
        assertTrue(MagicServerEvents.tryStart(game.player, InteractionHand.MAIN_HAND));
        assertEquals(List.of(), game.player.f_8906_.sent);
    }

    @Test
    void theShotCircleIsForThePlayersOwnShotsAndCanBeHiddenDuringACast() throws Exception {
        MagicAscentExample game = start(dir, "hideAscentShotMagicCircle = true");
        // A mob's shot and a server-side shot draw nothing, and with hideAscentShotMagicCircle the
        // player's own shot during a cast draws nothing either; drawn is read once at the end, so
        // it covers every frame since start.
        MinecraftForge.EVENT_BUS.post(new GunShootEvent(game.mob, game.gun, LogicalSide.CLIENT));
        MinecraftForge.EVENT_BUS.post(new GunShootEvent(game.localPlayer, game.gun, LogicalSide.SERVER));
        game.tick();
        press(game);
        MinecraftForge.EVENT_BUS.post(new GunShootEvent(game.localPlayer, game.gun, LogicalSide.CLIENT));
        game.tick();
        assertEquals(List.of(), List.copyOf(game.drawn().keySet()));
    }
}
