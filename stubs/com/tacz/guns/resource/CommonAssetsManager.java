// Stand-in for TACZ's CommonAssetsManager: the guns that the loaded gun packs define.
package com.tacz.guns.resource;

import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class CommonAssetsManager {
    private static final CommonAssetsManager INSTANCE = new CommonAssetsManager();

    private final Map<ResourceLocation, CommonGunIndex> guns = new HashMap<>();

    public static CommonAssetsManager get() {
        return INSTANCE;
    }

    public CommonGunIndex getGunIndex(ResourceLocation id) {
        return guns.get(id);
    }

    /** A gun that a loaded gun pack defines. */
    public void putGunIndex(ResourceLocation id, CommonGunIndex index) {
        guns.put(id, index);
    }
}
