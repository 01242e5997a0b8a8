// Stand-in for the Bukkit API (not served by any registry here).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
    public enum Result { ALLOWED, KICK_BANNED }

    private final Result result;

    public PlayerLoginEvent(Player player, Result result) {
        super(player);
        this.result = result;
    }

    public Result getResult() {
        return result;
    }
}
