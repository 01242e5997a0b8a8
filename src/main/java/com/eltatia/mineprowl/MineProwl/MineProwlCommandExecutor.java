/*
 * Handles the /mineprowl command for ops and holders of the mineprowl.use permission, sending the
 * sender to a helper based on the argument count and the first argument. The helpers share two
 * Ebean tables reached through the plugin: PlayerEntity rows hold each player's Prowl token, and
 * PlayerFriendRelationEntity rows hold tracker/friend pairs, with names stored lowercased.
 * register and validate check a token against Prowl with ProwlClient.verifyApiKey; track and
 * untrack add or delete one pair; list and whotracksme read pairs from either side. A helper
 * returning true means the command was handled, and false makes Bukkit print the command's usage
 * text.
 */
package com.eltatia.mineprowl.MineProwl;

import com.avaje.ebean.EbeanServer;
import com.eltatia.mineprowl.entity.PlayerEntity;
import com.eltatia.mineprowl.entity.PlayerFriendRelationEntity;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import net.sourceforge.prowl.api.ProwlClient;
import net.sourceforge.prowl.exception.ProwlException;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles the executed commands by an player
 * 
 * @see CommandExecutor
 * 
 */

public class MineProwlCommandExecutor implements CommandExecutor {
    /**
     * Reference to plugin object
     */
    private MineProwl plugin;

    /**
     * Default Constructor
     * 
     * @param plugin
     *            Reference to main Class
     */
    public MineProwlCommandExecutor(MineProwl plugin) {
        // The plugin supplies the logger, the database and the plugin name used by every helper.
        this.plugin = plugin;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.bukkit.command.CommandExecutor#onCommand(org.bukkit.command.CommandSender
     * , org.bukkit.command.Command, java.lang.String, java.lang.String[])
     */

    public boolean onCommand(CommandSender sender, Command command,
            String label, String[] args) {

        // finer and fine messages only reach the console when the plugin logger's level is set low
        // enough.
        Logger log = this.plugin.getLogger();
        log.finer("onCommand Reached in MineProwl");

        // --- MineProwl ---
        if (command.getName().equalsIgnoreCase("mineprowl")) {
            log.fine("MineProwl command used in " + plugin.getName());

            // check if sender has right to use mineprowl
            if (sender.isOp() || sender.hasPermission("mineprowl.use")) {
                // subcommands without parameter
                if (args.length == 1) {
                    if (args[0].equalsIgnoreCase("list")) {
                        return list(sender);
                    } else if (args[0].equalsIgnoreCase("validate")) {
                        return validate(sender);
                    } else if (args[0].equalsIgnoreCase("stop")) {
                        return stop(sender);
                    } else if (args[0].equalsIgnoreCase("active")) {
                        return active(sender);
                    } else if (args[0].equalsIgnoreCase("whotracksme")) {
                        return whotracksme(sender);
                    } else {
                        // An unknown one-word subcommand returns false, so Bukkit shows usage.
                        return false;
                    }
                } else if (args.length == 2) {
                    // Two arguments, e.g. "/mineprowl register abc" gives the token "abc"; the
                    // second argument is passed on without further checks.
                    if (args[0].equalsIgnoreCase("register")) {
                        String token = args[1];
                        return register(sender, token);
                    } else if (args[0].equalsIgnoreCase("track")) {
                        String friend = args[1];
                        return track(sender, friend);
                    } else if (args[0].equalsIgnoreCase("untrack")) {
                        String friend = args[1];
                        return untrack(sender, friend);
                    }
                }

                else {
                    // Zero or more than two arguments end here, while an unknown two-word
                    // subcommand falls out of the chain above and reaches the final return false.
                    return false;
                }

            }
            else {
                // A denied sender gets this message and then also the usage text, because the
                // method still returns false.
                sender.sendMessage(ChatColor.RED
                        + "Sorry, you don't have the permission to use MineProwl!");
            }

        }

        // Reached for other commands, denied senders and unknown two-word subcommands.
        return false;
    }

