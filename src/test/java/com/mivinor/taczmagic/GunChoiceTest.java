/*
 * Checks how the config file decides which held items count as enabled magic guns, and what
 * becomes of values that break the spec. Both tests write the file into their temporary game
 * directory before loadMod, so the mod reads it on load. The first test then rewrites the file and
 * reloads the spec, to show that the choice follows the file while the game runs.
 */
package com.mivinor.taczmagic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivinor.taczmagic.example.MagicAscentExample;
import com.tacz.guns.item.GunItem;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GunChoiceTest {
    /**
     * JUnit gives each test its own directory, so a config written by one test never reaches
     * another.
     */
    @TempDir
    Path dir;

    /**
     * Registers the id in the common gun index with the given type, then builds a stack of a gun
     * item with that id, which is how the matcher sees a held TACZ gun.
     */
    private static ItemStack gun(String id, String type) {
        CommonAssetsManager.get().putGunIndex(ResourceLocation.m_135820_(id), new CommonGunIndex(type));
        return new ItemStack(new GunItem(ResourceLocation.m_135820_(id)));
    }

    @Test
    void theConfigFileChoosesTheMagicGuns() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // The list mixes an entry that is not an id, a type tag in capitals and a plain id, and
        // awp is disabled even though it is a sniper.
        Files.writeString(Games.configFile(dir), "magicGuns = [\"not a gun id\", \"#SNIPER\", \"tacz:ak47\"]\ndisabledGuns = [\"tacz:awp\"]\n");
        MagicAscentExample.loadMod(dir);

        // Matches #SNIPER although the type is written Sniper, so type tags compare without regard
        // to case, and the bad entry does not stop the others.
        assertTrue(GunMatcher.isEnabledMagicGun(gun("tacz:m700", "Sniper")));
        // disabledGuns wins over a type match.
        assertFalse(GunMatcher.isEnabledMagicGun(gun("tacz:awp", "sniper")));
        assertTrue(GunMatcher.isEnabledMagicGun(gun("tacz:ak47", "rifle")));
        // A rifle counts only when its own id is listed.
        assertFalse(GunMatcher.isEnabledMagicGun(gun("tacz:hk416", "rifle")));
        assertFalse(GunMatcher.isEnabledMagicGun(new ItemStack(new Item())));

        Files.writeString(Games.configFile(dir), "magicGuns = [\"tacz:hk416\"]\n");
        // After the reload only hk416 is listed, so m700 loses its magic: the written list
        // replaces the default #sniper rather than adding to it.
        MagicConfig.SPEC.reload();
        assertTrue(GunMatcher.isEnabledMagicGun(gun("tacz:hk416", "rifle")));
        assertFalse(GunMatcher.isEnabledMagicGun(gun("tacz:m700", "sniper")));
    }

    @Test
    void valuesThatDoNotFitTheSpecAreDroppedOrFallBackToTheirDefaults() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(Games.configFile(dir), "disabledGuns = [\"awp\", \"tacz:awp\"]\nexplosionRadius = 500.0\nascentCooldownSeconds = \"soon\"\n");
        MagicAscentExample.loadMod(dir);

        // The entry without a namespace is dropped, while the full id stays.
        assertEquals(List.of("tacz:awp"), MagicConfig.DISABLED_GUNS.get());
        // 500 is not kept and the radius reads 16.0, and the text value for the cooldown gives way
        // to 60.
        assertEquals(16.0, MagicConfig.EXPLOSION_RADIUS.get());
        assertEquals(60, MagicConfig.ASCENT_COOLDOWN_SECONDS.get());
        // Loading also writes the corrected values back to the file.
        String written = Files.readString(Games.configFile(dir));
        assertTrue(written.contains("disabledGuns = [\"tacz:awp\"]") && written.contains("explosionRadius = 16.0"), written);
    }
}
