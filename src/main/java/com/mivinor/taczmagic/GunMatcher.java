/*
 * Decides whether an item stack is a gun that may use the magic. The stack must resolve to a TACZ
 * gun, and its id must not be on the disabled list. It must then match either an exact id on the
 * magic list or a '#sniper' entry, which looks the gun's type up in the TACZ gun index. Both lists
 * are read from the config on every call.
 */
package com.mivinor.taczmagic;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class GunMatcher {
    private static final String SNIPER_ENTRY = "#sniper";
    private static final String SNIPER_TYPE = "sniper";

    private GunMatcher() {
    }

    public static boolean isEnabledMagicGun(ItemStack stack) {
        IGun iGun = IGun.getIGunOrNull(stack);
        if (iGun == null) {
            return false;
        }

        return isEnabledGunId(iGun.getGunId(stack));
    }

    public static boolean isEnabledGunId(ResourceLocation gunId) {
        // The disabled list is checked first, so it wins even when the same id is also listed in
        // magicGuns or covered by '#sniper'.
        if (containsGunId(MagicConfig.DISABLED_GUNS.get(), gunId)) {
            return false;
        }

        for (String value : MagicConfig.MAGIC_GUNS.get()) {
            // A '#sniper' entry that does not match falls through to the remaining entries instead
            // of rejecting the gun.
            if (SNIPER_ENTRY.equalsIgnoreCase(value)) {
                if (isSniperGun(gunId)) {
                    return true;
                }
                continue;
            }

            // Entries that fail to parse come back null and are skipped. Validation only rejects
            // blank strings, so such entries can reach this point.
            ResourceLocation configuredId = ResourceLocation.m_135820_(value);
            if (configuredId != null && configuredId.equals(gunId)) {
                return true;
            }
        }

        return false;
    }

    private static boolean containsGunId(Iterable<? extends String> values, ResourceLocation gunId) {
        for (String value : values) {
            ResourceLocation configuredId = ResourceLocation.m_135820_(value);
            if (configuredId != null && configuredId.equals(gunId)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isSniperGun(ResourceLocation gunId) {
        // An id with no gun index counts as not a sniper, and the type comparison ignores case.
        CommonGunIndex index = CommonAssetsManager.get().getGunIndex(gunId);
        return index != null && SNIPER_TYPE.equalsIgnoreCase(index.getType());
    }
}
