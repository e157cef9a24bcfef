package com.mivinor.taczmagic;

import com.mivinor.taczmagic.example.MagicAscentExample;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/** Starts the game of the example for a test, in its own game directory and at a later time than any before. */
final class Games {
    /** A block under the mob, 20 blocks east of the player. */
    static final Vec3 TARGET = new Vec3(20.5, MagicAscentExample.GROUND, 0.5);

    /**
     * Starts high and grows by 100000 with each start, so every game starts later than the one
     * before, across all tests in a run.
     */
    private static long time = 1_000_000L;

    private Games() {
    }

    static Path configFile(Path gameDirectory) {
        return gameDirectory.resolve("config/tacz-magic-ascent-common.toml");
    }

    /** Loads the mod with a config file of these lines (none: the defaults), then runs one tick with a sniper in hand. */
    static MagicAscentExample start(Path gameDirectory, String... configLines) throws Exception {
        // With no lines the file is left alone and the mod writes its defaults.
        if (configLines.length > 0) {
            Files.createDirectories(configFile(gameDirectory).getParent());
            Files.writeString(configFile(gameDirectory), String.join("\n", configLines));
        }
        MagicAscentExample.loadMod(gameDirectory);
        time += 100_000L;
        MagicAscentExample game = new MagicAscentExample("tacz:m700", "sniper", time);
        // The first tick is run and its drawn batches are dropped. Tests then count only what they
        // cause themselves.
        game.tick();
        game.drawn();
        return game;
    }

    /** Presses X and runs the tick that takes the press. */
    static void press(MagicAscentExample game) {
        KeyMapping.click(MagicAscentExample.ASCEND_KEY);
        game.tick();
    }

    /** Presses X and runs the game until the cast is ready. */
    static void ready(MagicAscentExample game) {
        press(game);
        // 1 + 119 = 120 ticks from the press, the tick the cast becomes ready.
        ticks(game, 119);
    }

    static void ticks(MagicAscentExample game, int count) {
        for (int i = 0; i < count; i++) {
            game.tick();
        }
    }

    static List<String> texts(List<Component> lines) {
        return lines.stream().map(Component::getString).toList();
    }
}
