/*
 * Tracks, per player, the millisecond time until which gliding stays blocked. putLastElytraUse
 * stores the current time plus the player's configured duration. canUseElytra compares that expiry
 * with the clock and drops entries that have expired. After clear the map is null, so the manager
 * must not be used again.
 */
package net.sysator.elytradelay;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

import org.bukkit.entity.Player;

public class ElytraDelayManager {
    private final ElytraDelayConfig config;
    private Map<Player, Long> lastElytraUseMap;

    public ElytraDelayManager(ElytraDelayPlugin plugin) {
        this.config = plugin.getElytraDelayConfig();
        lastElytraUseMap = Maps.newConcurrentMap();
    }

    public Map<Player, Long> getLastElytraUseMap() {
        return Collections.unmodifiableMap(lastElytraUseMap);
    }

    /**
     * Returns the stored expiry time, or null when the player has no entry.
     */
    public Long getLastElytraUse(Player player) {
        for (Map.Entry<Player, Long> lastElytraUse : lastElytraUseMap.entrySet()) {
            if (lastElytraUse.getKey().equals(player)) {
                return lastElytraUse.getValue();
            }
        }
        return null;
    }

    public boolean canUseElytra(Player player) {
        if (!lastElytraUseMap.containsKey(player)) {
            return true;
        }
        
        // The comparison is strict: with an expiry of 10000, a check at 10000 still refuses and a
        // check at 10001 allows.
        if (lastElytraUseMap.get(player) < System.currentTimeMillis()) {
            lastElytraUseMap.remove(player);
            return true;
        }

        return false;
    }

    public void putLastElytraUse(Player player) {
        long blockElytraGliding = config.getBlockElytraGliding(player);
        // Zero or negative durations record nothing, so such players are never blocked.
        if (blockElytraGliding <= 0) {
            return;
        }

        putLastElytraUse(player, System.currentTimeMillis() + config.getBlockElytraGliding(player));
    }

    public void putLastElytraUse(Player player, long time) {
        lastElytraUseMap.put(player, time);
    }

    public void removePlayer(Player player) {
        lastElytraUseMap.remove(player);
    }

    public void clear() {
        lastElytraUseMap.clear();
        lastElytraUseMap = null;
    }
}
