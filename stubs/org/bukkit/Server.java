// Stand-in for the server: loads the plug-in from plugin.yml and plays the server's part for the
// actions read from standard input, one a line (see README.md).
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final PluginManager pluginManager = new PluginManager();

    public PluginManager getPluginManager() { return pluginManager; }

    /**
     * Loads the single plug-in named by main in the plugin.yml on the class path, where a Bukkit
     * server scans the jar files in its plugins folder.
     */
    public JavaPlugin load(File pluginsFolder) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(Server.class.getResourceAsStream("/plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        // Bukkit also calls onLoad before onEnable; this stub has no such step.
        plugin.onEnable();
        return plugin;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        JavaPlugin plugin = server.load(new File("plugins"));
        CommandSender console = new Human("CONSOLE", null);
        Map<String, Player> players = new HashMap<>();
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            String line = in.nextLine().trim();
            String[] words = line.split("\\s+");
            try {
                if (words[0].equals("join")) {
                    players.put(words[1], new Human(words[1], Arrays.asList(words).subList(2, words.length)));
                } else if (words[0].startsWith("/") || words[1].startsWith("/")) {
                    // "/command ARGS" comes from the console, "NAME /command ARGS" from that player.
                    int at = words[0].startsWith("/") ? 0 : 1;
                    String label = words[at].substring(1);
                    plugin.getCommand(label).execute(at == 0 ? console : players.get(words[0]), label,
                            Arrays.copyOfRange(words, at + 1, words.length));
                } else {
                    Player player = Objects.requireNonNull(players.get(words[1]));
                    Event event = switch (words[0]) {
                        case "glide", "land" -> new EntityToggleGlideEvent(player, words[0].equals("glide"));
                        case "quit" -> new PlayerQuitEvent(player);
                        case "kick" -> new PlayerKickEvent(player);
                        default -> throw new IllegalArgumentException();
                    };
                    server.getPluginManager().callEvent(event);
                    System.out.println(line + (event instanceof Cancellable c && c.isCancelled() ? ": cancelled" : ": done"));
                }
            } catch (RuntimeException ex) {
                System.out.println("? " + line + ": " + ex);
            }
        }
        plugin.onDisable();
    }

    /**
     * A player who joins again with the same permissions is the same one, as a server knows him by
     * id. Null permissions hold every one, as the console does.
     */
    private record Human(String name, List<String> permissions) implements Player {
        @Override
        public boolean hasPermission(String permission) {
            return permissions == null || permissions.contains(permission);
        }

        @Override
        public void sendMessage(String message) {
            // Prints to standard output with the name in brackets instead of sending chat to a
            // client.
            System.out.println("[" + name + "] " + message);
        }
    }
}
