// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit.configuration.file;

import java.util.Map;

/** A YAML file's values by dotted path; each getter gives its default when the path is missing. */
public class FileConfiguration {

    private final Map<?, ?> root;

    public FileConfiguration(Map<?, ?> root) {
        this.root = root;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    private Object get(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            node = node instanceof Map<?, ?> section ? section.get(part) : null;
        }
        return node;
    }
}
