// Stand-in for Minecraft's chat Component: a literal text, or a key that the loaded mods' lang files translate.
package net.minecraft.network.chat;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Component {
    private static Map<String, String> language;

    private final String text;
    private final boolean translatable;

    private Component(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public static Component m_237113_(String text) {
        return new Component(text, false);
    }

    public static Component m_237115_(String key) {
        return new Component(key, true);
    }

    /** The text as the client shows it: a key without a translation shows as itself. */
    public String getString() {
        return translatable ? language().getOrDefault(text, text) : text;
    }

    /**
     * Minecraft's components print a debug form here, not the shown text.
     */
    @Override
    public String toString() {
        return getString();
    }

    /** en_us.json of every mod that a META-INF/mods.toml on the classpath names. */
    private static synchronized Map<String, String> language() {
        // Only en_us files are read, whatever language is picked, and a key found in two mods
        // keeps the later file's text.
        if (language == null) {
            Map<String, String> loaded = new HashMap<>();
            ClassLoader loader = Component.class.getClassLoader();
            try {
                for (URL modsToml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                    for (UnmodifiableConfig mod : read(modsToml).<List<UnmodifiableConfig>>get("mods")) {
                        URL lang = loader.getResource("assets/" + mod.get("modId") + "/lang/en_us.json");
                        if (lang != null) {
                            for (Map.Entry<String, JsonElement> line : JsonParser.parseReader(reader(lang)).getAsJsonObject().entrySet()) {
                                loaded.put(line.getKey(), line.getValue().getAsString());
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            language = loaded;
        }
        return language;
    }

    private static UnmodifiableConfig read(URL toml) throws IOException {
        try (Reader reader = reader(toml)) {
            return new TomlParser().parse(reader);
        }
    }

    private static Reader reader(URL url) throws IOException {
        return new InputStreamReader(url.openStream(), StandardCharsets.UTF_8);
    }
}
