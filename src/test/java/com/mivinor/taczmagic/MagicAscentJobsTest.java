/*
 * Drives the mod through the example game, one test per feature the player meets. Each test starts
 * with Games.start, which loads the mod into a fresh directory and runs one tick, so tick counts
 * below start after that tick. press runs the tick that takes the key and ticks runs the rest. The
 * assertions read both the server's player and level and what the client drew, since the cast
 * spans both sides.
 */
package com.mivinor.taczmagic;

import static com.mivinor.taczmagic.Games.press;
import static com.mivinor.taczmagic.Games.start;
import static com.mivinor.taczmagic.Games.texts;
import static com.mivinor.taczmagic.Games.ticks;
import static com.mivinor.taczmagic.example.MagicAscentExample.GROUND;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivinor.taczmagic.example.MagicAscentExample;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.GunShootEvent;
import com.tacz.guns.entity.EntityKineticBullet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job, through the example that plays the host. */
class MagicAscentJobsTest {
    /**
     * Key under which drawn() counts the charge array's batches.
     */
    private static final String ARRAY = "tacz_magic_ascent:textures/effect/charge_array.png";

    @TempDir
    Path dir;

    @Test
    void loadingWritesTheConfigAndRegistersTheAscendKey() throws Exception {
        MagicAscentExample.loadMod(dir);
        String config = Files.readString(Games.configFile(dir));
        // A fresh directory gets the file with its comments and the default list, which holds the
        // sniper type tag.
        assertTrue(config.contains("# Guns that can use magic.") && config.contains("magicGuns = [\"#sniper\"]"), config);
        assertTrue(KeyMapping.REGISTERED.stream().anyMatch(key -> key.name.equals("key.tacz_magic_ascent.ascend")));
    }

    @Test
    void pressingXStartsTheCastOnTheServerAndTheClient() throws Exception {
        MagicAscentExample game = start(dir);
        KeyMapping.click(MagicAscentExample.ASCEND_KEY);
        // tick returns true when the crosshair overlay was cancelled, and after this first tick
        // the player is already free of gravity and above the ground.
        assertTrue(game.tick(), "the client began the cast and hides the crosshair");
        assertTrue(game.player.isNoGravity());
        assertTrue(game.player.m_20186_() > GROUND);
    }

    @Test
    void theCastRisesChantsHoversAndEndsSixtySecondsAfterReady() throws Exception {
        MagicAscentExample game = start(dir);
        press(game);
        // The press tick and 29 more make 30 ticks, after which the player has risen exactly 50
        // blocks and stays there.
        ticks(game, 29);
        assertEquals(GROUND + 50, game.player.m_20186_(), 1.0E-9);
        // A bullet from the mob, put one block east of the caster and one above during the hover;
        // one tick later the assertions expect its vector to have length 1.2 and point east, away
        // from the player.
        EntityKineticBullet bullet = new EntityKineticBullet(game.level, game.mob, game.gunId);
        bullet.m_6021_(game.player.m_20185_() + 1.0, game.player.m_20186_() + 1.0, game.player.m_20189_());
        game.tick();
        assertEquals(1.2, Math.sqrt(bullet.m_20184_().m_82556_()), 1.0E-9);
        assertTrue(bullet.m_20184_().f_82479_ > 0.0, "pushed away from the player");

        // This brings the count to 121 ticks after the press, one past ready at 120, and by then
        // all five chant lines have been sent in order.
        ticks(game, 90);
        assertEquals(List.of("Oh Gott, der Du in der Hoehe wohnst,", "Dein ist der Ruhm und die Ehre und der Sieg.",
                "Und Deinen Kindern wird zuteil Dein goettlicher Segen.", "Gepriesen sei Deine Herrlichkeit in Ewigkeit.", "Amen."),
                texts(game.player.chat));
        // 1198 more ticks reach 1319, one short of ready at 120 plus sixty seconds of 20 ticks
        // each (1200); the player still hovers, and the next tick ends the cast.
        ticks(game, 1198);
        assertTrue(game.player.isNoGravity());
        assertEquals(GROUND + 50, game.player.m_20186_(), 0.1);
        game.tick();
        assertFalse(game.player.isNoGravity());
        // Once the cast has ended, a hit is no longer cancelled.
        assertFalse(game.shootAt(Games.TARGET), "no blast once the cast has ended");
    }

    @Test
    void afterACastFallsStayHarmlessAndTheFirstFallIsCancelled() throws Exception {
        MagicAscentExample game = start(dir);
        press(game);
        ticks(game, 10);
        // The hit ends the cast during the rise, so the player then falls from well above the
        // ground.
        game.player.m_6469_(game.level.m_269111_().m_269264_(), 1.0F);
        ticks(game, 5);
        assertEquals(0.0F, game.player.f_19789_);
        land(game);
        // The first landing after the cast is cancelled, and health is 19: only the 1 point of the
        // hit is lost.
        assertTrue(game.player.lastFall.isCanceled());
        assertEquals(19.0F, game.player.health);

        // Clearing lastFall lets land wait for the next landing, and that fall from ten blocks is
        // no longer cancelled.
        game.player.lastFall = null;
        game.player.m_6021_(0.5, GROUND + 10, 0.5);
        land(game);
        assertFalse(game.player.lastFall.isCanceled(), "the protection ends with the fall it cancelled");
    }

    /**
     * Waits at most 100 ticks for the example to record a fall, and fails the test if none came.
     */
    private static void land(MagicAscentExample game) {
        for (int tick = 0; tick < 100 && game.player.lastFall == null; tick++) {
            game.tick();
        }
        assertTrue(game.player.lastFall != null, "landed");
    }

