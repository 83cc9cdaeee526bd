/*
 * Stand-in for the Bukkit API's FileConfiguration: nested sections addressed by dotted paths,
 * with defaults that every getter and contains fall back to. options() is the configuration
 * itself, where copyDefaults(true) makes save write the defaults beneath the values.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Map<String, Object> values;
    private FileConfiguration defaults;
    private boolean copyDefaults;

    /** Keys become text, so a numbered key such as 0 is read by the path "….0". */
    FileConfiguration(Map<?, ?> values) {
        this.values = new LinkedHashMap<>();
        values.forEach((key, value) -> this.values.put(String.valueOf(key), value instanceof Map<?, ?> section ? new FileConfiguration(section).values : value));
    }

    public Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? section.get(key) : null;
        }
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean value && value;
    }

    public int getInt(String path) {
        return get(path) instanceof Number value ? value.intValue() : 0;
    }

    /**
     * Every item is kept here as text, where Bukkit's list skips items that are neither strings
     * nor primitive wrappers.
     */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> value) {
            value.forEach(item -> list.add(String.valueOf(item)));
        }
        return list;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = values;
        for (int k = 0; k < keys.length - 1; k++) {
            // A path through a value that is not a section fails here with ClassCastException,
            // where Bukkit replaces that value with a new section.
            section = (Map<String, Object>) section.computeIfAbsent(keys[k], key -> new LinkedHashMap<String, Object>());
        }
        // A null value is stored under the key here, where Bukkit removes the key.
        section.put(keys[keys.length - 1], value);
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public FileConfiguration options() {
        return this;
    }

    public FileConfiguration copyDefaults(boolean copyDefaults) {
        this.copyDefaults = copyDefaults;
        return this;
    }

    public void save(File file) throws IOException {
        file.getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(copyDefaults && defaults != null ? merge(defaults.values, values) : values));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> under, Map<String, Object> over) {
        Map<String, Object> merged = new LinkedHashMap<>(under);
        over.forEach((key, value) -> merged.merge(key, value, (old, now) -> old instanceof Map && now instanceof Map ? merge((Map<String, Object>) old, (Map<String, Object>) now) : now));
        return merged;
    }
}
