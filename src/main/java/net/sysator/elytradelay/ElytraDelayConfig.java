/*
 * Reads the gliding cooldown settings from the plugin config and works out which cooldown applies
 * to a given player. The constructor and reloadConfig both read the default value and rebuild the
 * per-section map. getBlockElytraGliding checks each section's permission and falls back to the
 * default. The manager adds these values to System.currentTimeMillis, so they act as durations in
 * milliseconds.
 */
package net.sysator.elytradelay;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

import org.bukkit.permissions.Permissible;

public class ElytraDelayConfig {
    private final ElytraDelayPlugin plugin;

    private long defaultBlockElytraGliding;
    private Map<String, Long> blockElytraGlidingSections;

    public ElytraDelayConfig(ElytraDelayPlugin plugin) {
        this.plugin = plugin;
        this.plugin.saveDefaultConfig();

        defaultBlockElytraGliding = this.plugin.getConfig().getLong("default_block_elytra_gliding");
        loadBlockElytraGlidingSections();
    }

    public long getDefaultBlockElytraGliding() {
        return defaultBlockElytraGliding;
    }

    public Map<String, Long> getBlockElytraGlidingSections() {
        return Collections.unmodifiableMap(blockElytraGlidingSections);
    }

    /**
     * Returns the value of the first section whose "elytradelay.section.<key>" permission the
     * player holds. If several sections match, the winner follows the concurrent map's iteration
     * order, not the order in the config.
     */
    public Long getBlockElytraGliding(Permissible player) {
        for (Map.Entry<String, Long> section : blockElytraGlidingSections.entrySet()) {
            if (player.hasPermission("elytradelay.section." + section.getKey())) {
                return section.getValue();
            }
        }
        return defaultBlockElytraGliding;
    }

    private void loadBlockElytraGlidingSections() {
        // A new map replaces the old one, so views returned earlier keep the values from before
        // the reload.
        blockElytraGlidingSections = Maps.newConcurrentMap();
        for (String key : plugin.getConfig().getConfigurationSection("sections").getKeys(false)) {
            blockElytraGlidingSections.put(key.toLowerCase(),
                    plugin.getConfig().getLong("sections." + key + ".block_elytra_gliding"));
        }
    }

    public void reloadConfig() {
        plugin.reloadConfig();
        defaultBlockElytraGliding = plugin.getConfig().getLong("default_block_elytra_gliding");
        loadBlockElytraGlidingSections();
    }
}
