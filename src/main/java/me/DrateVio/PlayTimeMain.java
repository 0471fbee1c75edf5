/*
 * Tracks how long each player spends online and answers the playtime command. Join times live only
 * in the in-memory map. When a player quits, when the plugin is disabled, or when someone asks for
 * a player's time, the elapsed session is added to a millisecond total kept in the config under
 * the player's UUID string and saved at once. The command shows your own total, another player's
 * total (and may notify that player), or reloads the config.
 */
package me.DrateVio;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayTimeMain extends JavaPlugin implements Listener{

	/**
	 * Holds the start of each player's current session in epoch milliseconds. A player has an
	 * entry only between playerJoin and playerLeave.
	 */
	private Map<UUID,Long> playerJoinTime = new HashMap<>();

	public void onEnable() {
		// Writes the bundled default config to disk only if none exists yet.
		saveDefaultConfig();
		getServer().getPluginManager().registerEvents(this, this);

	}


	public void onDisable(){
		// Iterates over a copy because playerLeave removes entries, and removing from the map
		// while iterating it would throw ConcurrentModificationException.
		new HashMap<>(playerJoinTime).keySet().forEach(this::playerLeave);
		saveConfig();
	}

	
	public String getPlayTime(UUID id) {
	    // For an online player, the running session is flushed into the stored total and a new one
	    // starts from now, so the figure returned includes the time played so far.
	    if (getServer().getPlayer(id) != null) {
	        playerLeave(id);
	        playerJoin(id);
	    }
	    return formatTime(getConfig().getLong(id.toString(), 0));
	}

	private String formatTime(long time) {
	    // Converts milliseconds to whole seconds, then peels off days, hours and minutes. For
	    // example, 90061000 ms gives 90061 s, which is 1 day, 1 hour, 1 minute and 1 second.
	    time = time / 1000;
	    int days = (int) (time / 86400);
	    time -= days * 86400;
	    int hours = (int) (time / 3600);
	    time -= hours * 3600;
	    int minutes = (int) (time / 60);
	    time -= minutes * 60;
	    int seconds = (int) time;

	    StringBuilder sb = new StringBuilder();
	    // When this setting is on, a plural count gets "s" after its unit. Units with a zero count
	    // are left out, so a total under one second gives an empty string.
	    if (getConfig().getBoolean("settings.Append-Formats-With-An-S"))
	    {
	    if (days != 0) sb.append(days).append(getConfig().getString("settings.Time-Formats.Day")).append(days == 1 ? " " : "s ");
	    if (hours != 0) sb.append(hours).append(getConfig().getString("settings.Time-Formats.Hour")).append(hours == 1 ? " " : "s ");
	    if (minutes != 0) sb.append(minutes).append(getConfig().getString("settings.Time-Formats.Minute")).append(minutes == 1 ? " " : "s ");
	    if (seconds != 0) sb.append(seconds).append(getConfig().getString("settings.Time-Formats.Second")).append(seconds == 1 ? "" : "s");
	    }else{
	    if (days != 0) sb.append(days).append(getConfig().getString("settings.Time-Formats.Day"));
	    if (hours != 0) sb.append(hours).append(getConfig().getString("settings.Time-Formats.Hour"));
	    if (minutes != 0) sb.append(minutes).append(getConfig().getString("settings.Time-Formats.Minute"));
	    if (seconds != 0) sb.append(seconds).append(getConfig().getString("settings.Time-Formats.Second"));
	    }
	    // Trimming drops the trailing space left after the last unit.
	    return sb.toString().trim();
	}

	public void playerJoin(UUID id) {
	    // Overwrites any earlier start time for the same player.
	    playerJoinTime.put(id, System.currentTimeMillis());
	}

	public void playerLeave(UUID id) {
	    Long joinTime = playerJoinTime.remove(id);
	    // With no recorded start, there is no session to add.
	    if (joinTime == null) return;
	    long sessionTime = System.currentTimeMillis() - joinTime;
	    addPlayTime(id, sessionTime);
	}

	private void addPlayTime(UUID id, long time) {
	    // A player with no stored total reads as 0.
	    long currentTime = getConfig().getLong(id.toString());
	    currentTime += time;
	    getConfig().set(id.toString(), currentTime);
	    // Writes the file on every flush, including each playtime lookup for an online player.
	    saveConfig();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
	    // Every branch returns true, so the plugin's own messages replace the usage text the
	    // server would otherwise show.
	    if (cmd.getName().equalsIgnoreCase("playtime")) {
	        //If they did /playtime
	    	if (args.length == 0) {
	    		if(!(sender instanceof Player)){
	    			sender.sendMessage("This command can't be used by console.");
	    			return true;
	    		}else{
	    		Player p = (Player)sender;
	    		List <String> sr = getConfig().getStringList("messages.PlayTime");
	    		for(String srmsg : sr){
	    			p.sendMessage(ChatColor.translateAlternateColorCodes('&', srmsg)
	    					.replace("%player%", p.getName())
	    					.replace("%playtime%", getPlayTime(p.getUniqueId())));
	    		}
	    		return true;
	    		}
		    //If they did /playtime <player>
	    	}else if (args.length == 1){
	    		//If they did /playtime reload
	    			if (args[0].equalsIgnoreCase("reload")){
	    				if (!(sender.hasPermission("PlayTime.command.Reload"))){
	    					List <String> sr = getConfig().getStringList("messages.No-Permission");
	    					for(String srmsg : sr){
	    						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', srmsg));
	    					}
	    					return true;
	    				}else{
	    					reloadConfig();
	    					List <String> sr = getConfig().getStringList("messages.Reloaded");
	    					for(String srmsg : sr){
	    						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', srmsg));
	    					}
	    					return true;
	    				}
	    				//If they did not do /playtime reload
	    			}else{
		    // Looks the player up by name, which is the deprecated call the annotation above
		    // silences.
		    final OfflinePlayer op = Bukkit.getOfflinePlayer(args[0]);
		    // The existence check runs before the permission check, so a sender without permission
		    // still learns whether the name is known.
		    if (!op.hasPlayedBefore()) {
		    	List <String> sr = getConfig().getStringList("messages.Player-Not-Found");
		        for(String srmsg : sr){
		        	sender.sendMessage(ChatColor.translateAlternateColorCodes('&', srmsg).replace("%player%", op.getName()));
		        }
		        return true;
		    }
		    if (!(sender.hasPermission("PlayTime.View-others-playtime"))){
		    	List <String> sr = getConfig().getStringList("messages.No-Permission");
		    	for(String srmsg : sr){
		    		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', srmsg));
		    	}
		    	return true;
		    }else{
		    List <String> sr = getConfig().getStringList("messages.Other-PlayTime");
		    for(String srmsg : sr){
		    	sender.sendMessage(ChatColor.translateAlternateColorCodes('&', srmsg)
		    			.replace("%player%", args[0])
		    			.replace("%playtime%", getPlayTime(op.getUniqueId())));
		    }
		    
		      // Only a player who is online under exactly this name is notified, and only if they
		      // hold the notify permission.
		      final Player target = Bukkit.getPlayerExact(args[0]);
		    if (target != null) {
		      if (target.hasPermission("PlayTime.Notify")) {
		    	  List <String> as = getConfig().getStringList("messages.Player-viewed-your-playtime");
		          for(String asmsg : as){
		        	  target.sendMessage(ChatColor.translateAlternateColorCodes('&', asmsg)
		        		.replace("%player%", sender.getName()));
		          }
		        return true;
		      } else {
		        return true;
		      }
		    }
		    return true;
	    }}
	    }else{
	    	// Any other number of arguments gets the usage message.
	    	List <String> sr = getConfig().getStringList("messages.PlayTime-Usage");
	    	for(String srmsg : sr){
	    		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', srmsg));
	    	}
	    	return true;
	    }
	    }else{
	    return true;
	}
	}

	
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){
		playerJoin(e.getPlayer().getUniqueId());
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e){
		playerLeave(e.getPlayer().getUniqueId());
	}
	
}
