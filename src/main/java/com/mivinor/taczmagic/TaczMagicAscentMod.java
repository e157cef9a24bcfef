/*
 * Mod entry point whose constructor registers the config and then the mod's networking through
 * MagicNetwork.
 */
package com.mivinor.taczmagic;

import com.mivinor.taczmagic.network.MagicNetwork;

import net.minecraftforge.fml.common.Mod;

@Mod(TaczMagicAscentMod.MODID)
public class TaczMagicAscentMod {

    public static final String MODID = "tacz_magic_ascent";

    public TaczMagicAscentMod() {
        MagicConfig.register();
        MagicNetwork.register();
    }
}