    /**
     * Finds who tracks the sender by matching the sender as friendName, the reverse of list.
     */
    private boolean whotracksme(CommandSender sender) {

        Logger log = this.plugin.getLogger();

        EbeanServer eserver = this.plugin.getDatabase();

        // ieq compares case-insensitively; the sender's name is lowercased to match how track
        // stores it.
        List<PlayerFriendRelationEntity> relationEntityList = eserver
                .find(PlayerFriendRelationEntity.class).where()
                .ieq("friendName", sender.getName().toLowerCase()).findList();

        if (relationEntityList != null) {
            // Each name is followed by a space, e.g. rows for "anna" and "bob" give "anna bob ".
            StringBuffer nameBuffer = new StringBuffer();
            // Pull values from objects returned in the list
            Iterator<PlayerFriendRelationEntity> iterator = relationEntityList
                    .iterator();

            PlayerFriendRelationEntity notifyFriend = null;

            while (iterator.hasNext()) {

                notifyFriend = iterator.next();

                nameBuffer.append(notifyFriend.getPlayerName());
                nameBuffer.append(' ');

                log.finer("Found: " + notifyFriend.getPlayerName());
            }
            String nameList = nameBuffer.toString();

            // The buffer is empty only when the query found no rows.
            if (nameList.isEmpty()) {
                nameList = "nobody";
            }

            sender.sendMessage(ChatColor.GREEN + "You are tracked by: "
                    + nameList);

            return true;
        }
        else {
            // A null list still counts as handled, but the sender gets no message.
            return true;
        }

    }

    /**
     * Returning false makes Bukkit show usage for "active".
     */
    private boolean active(CommandSender sender) {
        return false;

    }

    /**
     * Returning false makes Bukkit show usage for "stop".
     */
    private boolean stop(CommandSender sender) {
        return false;

    }

    /**
     * Re-checks the token stored by register against Prowl without changing it.
     */
    private boolean validate(CommandSender sender) {
        Logger log = this.plugin.getLogger();

        EbeanServer eserver = this.plugin.getDatabase();

        // findUnique expects at most one row per lowercased name; register keeps that by updating
        // an existing row instead of adding one.
        PlayerEntity playerEntity = eserver.find(PlayerEntity.class).where()
                .ieq("playerName", sender.getName().toLowerCase())
                .findUnique();

        // A sender who never registered gets an error, and true keeps the usage text away.
        if (playerEntity == null) {
            sender
                    .sendMessage(ChatColor.RED
                            + "Mineprowl can not find your token! Please register first!");
            return true;
        }

        String token = playerEntity.getToken();

        log.fine("Calling validate token for " + playerEntity.getPlayerName());

        // A new client is built per call; verifyApiKey asks Prowl whether the key is accepted.
        ProwlClient c = new ProwlClient();

        try {
            if (c.verifyApiKey(token)) {

                sender.sendMessage(ChatColor.GREEN
                        + "Your token is still valid!");
                return true;
            }
            else {
                sender
                        .sendMessage(ChatColor.RED
                                + "Token is not valid! Please reregister your token!");
                return true;
            }
        } catch (ProwlException e1) {
            // On ProwlException the sender is told and the trace goes to the console; true is
            // still returned, so no usage text appears.
            e1.printStackTrace();
            sender.sendMessage(ChatColor.RED + "Mineprowl could not reach Prowl! Please try again later!");
        }
        // Reached only after a ProwlException.
        return true;
    }

    /**
     * Lists the friends the sender tracks by matching the sender as playerName and printing
     * friendName.
     */
    private boolean list(CommandSender sender) {
        Logger log = this.plugin.getLogger();

        EbeanServer eserver = this.plugin.getDatabase();

        List<PlayerFriendRelationEntity> relationEntityList = eserver
                .find(PlayerFriendRelationEntity.class).where()
                .ieq("playerName", sender.getName().toLowerCase()).findList();

        if (relationEntityList != null) {
            StringBuffer nameBuffer = new StringBuffer();
            // Pull values from objects returned in the list
            Iterator<PlayerFriendRelationEntity> iterator = relationEntityList
                    .iterator();

            PlayerFriendRelationEntity notifyFriend = null;

            while (iterator.hasNext()) {

                notifyFriend = iterator.next();

                nameBuffer.append(notifyFriend.getFriendName());
                nameBuffer.append(' ');

                log.finer("Found: " + notifyFriend.getFriendName());
            }
            String nameList = nameBuffer.toString();

            if (nameList.isEmpty()) {
                nameList = "nobody";
            }

            sender.sendMessage(ChatColor.GREEN
                    + "Mineprowl tracks the following friends: " + nameList);

            return true;
        }
        else {
            // A null list returns true without any message.
            return true;
        }
    }

