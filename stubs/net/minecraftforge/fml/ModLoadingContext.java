// Stand-in for Forge's ModLoadingContext: loads each config a mod registers from the game directory's config folder.
package net.minecraftforge.fml;

import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    /** The game directory, a setting of the host's. */
    public static Path gameDirectory = Path.of("run");

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        // Loads at once; Forge loads it later, during mod loading.
        spec.load(gameDirectory.resolve("config").resolve(fileName));
    }
}
