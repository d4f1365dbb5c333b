/*
 * Handles the plug-in's admin command. A sender without elytradelay.admin gets the no_permission
 * message. The single argument reload rereads the delay settings and the messages, then confirms
 * with the reloaded message.
 */
package net.sysator.elytradelay;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class ElytraDelayCommand implements CommandExecutor {
    private final ElytraDelayPlugin plugin;

    public ElytraDelayCommand(ElytraDelayPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("elytradelay.admin")) {
            sender.sendMessage(plugin.getTranslation("no_permission"));
            // Returns true so the usage is not sent on top of the refusal.
            return true;
        }
        // Anything but reload returns false, so the server shows the usage from plugin.yml.
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            return false;
        }
        plugin.getElytraDelayConfig().reloadConfig();
        plugin.reloadMessages();
        // The confirmation is looked up after reloadMessages, so it already uses the freshly
        // loaded text.
        sender.sendMessage(plugin.getTranslation("reloaded"));
        return true;
    }
}