    /**
     * Stores the token only after Prowl accepts it, creating the player's row on first use.
     */
    private boolean register(CommandSender sender, String token) {
        Logger log = this.plugin.getLogger();

        log.fine("Calling register for " + sender.getName());

        ProwlClient c = new ProwlClient();
        try {
            // Verifying first means a rejected token never touches the database.
            if (c.verifyApiKey(token)) {

                EbeanServer eserver = this.plugin.getDatabase();

                PlayerEntity playerEntity = eserver
                        .find(PlayerEntity.class).where()
                        .ieq("playerName", sender.getName().toLowerCase())
                        .findUnique();

                // First registration creates the row with the lowercased name; later registrations
                // overwrite the token on the same row.
                if (playerEntity == null) {
                    log.fine("First Time use of Mineprowl for "
                            + sender.getName());
                    playerEntity = new PlayerEntity();
                    playerEntity.setPlayerName(sender.getName().toLowerCase());
                }

                log.fine("Setting user token for " + sender.getName());
                playerEntity.setToken(token);
                // Ebean save inserts the new entity or updates the one loaded above.
                this.plugin.getDatabase().save(playerEntity);

                sender.sendMessage(ChatColor.GREEN
                        + "Your token is valid and has been registered!");

                return true;
            }
            else {
                log.fine("Token is not valid!");
                sender.sendMessage(ChatColor.RED
                        + "Token is not valid! Please verify your token!");

                return true;
            }

        } catch (ProwlException e1) {
            // A service error leaves any stored token unchanged and tells the sender.
            e1.printStackTrace();
            sender.sendMessage(ChatColor.RED + "Mineprowl could not reach Prowl! Please try again later!");
        }

        // Reached only after a ProwlException.
        return true;
    }

    /**
     * Adds a tracker/friend pair unless it already exists, so each pair is stored at most once.
     */
    private boolean track(CommandSender sender, String friend) {
        Logger log = this.plugin.getLogger();

        log.fine("Sender " + sender.getName() + " tries to track " + friend);

        EbeanServer eserver = this.plugin.getDatabase();

        PlayerFriendRelationEntity relationEntity = eserver
                .find(PlayerFriendRelationEntity.class).where()
                .ieq("playerName", sender.getName().toLowerCase())
                .ieq("friendName", friend.toLowerCase()).findUnique();

        // Both names are stored lowercased, e.g. sender "Anna" running "track Bob" stores
        // anna/bob; the friend need not be online or registered.
        if (relationEntity == null) {
            relationEntity = new PlayerFriendRelationEntity();
            relationEntity.setPlayerName(sender.getName().toLowerCase());
            relationEntity.setFriendName(friend.toLowerCase());
            eserver.save(relationEntity);

            sender.sendMessage(ChatColor.GREEN
                    + "Mineprowl is now tracking your friend!");
            log.fine("Added relation " + sender.getName() + "/" + friend + "!");
        }
        else {
            sender.sendMessage(ChatColor.RED
                    + "Mineprowl is already tracking your friend!");
            log
                    .fine("Relation " + sender.getName() + "/" + friend
                            + " found!");
        }

        // Both outcomes count as handled.
        return true;
    }

    /**
     * Deletes the sender's pair with the given friend if one exists.
     */
    private boolean untrack(CommandSender sender, String friend) {
        Logger log = this.plugin.getLogger();
        log.fine("Sender " + sender.getName() + " tries to untrack " + friend);

        EbeanServer eserver = this.plugin.getDatabase();

        PlayerFriendRelationEntity relationEntity = eserver
                .find(PlayerFriendRelationEntity.class).where()
                .ieq("playerName", sender.getName().toLowerCase())
                .ieq("friendName", friend.toLowerCase()).findUnique();

        if (relationEntity != null) {

            // Only this sender's row is removed; other players tracking the same friend keep
            // theirs.
            eserver.delete(relationEntity);

            sender.sendMessage(ChatColor.GREEN
                    + "Mineprowl does not track your friend any longer!");
            log.fine("Deleted relation " + sender.getName() + "/" + friend
                    + "!");
        }
        else {
            sender
                    .sendMessage(ChatColor.RED
                            + "Mineprowl can not find your friend on your tracking list!");
        }

        // Both outcomes count as handled.
        return true;
    }
}
