// Stand-in for the Bukkit API (not served by any registry here): a place in a world.
package org.bukkit;

public class Location {
}
