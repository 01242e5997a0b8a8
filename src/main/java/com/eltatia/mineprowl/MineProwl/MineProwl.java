package com.eltatia.mineprowl.MineProwl;

import com.eltatia.mineprowl.entity.PlayerEntity;
import com.eltatia.mineprowl.entity.PlayerFriendRelationEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.PersistenceException;

import org.bukkit.Location;
import org.bukkit.configuration.Configuration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class MineProwl extends JavaPlugin { //extend JavaPlugin to create a plugin
	//Initialize objects
	private final MineProwlCommandExecutor commandExecutor = new MineProwlCommandExecutor(this);
	private final MineProwlPlayerListener playerListener = new MineProwlPlayerListener(this);
	public Location playerLoc; //stored player location
	
	/**
	 * This method is called automatically when the plugin is disabled.
	 */
	public void onDisable() {
		getLogger().info(this + " disabled");
	}

	/**
	 * This method is called automatically when the plugin is enabled through
	 * the console.
	 */
	public void onEnable() {
		
		//Bind command executor to this plugin's commands in the plugin.yml :)
		this.getCommand("MineProwl").setExecutor(commandExecutor);
		
		//Register events with Bukkit
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(playerListener, this);

		//Config file setup
		final Configuration myConfig = getConfig();
		// Copy the default values into the config
		myConfig.options().copyDefaults(true);
		// Writes the defaults to disk, so the config file exists after the first enable.
		saveConfig(); // write the config file
		setupDatabase();
		
		getLogger().info("MineProwl Plugin enabled.");
	}
	
	/**
	 * Check to see if this is the first time using this plugin and if so, install the database
	 */
	private void setupDatabase() {
		try {
			// Row counts are used only as a probe. If either entity's table cannot be queried, the
			// PersistenceException is treated as first use and the schema is installed.
			getDatabase().find(PlayerEntity.class).findRowCount();
			getDatabase().find(PlayerFriendRelationEntity.class).findRowCount();
		} catch (final PersistenceException ex) {
			getLogger().info("Installing database for " +  getDescription().getName() + " due to first time usage");
			installDDL();
		}
	}

	//Specify the classes of the databases to be used in this plugin
	public List<Class<?>> getDatabaseClasses() {
		// Every entity the plugin queries must be listed here, because Bukkit's database layer
		// maps only the classes this method returns. The probes in setupDatabase use these same
		// two.
		final List<Class<?>> list = new ArrayList<Class<?>>();
		list.add(PlayerEntity.class);
		list.add(PlayerFriendRelationEntity.class);
		return list;
	}
}
