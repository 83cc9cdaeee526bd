/*
 * Stand-in for the Bukkit API's PluginDescriptionFile: the values of a plugin's plugin.yml.
 */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream in) {
        yaml = new Yaml().load(in);
    }

    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    public String getWebsite() {
        // A missing key gives the text "null", where Bukkit gives null.
        return String.valueOf(yaml.get("website"));
    }

    public List<String> getAuthors() {
        // Reads only author, never authors.
        return List.of(String.valueOf(yaml.get("author")));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of());
    }
}
