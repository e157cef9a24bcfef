// Stand-in for Minecraft's KeyMapping: a named key whose presses queue until they are taken.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashSet;
import java.util.Set;

public class KeyMapping {
    /** The mappings that the game knows, filled by RegisterKeyMappingsEvent. */
    public static final Set<KeyMapping> REGISTERED = new LinkedHashSet<>();

    public final String name;
    private final int key;
    private int clicks;

    /**
     * Type and category are ignored, unlike Minecraft's KeyMapping.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = key;
    }

    /** A press of a key on the keyboard: each registered mapping on that key queues it. */
    public static void click(int key) {
        REGISTERED.stream().filter(mapping -> mapping.key == key).forEach(mapping -> mapping.clicks++);
    }

    public boolean m_90859_() {
        if (clicks == 0) {
            return false;
        }
        clicks--;
        return true;
    }
}
