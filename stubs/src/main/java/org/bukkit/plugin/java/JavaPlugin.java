// Stand-in for the Bukkit API (not served by any registry here): what the host hands a plug-in,
// with its config.yml and an Ebean server on an H2 file database in its data folder.
package org.bukkit.plugin.java;

import com.avaje.ebean.EbeanServer;
import com.avaje.ebean.EbeanServerFactory;
import com.avaje.ebean.config.DataSourceConfig;
import com.avaje.ebean.config.ServerConfig;
import com.avaje.ebeaninternal.api.SpiEbeanServer;
import com.avaje.ebeaninternal.server.ddl.DdlGenerator;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
    private final Map<String, Command> commands = new HashMap<>();
    private Server server;
    private File dataFolder;
    private PluginDescriptionFile description;
    private FileConfiguration config;
    private EbeanServer database;

    /** Called by the host before onEnable. */
    public void initialize(Server server, File dataFolder, PluginDescriptionFile description) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.description = description;
        for (Map.Entry<String, Map<String, Object>> command : description.getCommands().entrySet()) {
            commands.put(command.getKey().toLowerCase(),
                    new Command(command.getKey(), (String) command.getValue().get("usage")));
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public List<Class<?>> getDatabaseClasses() {
        return new ArrayList<Class<?>>();
    }

    public Logger getLogger() {
        return Logger.getLogger(getName());
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public String getName() {
        return description.getName();
    }

    /** Command names are matched case-insensitively. */
    public Command getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            try {
                config = new FileConfiguration(getClass().getClassLoader().getResourceAsStream("config.yml"),
                        new File(dataFolder, "config.yml"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public EbeanServer getDatabase() {
        if (database == null) {
            DataSourceConfig dataSource = new DataSourceConfig();
            dataSource.setDriver("org.h2.Driver");
            dataSource.setUrl("jdbc:h2:" + new File(dataFolder, getName()).getAbsolutePath());
            dataSource.setUsername("sa");
            dataSource.setPassword("");
            ServerConfig serverConfig = new ServerConfig();
            // Ebean keeps connection pools by server name and puts the name into the entities'
            // subclass names, so each data folder gets its own name, made of word characters.
            serverConfig.setName(dataFolder.getAbsolutePath().replaceAll("\\W", "_"));
            serverConfig.setDefaultServer(false);
            serverConfig.setRegister(false);
            serverConfig.setDataSourceConfig(dataSource);
            serverConfig.setClasses(getDatabaseClasses());
            // Ebean subclasses the entities in the context class loader: make it the plug-in's.
            Thread thread = Thread.currentThread();
            ClassLoader previous = thread.getContextClassLoader();
            thread.setContextClassLoader(getClass().getClassLoader());
            try {
                database = EbeanServerFactory.create(serverConfig);
            } finally {
                thread.setContextClassLoader(previous);
            }
        }
        return database;
    }

    /** Creates the tables of getDatabaseClasses() with Ebean's DDL generator. */
    public void installDDL() {
        DdlGenerator generator = ((SpiEbeanServer) getDatabase()).getDdlGenerator();
        generator.runScript(false, generator.generateCreateDdl());
    }

    @Override
    public String toString() {
        return getName() + " v" + description.getVersion();
    }
}
