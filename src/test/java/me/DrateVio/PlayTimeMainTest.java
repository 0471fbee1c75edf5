/*
 * Runs the built PlayTime jar end to end on the stub Server. Before each test, a fresh temporary
 * plugins folder gets the jar from target/PlayTime-1.0.jar, standard output is captured, and a
 * Server is booted on that folder. send feeds lines such as join, op or as <name> <command> to
 * Server.handle and returns what they printed, with section signs shown as ampersands.
 */
package me.DrateVio;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import org.bukkit.Server;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class PlayTimeMainTest {
	/**
	 * This is the stub's name-based UUID for Alice, which is the key her time is stored under.
	 */
	private static final UUID ALICE = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes());
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server;
	private PlayTimeMain plugin;
	private Path config;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void start() throws Exception {
		Path plugins = folder.newFolder("plugins").toPath();
		Files.copy(Paths.get("target/PlayTime-1.0.jar"), plugins.resolve("PlayTime.jar"));
		config = plugins.resolve("PlayTime/config.yml");
		System.setOut(new PrintStream(out, true));
		server = new Server(folder.getRoot());
		plugin = (PlayTimeMain) server.getPlugin("PlayTime");
	}

	private String send(String... lines) throws Exception {
		out.reset();
		for (String line : lines) server.handle(line);
		return out.toString().replace('\u00a7', '&');
	}

	@Test
	public void enableWritesTheDefaultConfig() throws Exception {
		assertArrayEquals(Files.readAllBytes(Paths.get("target/classes/config.yml")), Files.readAllBytes(config));
	}

	@Test
	public void sessionsAddUpAcrossARestart() throws Exception {
		send("join Alice");
		// Sleeps of 1100 ms make each session count at least a second, so both sessions together
		// reach 2200 ms.
		Thread.sleep(1100);
		plugin.onDisable();
		// A second Server over the same folder stands for a restart, and plugin is still the first
		// instance, which reads the config.yml both instances share.
		server = new Server(folder.getRoot());
		send("join Alice");
		Thread.sleep(1100);
		send("quit Alice");
		plugin.reloadConfig();
		assertTrue(plugin.getConfig().getLong(ALICE.toString()) >= 2200);
	}

	@Test
	public void ownPlaytimeIncludesTheRunningSession() throws Exception {
		assertEquals("This command can't be used by console.\n", send("playtime"));
		send("join Alice");
		Thread.sleep(1100);
		assertTrue(send("as Alice playtime").matches("\\[Alice] &aYour playtime, Alice: &e\\d+s\n"));
	}

	@Test
	public void otherPlaytimeChecksTheNameThenThePermissionAndNotifies() throws Exception {
		send("join Alice", "join Bob");
		assertEquals("[Alice] &cZed was not found.\n", send("as Alice playtime Zed"));
		assertEquals("[Alice] &cNo permission.\n", send("as Alice playtime Bob"));
		// The console may view anyone, and Bob is told. His time, under a second, formats as
		// nothing.
		assertEquals("&aBob's playtime: &e\n[Bob] &eCONSOLE viewed your playtime.\n", send("op Bob", "playtime Bob"));
	}

	@Test
	public void reloadNeedsThePermissionAndReadsTheFile() throws Exception {
		assertEquals("[Alice] &cNo permission.\n", send("join Alice", "as Alice playtime reload"));
		Files.write(config, new String(Files.readAllBytes(config)).replace("Reloaded.", "Fresh.").getBytes());
		assertEquals("&aFresh.\n", send("playtime reload"));
	}

	@Test
	public void twoArgumentsShowTheUsage() throws Exception {
		assertEquals("&c/playtime [player|reload]\n", send("playtime Alice Bob"));
	}

	@Test
	public void timeFormatsLeaveOutZeroUnitsAndCanAppendAnS() throws Exception {
		plugin.getConfig().set(ALICE.toString(), 999);
		assertEquals("", plugin.getPlayTime(ALICE));
		// 90061000 ms is 86400000 + 3600000 + 60000 + 1000, so one of each unit.
		plugin.getConfig().set(ALICE.toString(), 90061000L);
		assertEquals("1d1h1m1s", plugin.getPlayTime(ALICE));
		plugin.getConfig().set("settings.Append-Formats-With-An-S", true);
		// 176521000 ms gives 2d 1h 2m 1s, and with the setting on, counts above one take an s.
		plugin.getConfig().set(ALICE.toString(), 176521000L);
		assertEquals("2ds 1h 2ms 1s", plugin.getPlayTime(ALICE));
	}

	@Test
	public void stopSavesTheConfig() throws Exception {
		send("playtime reload");
		Files.delete(config);
		// stop ends run, which disables every plugin, and that save recreates the deleted file.
		server.run(new BufferedReader(new StringReader("stop")));
		assertTrue(Files.exists(config));
	}

	@Test
	public void otherPluginsCanCountASession() throws Exception {
		plugin.playerJoin(ALICE);
		Thread.sleep(1100);
		plugin.playerLeave(ALICE);
		assertTrue(plugin.getPlayTime(ALICE).matches("\\d+s"));
	}
}
