// Stand-in for a Minecraft server (see the README).
package org.bukkit;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.nio.file.*;
import java.util.*;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server implements CommandSender {
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>(), commands = new HashMap<>();
	private final Set<Listener> listeners = new LinkedHashSet<>();
	final Map<String, Player> online = new HashMap<>();
	final Set<String> ops = new HashSet<>(), known = new LinkedHashSet<>();
	private final Path knownFile;

	public static void main(String[] args) throws Exception {
		new Server(new File(".")).run(new BufferedReader(new InputStreamReader(System.in)));
	}

	public Server(File dir) throws Exception {
		Bukkit.server = this;
		knownFile = new File(dir, "players.txt").toPath();
		if (Files.exists(knownFile)) known.addAll(Files.readAllLines(knownFile));
		for (File jar : new File(dir, "plugins").listFiles((folder, name) -> name.endsWith(".jar"))) {
			URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
			Map<String, Object> yml = new Yaml().load(loader.findResource("plugin.yml").openStream());
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).newInstance();
			plugin.server = this;
			plugin.configFile = new File(dir, "plugins/" + yml.get("name") + "/config.yml");
			plugins.put((String) yml.get("name"), plugin);
			for (String command : ((Map<String, Object>) yml.get("commands")).keySet()) commands.put(command.toLowerCase(), plugin);
			plugin.onEnable();
		}
	}

	public void run(BufferedReader in) throws Exception {
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) handle(line);
		for (JavaPlugin plugin : plugins.values()) plugin.onDisable();
	}

	/**
	 * Reads join, quit, op and as <name> <command> lines in place of player connections; any other
	 * line runs as a console command.
	 */
	public void handle(String line) throws Exception {
		String[] words = line.trim().split(" +");
		String name = words.length > 1 ? words[1] : "";
		Player player = online.get(name);
		if (words[0].equals("join")) {
			online.put(name, player = new Player(name, ops));
			if (known.add(name)) Files.write(knownFile, known);
			fire(new PlayerJoinEvent(player));
		} else if (words[0].equals("quit")) {
			fire(new PlayerQuitEvent(player));
			online.remove(name);
		} else if (words[0].equals("op")) {
			ops.add(name);
		} else if (words[0].equals("as")) {
			dispatch(player, Arrays.copyOfRange(words, 2, words.length));
		} else {
			dispatch(this, words);
		}
	}

	private void fire(Object event) throws Exception {
		for (Listener listener : listeners)
			for (Method method : listener.getClass().getMethods())
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == event.getClass()) method.invoke(listener, event);
	}

	private void dispatch(CommandSender sender, String[] words) {
		String command = words[0].toLowerCase();
		// The boolean from onCommand is dropped, whereas Bukkit then sends the command's usage.
		if (commands.containsKey(command)) commands.get(command).onCommand(sender, new Command(command), words[0], Arrays.copyOfRange(words, 1, words.length));
		else System.out.println("Unknown command: " + words[0]);
	}

	public Server getPluginManager() {
		return this;
	}

	/**
	 * The plugin argument is ignored.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	public Player getPlayer(UUID id) {
		for (Player player : online.values()) if (player.getUniqueId().equals(id)) return player;
		return null;
	}

	public String getName() {
		return "CONSOLE";
	}

	public void sendMessage(String message) {
		System.out.println(message);
	}

	public boolean hasPermission(String permission) {
		return true;
	}
}
