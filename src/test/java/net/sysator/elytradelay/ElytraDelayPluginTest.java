/*
 * Runs the plug-in through Server.load. Each test loads it into a temporary folder, fires glide,
 * quit and kick events through the plugin manager, and runs the elytradelay command as mocked
 * players. The tests cover the default files, the glide delay, who is exempt, section delays,
 * forgetting players who leave, and reloading edited files.
 */
package net.sysator.elytradelay;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElytraDelayPluginTest {
    @TempDir
    File dir;
    /**
     * JUnit makes a new instance for each test, so every test has its own server and admin mock.
     */
    final Server server = new Server();
    final Player admin = player("elytradelay.admin");
    ElytraDelayPlugin plugin;

    @BeforeEach
    void start() throws Exception {
        // Enabling the plug-in writes its files under dir/ElytraDelay, the folder the tests read
        // and edit.
        plugin = (ElytraDelayPlugin) server.load(dir);
    }

    /**
     * A Mockito mock answers false for every other permission, so player() with no arguments holds
     * none.
     */
    Player player(String... permissions) {
        Player player = mock(Player.class);
        for (String permission : permissions) {
            when(player.hasPermission(permission)).thenReturn(true);
        }
        return player;
    }

    boolean cancelled(EntityToggleGlideEvent event) {
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    boolean glide(Entity entity) {
        return cancelled(new EntityToggleGlideEvent(entity, true));
    }

    boolean command(Player sender, String arg) {
        return plugin.getCommand("elytradelay").execute(sender, "elytradelay", new String[] {arg});
    }

    /**
     * Overwrites the file, then reloads as admin; the assertion fails if the command answered with
     * its usage.
     */
    void edit(String name, String text) throws Exception {
        Files.writeString(new File(dir, "ElytraDelay/" + name).toPath(), text);
        assertTrue(command(admin, "reload"));
    }

    @Test
    void startWritesDefaultFiles() throws Exception {
        assertTrue(new File(dir, "ElytraDelay/config.yml").isFile());
        Properties messages = new Properties();
        messages.load(new FileReader(new File(dir, "ElytraDelay/messages.properties")));
        assertEquals(Set.of("cannot_use_elytra", "no_permission", "reloaded"), messages.keySet());
    }

    @Test
    void secondGlideWaitsForTheDelay() {
        Player player = player();
        // The first glide passes and starts the delay; the second, right after it, is cancelled.
        assertFalse(glide(player));
        assertTrue(glide(player));
        assertFalse(cancelled(new EntityToggleGlideEvent(player, false)));
        // The manager keeps the time the delay ends: an end 12,500 ms ahead, less the moments
        // before the glide, is shown as 12 seconds.
        plugin.getElytraDelayManager().putLastElytraUse(player, System.currentTimeMillis() + 12_500);
        assertTrue(glide(player));
        verify(player).sendMessage("You can use your elytra again in 12 seconds.");
        plugin.getElytraDelayManager().putLastElytraUse(player, System.currentTimeMillis() - 1);
        assertFalse(glide(player));
    }

    @Test
    void adminsOtherEntitiesAndCancelledEventsAreLeftAlone() {
        // For each entity a first glide would start any delay; a second one passing shows that
        // neither entity is held back.
        for (Entity entity : List.of(admin, mock(Entity.class))) {
            glide(entity);
            assertFalse(glide(entity));
        }
        Player player = player();
        EntityToggleGlideEvent event = new EntityToggleGlideEvent(player, true);
        // A glide that another handler already cancelled must not start the delay, so the next
        // glide still passes.
        event.setCancelled(true);
        cancelled(event);
        assertFalse(glide(player));
    }

    @Test
    void sectionPermissionGivesItsDelay() throws Exception {
        edit("config.yml", "sections:\n  Slow: {block_elytra_gliding: 60000}\n  free: {block_elytra_gliding: 0}\n");
        Player slow = player("elytradelay.section.slow");
        glide(slow);
        // Expects the stored end to be the glide time plus 60,000 ms, so it lies over 50,000 ms
        // past now.
        assertTrue(plugin.getElytraDelayManager().getLastElytraUse(slow) > System.currentTimeMillis() + 50_000);
        Player free = player("elytradelay.section.free");
        glide(free);
        assertFalse(glide(free));
    }

    @Test
    void quitAndKickForgetThePlayer() {
        Player player = player();
        // One player goes through both: each leave event must drop the delay that the glide before
        // it set.
        for (Event leave : List.of(new PlayerQuitEvent(player), new PlayerKickEvent(player))) {
            glide(player);
            server.getPluginManager().callEvent(leave);
            assertFalse(glide(player));
        }
    }

    @Test
    void reloadAppliesEditsForAdminsOnly() throws Exception {
        edit("messages.properties", "reloaded=Done\n");
        verify(admin).sendMessage("Done");
        edit("config.yml", "default_block_elytra_gliding: 0\nsections: {}\n");
        Player player = player();
        glide(player);
        assertFalse(glide(player));
        assertTrue(command(player, "reload"));
        // A key dropped from the file comes back from the defaults; a key no bundle has is marked.
        verify(player).sendMessage("You do not have permission to do that.");
        assertEquals("<translation 'nope' missing>", plugin.getTranslation("nope"));
        assertFalse(command(admin, "reset"));
        verify(admin).sendMessage("/elytradelay reload");
    }
}
