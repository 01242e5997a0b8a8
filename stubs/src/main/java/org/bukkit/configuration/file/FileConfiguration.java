// Stand-in for the Bukkit API (not served by any registry here): a YAML configuration file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.configuration.Configuration;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends Configuration {
    /** Reads the defaults (may be null) and the file's values, if it exists. */
    public FileConfiguration(InputStream defaults, File file) throws IOException {
        if (defaults != null) {
            try (defaults) {
                putAll(this.defaults, new Yaml().load(defaults));
            }
        }
        if (file.exists()) {
            try (Reader in = new FileReader(file)) {
                putAll(values, new Yaml().load(in));
            }
        }
    }

    private static void putAll(Map<String, Object> into, Map<String, Object> from) {
        if (from != null) {
            into.putAll(from);
        }
    }

    public void save(File file) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        if (copyDefaults) {
            out.putAll(defaults);
        }
        out.putAll(values);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            new Yaml().dump(out, writer);
        }
    }
}
