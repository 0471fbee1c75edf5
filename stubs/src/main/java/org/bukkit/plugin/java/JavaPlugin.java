// Stand-in for the Bukkit API: a plugin, and the config.yml in its data folder (dots in a path name nested keys).
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.bukkit.Server;
import org.bukkit.command.*;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {
	public Server server;
	public File configFile;
	private Map<String, Object> config;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	/**
	 * Returns the plugin itself, not a separate configuration object.
	 */
	public JavaPlugin getConfig() {
		if (config == null) reloadConfig();
		return this;
	}

	public void reloadConfig() {
		try (InputStream in = new FileInputStream(configFile)) {
			// Jar defaults are not merged and a missing file throws, whereas Bukkit merges
			// defaults and loads an empty configuration.
			config = new Yaml().load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		getConfig();
		try (Writer out = new FileWriter(configFile)) {
			new Yaml().dump(config, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveDefaultConfig() {
		if (configFile.exists()) return;
		configFile.getParentFile().mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
			Files.copy(in, configFile.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Object get(String path) {
		Object value = config;
		for (String key : path.split("\\.")) value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		return value;
	}

	public long getLong(String path) {
		return getLong(path, 0);
	}

	public long getLong(String path, long def) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).longValue() : def;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public String getString(String path) {
		return (String) get(path);
	}

	public List<String> getStringList(String path) {
		Object value = get(path);
		return value instanceof List ? (List<String>) value : new ArrayList<>();
	}

	public void set(String path, Object value) {
		// Parent sections must already exist, whereas Bukkit creates them.
		int dot = path.lastIndexOf('.');
		((Map<String, Object>) (dot < 0 ? config : get(path.substring(0, dot)))).put(path.substring(dot + 1), value);
	}
}
