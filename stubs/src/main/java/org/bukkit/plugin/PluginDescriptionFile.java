// Stand-in for the Bukkit API (not served by any registry here): the plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> yml;

    /**
     * Nothing is validated here: a missing name or main just gives null, where Bukkit throws
     * InvalidDescriptionException.
     */
    public PluginDescriptionFile(InputStream in) throws IOException {
        try (in) {
            yml = new Yaml().load(in);
        }
    }

    public String getName() {
        return (String) yml.get("name");
    }

    public String getVersion() {
        return String.valueOf(yml.get("version"));
    }

    public String getMain() {
        return (String) yml.get("main");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) yml.get("commands");
    }
}