    @Test
    void theFirstHitOnceReadySetsOffTheBlast() throws Exception {
        MagicAscentExample game = start(dir);
        // ready leaves the game on the tick the cast becomes ready, so this shot is the first hit
        // while ready.
        Games.ready(game);
        int soft = game.countBlocks(MagicAscentExample.SOFT, 20);
        int hard = game.countBlocks(MagicAscentExample.HARD, 20);

        // The hit is cancelled, one explosion is made at the target, the bullet is removed and the
        // mob drops at once from 100 to 80.
        assertTrue(game.shootAt(Games.TARGET), "the block hit is cancelled");
        assertEquals("[(20.5, 64.0, 0.5)]", game.level.explosions.toString());
        assertTrue(game.level.entities.stream().noneMatch(EntityKineticBullet.class::isInstance), "the bullet is discarded");
        assertEquals(80.0F, game.mob.health);
        // The next 21 ticks take 1 more from the mob, and the 22nd tick brings the shock wave's
        // 10.
        ticks(game, 21);
        assertEquals(79.0F, game.mob.health);
        game.tick();
        assertEquals(69.0F, game.mob.health, "the shock wave at tick 22");
        // 21 + 1 + 17 = 39 ticks still hover, and the 40th tick after the shot ends the cast.
        ticks(game, 17);
        assertTrue(game.player.isNoGravity());
        game.tick();
        assertFalse(game.player.isNoGravity(), "the caster hovered 40 ticks");
        assertTrue(game.drawn().containsKey("lightning"), "the pillar reached the client");
        // More than 1000 soft blocks within 20 of the mob's column are gone, while every obsidian
        // block stays.
        assertTrue(game.countBlocks(MagicAscentExample.SOFT, 20) < soft - 1000);
        assertEquals(hard, game.countBlocks(MagicAscentExample.HARD, 20));
        // At 200 ticks after the shot the mob holds ten effects, one for each 20 ticks, and its
        // health is 60.
        ticks(game, 160);
        assertEquals(10, game.mob.effects.size(), "a burn wave with wither every 20 ticks");
        assertEquals(60.0F, game.mob.health);
    }

    @Test
    void aMagicGunsHitOutsideACastExplodes() throws Exception {
        MagicAscentExample game = start(dir);
        // Outside a cast the block hit is not cancelled but still explodes, the magic gun's hit on
        // the mob explodes too, and the ak47, which is not magic by default, adds nothing, so
        // exactly two explosions are listed.
        assertFalse(game.shootAt(new Vec3(5.5, GROUND, 0.5)));
        MinecraftForge.EVENT_BUS.post(new EntityHurtByGunEvent.Post(null, game.mob, game.player, game.gunId));
        MinecraftForge.EVENT_BUS.post(new EntityHurtByGunEvent.Post(null, game.mob, game.player, new ResourceLocation("tacz", "ak47")));
        assertEquals("[(5.5, 64.0, 0.5), (20.5, 64.9, 0.5)]", game.level.explosions.toString());
    }

    @Test
    void theExperienceBarDrainsOverTheCooldownThenShowsTheRealExperience() throws Exception {
        // A 2-second cooldown spreads the bar over 40 ticks.
        MagicAscentExample game = start(dir, "ascentCooldownSeconds = 2");
        press(game);
        // The press and 38 more ticks send 39 packets: the first shows 39/40 = 0.975 and the last
        // 1/40 = 0.025.
        ticks(game, 38);
        List<Object> sent = game.player.f_8906_.sent;
        assertEquals(0.975F, progress(sent.get(0)), 1.0E-6F);
        assertEquals(0.025F, progress(sent.get(sent.size() - 1)), 1.0E-6F);
        // The 40th tick sends a packet with the experience values the example set on the player,
        // which is the 40th packet in all.
        game.tick();
        assertEquals(new ClientboundSetExperiencePacket(0.4F, 120, 7), sent.get(sent.size() - 1));
        assertEquals(40, sent.size());
    }

    private static float progress(Object packet) {
        return ((ClientboundSetExperiencePacket) packet).progress();
    }

    @Test
    void theClientDrawsTheShotCircleAndTheChargeArrayAndHidesTheCrosshair() throws Exception {
        MagicAscentExample game = start(dir);
        // A client-side shot by the local player draws one shot circle in the next frame.
        MinecraftForge.EVENT_BUS.post(new GunShootEvent(game.localPlayer, game.gun, LogicalSide.CLIENT));
        game.tick();
        assertEquals(Map.of("tacz_magic_ascent:textures/effect/shot_circle.png", 1), game.drawn());

        // Over 150 ticks the crosshair is hidden on ticks 1 to 120 without a gap, and the charge
        // array is drawn on ticks 30 to 140, which is 111 ticks.
        KeyMapping.click(MagicAscentExample.ASCEND_KEY);
        List<Integer> hidden = new ArrayList<>();
        List<Integer> array = new ArrayList<>();
        for (int tick = 1; tick <= 150; tick++) {
            if (game.tick()) {
                hidden.add(tick);
            }
            if (game.drawn().containsKey(ARRAY)) {
                array.add(tick);
            }
        }
        assertEquals(List.of(1, 120), List.of(hidden.get(0), hidden.get(hidden.size() - 1)));
        assertEquals(120, hidden.size());
        assertEquals(List.of(30, 140), List.of(array.get(0), array.get(array.size() - 1)));
        assertEquals(111, array.size());
    }
}
