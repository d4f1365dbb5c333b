/*
 * Enforces the cooldown when a player starts gliding. The handler asks the manager whether the
 * player's block has expired. If not, it cancels the glide with a message; otherwise it records a
 * fresh block. The quit and kick handlers drop the player's entry, so a player who rejoins starts
 * unblocked.
 */
package net.sysator.elytradelay;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ElytraDelayListener implements Listener {
    private final ElytraDelayPlugin plugin;
    private final ElytraDelayManager manager;

    public ElytraDelayListener(ElytraDelayPlugin plugin) {
        this.plugin = plugin;
        this.manager = this.plugin.getElytraDelayManager();
    }

    /**
     * Lowest priority runs this before other handlers, and ignoreCancelled skips glides that are
     * already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onEntityToggleGlide(EntityToggleGlideEvent event) {
        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getEntity();
        if (player.hasPermission("elytradelay.admin")) {
            return;
        }
        // Stopping a glide is never blocked or recorded; only starting one is.
        if (!event.isGliding()) {
            return;
        }
        if (!manager.canUseElytra(player)) {
            long currentTime = System.currentTimeMillis();
            long useTime = manager.getLastElytraUse(player);
            // The stored value is an expiry time, so this gives the remaining wait in whole
            // seconds, truncated: 2500 ms left gives 2.
            long delta = (useTime - currentTime) / 1000;
            player.sendMessage(plugin.getTranslation("cannot_use_elytra", delta));
            event.setCancelled(true);
            return;
        }
        // Each allowed glide start begins a new block period for this player.
        manager.putLastElytraUse(player);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
        manager.removePlayer(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerKick(PlayerKickEvent event) {
        manager.removePlayer(event.getPlayer());
    }
}
