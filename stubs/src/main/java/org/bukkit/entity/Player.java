// Stand-in for the Bukkit API (not served by any registry here): a player of the console host.
package org.bukkit.entity;

import java.io.PrintStream;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final PrintStream out;
    private boolean op;

    public Player(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Operators hold every permission; other players hold none. */
    public boolean hasPermission(String permission) {
        return op;
    }

    public void sendMessage(String message) {
        out.println(name + ": " + message);
    }
}
