// Stand-in for the Paper server API: a plugin's YAML settings read by dotted path.
package org.bukkit.configuration.file;

import java.util.List;
import java.util.Map;

public class FileConfiguration {

    private final List<Map<?, ?>> layers;

    /** The first layer that holds a path answers for it (the data folder's file, then the jar's). */
    public FileConfiguration(List<Map<?, ?>> layers) {
        this.layers = layers;
    }

    public Object get(String path, Object def) {
        for (Map<?, ?> layer : layers) {
            Object value = layer;
            for (String part : path.split("\\.")) {
                value = value instanceof Map<?, ?> section ? section.get(part) : null;
            }
            if (value != null) return value;
        }
        return def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? null : value.toString();
    }
}
