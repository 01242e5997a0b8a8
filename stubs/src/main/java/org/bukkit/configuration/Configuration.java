// Stand-in for the Bukkit API (not served by any registry here): values with defaults behind them.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class Configuration {
    protected final Map<String, Object> values = new LinkedHashMap<>();
    protected final Map<String, Object> defaults = new LinkedHashMap<>();
    protected boolean copyDefaults;

    public Options options() {
        return new Options();
    }

    /** The value at path, else its default, else false. */
    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(values.containsKey(path) ? values.get(path) : defaults.get(path));
    }

    public class Options {
        /** With true, the defaults are written out with the values on save. */
        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }
}
