// Stand-in for the Bukkit API.
package org.bukkit;

import org.bukkit.entity.Player;

public class Bukkit {
	static Server server;

	public static OfflinePlayer getOfflinePlayer(String name) {
		return new OfflinePlayer(name);
	}

	public static Player getPlayerExact(String name) {
		// This is case-sensitive, unlike Bukkit, which ignores case.
		return server.online.get(name);
	}
}
