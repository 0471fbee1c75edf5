// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {
	private final String name;

	public OfflinePlayer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		// This is always name-based, whereas Bukkit gives this only on offline-mode servers.
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
	}

	public boolean hasPlayedBefore() {
		return Bukkit.server.known.contains(name);
	}
}
