// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {
	private final Set<String> ops;

	public Player(String name, Set<String> ops) {
		super(name);
		this.ops = ops;
	}

	public void sendMessage(String message) {
		System.out.println("[" + getName() + "] " + message);
	}

	/**
	 * Ignores the permission name: ops have every permission and others have none, unlike Bukkit.
	 */
	public boolean hasPermission(String permission) {
		return ops.contains(getName());
	}
}
