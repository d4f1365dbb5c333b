// Stand-in for the Bukkit API: settings read with SnakeYAML.
package org.bukkit.configuration.file;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

public class FileConfiguration implements ConfigurationSection {
    private final Map<?, ?> map;

    /**
     * A non-map value gives an empty configuration in this stub, unlike Bukkit's YAML loading,
     * which throws InvalidConfigurationException for such input.
     */
    public FileConfiguration(Object yaml) { map = yaml instanceof Map ? (Map<?, ?>) yaml : Map.of(); }

    /** Follows a path such as sections.name.key through the nested maps. */
    private Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key + "");
            if (deep && value instanceof Map) {
                new FileConfiguration(value).getKeys(true).forEach(sub -> keys.add(key + "." + sub));
            }
        });
        return keys;
    }

    @Override
    public long getLong(String path) { return get(path) instanceof Number number ? number.longValue() : 0; }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? new FileConfiguration(value) : null;
    }
}
