// Stand-in for the Bukkit API (not served by any registry here).
package org.bukkit.command;

public interface CommandSender {
    String getName();

    boolean isOp();

    boolean hasPermission(String permission);

    void sendMessage(String message);
}
