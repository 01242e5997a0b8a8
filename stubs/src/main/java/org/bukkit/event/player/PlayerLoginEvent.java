// Stand-in for the Bukkit API (not served by any registry here).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
    public PlayerLoginEvent(Player player) {
        super(player);
    }
}
