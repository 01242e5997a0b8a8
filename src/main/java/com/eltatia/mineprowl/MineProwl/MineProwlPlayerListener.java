/*
 * Sends Prowl push notifications when a player logs in or quits, to every player who tracks that
 * player. The login and quit handlers both go through sendNotification, which finds the relation
 * rows naming the player as friend, looks up each tracker's stored token and pushes one event per
 * tracker. Quit notifications are only sent when the SendLogoutMsg config value is true. The rows
 * it reads are the ones written by the /mineprowl track and register commands.
 */
package com.eltatia.mineprowl.MineProwl;

import com.avaje.ebean.EbeanServer;
import com.eltatia.mineprowl.entity.PlayerEntity;
import com.eltatia.mineprowl.entity.PlayerFriendRelationEntity;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import net.sourceforge.prowl.api.DefaultProwlEvent;
import net.sourceforge.prowl.api.ProwlClient;
import net.sourceforge.prowl.api.ProwlEvent;
import net.sourceforge.prowl.exception.ProwlException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Handle events for all Player related events
 * 
 * @see org.bukkit.event.Listener
 * 
 */
public class MineProwlPlayerListener implements Listener {

    /**
     * Supplies the logger, config, database, plugin name and server name.
     */
    private MineProwl plugin;

    /**
     * 
     * @param plugin
     *            Reference to the MineProwl class
     */
    public MineProwlPlayerListener(MineProwl plugin) {
        this.plugin = plugin;
    }

    /**
     * An allowed login and a quit both go through sendNotification, which picks the wording from
     * the event type. A refused login (banned, not whitelisted) sends nothing.
     */
    @EventHandler
    public void onNormalLogin(PlayerLoginEvent loginEvent) {
        Logger log = this.plugin.getLogger();

        log.fine("onNormalLogin started: " + loginEvent.getPlayer().getName());

        if (loginEvent.getResult() == PlayerLoginEvent.Result.ALLOWED) {
            sendNotification(loginEvent);
        }

        log.fine("onNormalLogin ended: " + loginEvent.getPlayer().getName());

    }

    @EventHandler
    public void onNormalLogout(PlayerQuitEvent quitEvent) {

        Logger log = this.plugin.getLogger();

        log.fine("onNormalLogout started: " + quitEvent.getPlayer().getName());

        FileConfiguration myConfig = plugin.getConfig();
        // A missing SendLogoutMsg key reads as false unless plugin defaults supply it, so logout
        // messages are then skipped.
        boolean sendlogoutmsg = myConfig.getBoolean("SendLogoutMsg");
        
        if(sendlogoutmsg == true)
        {
            sendNotification(quitEvent);
        }
        else
        {
            log.fine("Sending no Logout-Msg: parameter 'SendLogoutMsg' is set to " + myConfig.getBoolean("SendLogoutMsg"));
        }

        log.fine("onNormalLogout ended: " + quitEvent.getPlayer().getName());

    }

    /**
     * The player's name is lowercased and matched case-insensitively against friendName, as stored
     * by track.
     */
    private void sendNotification(PlayerEvent playerEvent) {

        Logger log = this.plugin.getLogger();

        Player newPlayer = playerEvent.getPlayer();

        EbeanServer eserver = this.plugin.getDatabase();

        List<PlayerFriendRelationEntity> relationEntityList = eserver
                .find(PlayerFriendRelationEntity.class).where()
                .ieq("friendName", newPlayer.getName().toLowerCase()).findList();

        if (relationEntityList != null) {
            // Pull values from objects returned in the list
            Iterator<PlayerFriendRelationEntity> iterator = relationEntityList
                    .iterator();

            PlayerFriendRelationEntity notifyFriend = null;

            while (iterator.hasNext()) {
                notifyFriend = iterator.next();

                log.fine("Send notification for " + newPlayer.getName()
                        + " to " + notifyFriend.getPlayerName()
                        + " because of " + playerEvent.getEventName());

                // Trackers who never registered have no row and are skipped with a log line.
                PlayerEntity friendEntity = eserver
                        .find(PlayerEntity.class).where()
                        .ieq("playerName", notifyFriend.getPlayerName().toLowerCase())
                        .findUnique();

                if (friendEntity != null) {
                    StringBuffer msgTxt = new StringBuffer();
                    msgTxt.append(newPlayer.getName());
                    // The wording comes from the event type, e.g. player "Steve" on server "Lobby"
                    // gives "Steve has logged in at Lobby!".
                    if (playerEvent instanceof PlayerLoginEvent) {
                        msgTxt.append(" has logged in at ");
                    }
                    else if (playerEvent instanceof PlayerQuitEvent) {
                        msgTxt.append(" has logged off at ");
                    }
                    else {
                        msgTxt.append(" has done something else at ");
                    }

                    msgTxt.append(plugin.getServer().getServerName());
                    msgTxt.append("!");

                    ProwlClient c = new ProwlClient();
                    // The tracker's token addresses the push; the plugin name and the Bukkit event
                    // name fill the other fields beside the message text.
                    ProwlEvent e = new DefaultProwlEvent(
                            friendEntity.getToken(), plugin.getName(),
                            playerEvent.getEventName(), msgTxt.toString(), 0);
                    try {
                        // Each tracker gets a separate push; a ProwlException is printed and the
                        // loop goes on to the next tracker.
                        String message = c.pushEvent(e);
                        log.fine(message);
                    } catch (ProwlException e1) {
                        e1.printStackTrace();
                    }
                }
                else {
                    log.fine("Could not find token for friend!");
                }
            }
        }

    }
}
