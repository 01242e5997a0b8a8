// Stand-in for the Bukkit server (the host program is not rebuilt): a console that loads the
// plug-in that plugin.yml names and hands it players' logins, quits and commands.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit's Server is an interface that the host implements; here it is a class that itself loads
 * the plug-in named in plugin.yml and drives it from console lines.
 */
public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new HashMap<>();
    private final Set<String> banned = new HashSet<>();
    private final PrintStream out;

    public Server(PrintStream out) {
        this.out = out;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public String getServerName() {
        return System.getProperty("bukkit.serverName", "Bukkit Server");
    }

    /**
     * A player here is created the first time a name appears, logged in or not, and is keyed by
     * the lower-cased name, keeping the first spelling. In Bukkit a Player exists only while
     * connected.
     */
    private Player player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new Player(name, out));
    }

    /**
     * Enables the plug-in with its data folder under pluginsFolder, reads console lines until
     * "stop" or the end of input, then disables it.
     */
    public void run(File pluginsFolder, BufferedReader in) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(
                getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.initialize(this, new File(pluginsFolder, description.getName()), description);
        plugin.onEnable();
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 2 && words[0].equals("login")) {
                boolean refused = banned.contains(words[1].toLowerCase());
                pluginManager.callEvent(new PlayerLoginEvent(player(words[1]),
                        refused ? PlayerLoginEvent.Result.KICK_BANNED : PlayerLoginEvent.Result.ALLOWED));
                if (refused) {
                    out.println(words[1] + " was refused: banned");
                }
            } else if (words.length == 2 && words[0].equals("ban")) {
                banned.add(words[1].toLowerCase());
            } else if (words.length == 2 && words[0].equals("quit")) {
                pluginManager.callEvent(new PlayerQuitEvent(player(words[1])));
            } else if (words.length == 2 && words[0].equals("op")) {
                player(words[1]).setOp(true);
            } else if (words.length > 1 && words[1].startsWith("/")) {
                String label = words[1].substring(1);
                Command command = plugin.getCommand(label);
                if (command == null) {
                    player(words[0]).sendMessage("Unknown command.");
                } else {
                    command.execute(player(words[0]), label, Arrays.copyOfRange(words, 2, words.length));
                }
            } else if (!line.isBlank()) {
                out.println("Lines: login NAME, quit NAME, op NAME, ban NAME, NAME /COMMAND ARGS..., stop");
            }
        }
        plugin.onDisable();
    }

    public static void main(String[] args) throws Exception {
        new Server(System.out).run(new File("plugins"), new BufferedReader(new InputStreamReader(System.in)));
        System.exit(0);
    }
}
