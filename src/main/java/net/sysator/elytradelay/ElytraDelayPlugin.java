/*
 * Plugin entry point that builds the config, manager, command executor and listener, and keeps an
 * editable messages file. The config must be built before the manager, and the manager before the
 * listener, because each constructor fetches the earlier object from this plugin. reloadMessages
 * merges the current bundle's keys into messages.properties and then replaces the bundle with the
 * file's contents. getTranslation formats messages from that bundle.
 */
package net.sysator.elytradelay;

import com.google.common.base.Charsets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public class ElytraDelayPlugin extends JavaPlugin {
    private ElytraDelayConfig elytraDelayConfig;
    private ElytraDelayManager elytraDelayManager;

    private ResourceBundle bundle;
    private File messagesFile;

    @Override
    public void onEnable() {
        elytraDelayConfig = new ElytraDelayConfig(this);
        elytraDelayManager = new ElytraDelayManager(this);

        messagesFile = new File(getDataFolder(), "messages.properties");
        // An empty file is created so that reloadMessages has a file to fill and read back.
        if (!messagesFile.exists()) {
            messagesFile.getParentFile().mkdirs();
            try {
                messagesFile.createNewFile();
            } catch (IOException ex) {
                getLogger().log(Level.SEVERE, "Could not create messages file", ex);
            }
        }

        try {
            // This classpath bundle only supplies the defaults for the first merge.
            bundle = ResourceBundle.getBundle("messages");
        } catch (MissingResourceException ex) {
            bundle = ResourceBundle.getBundle("messages", Locale.ENGLISH);
        }

        reloadMessages();

        getCommand("elytradelay").setExecutor(new ElytraDelayCommand(this));
        getServer().getPluginManager().registerEvents(new ElytraDelayListener(this), this);
    }

    @Override
    public void onDisable() {
        elytraDelayManager.clear();
    }

    public ElytraDelayConfig getElytraDelayConfig() {
        return elytraDelayConfig;
    }

    public ElytraDelayManager getElytraDelayManager() {
        return elytraDelayManager;
    }
        
    public void reloadMessages() {
        try {            
            Properties messages = new Properties();

            if (messagesFile.exists()) {
                try (Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(messagesFile), Charsets.UTF_8))) {
                    messages.load(reader);
                }
            }

            // Fill in keys missing from the file with the bundled defaults
            int newEntries = 0;
            // After the first reload the bundle is backed by the file. Later reloads therefore
            // fill missing keys from the previously loaded file, not from the classpath defaults.
            for (String key : bundle.keySet()) {
                if (!messages.containsKey(key)) {
                    messages.put(key, bundle.getObject(key));
                    newEntries++;
                }
            }

            // The file is rewritten only when keys were added; Properties.store writes entries in
            // its own order and drops the file's earlier comments.
            if (newEntries > 0) {
                try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(messagesFile), Charsets.UTF_8))) {
                    messages.store(writer, "ElytraDelay plugin messages, last updated for " + getDescription().getVersion());
                }
            }
        } catch (Exception ex) {
            getLogger().log(Level.SEVERE, "Could not update messages", ex);
        }

        // This step runs even if the merge failed. If reading fails here, the previous bundle
        // stays in place.
        try (Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(messagesFile), Charsets.UTF_8))) {
            bundle = new PropertyResourceBundle(reader);
        } catch (Exception ex) {
            getLogger().log(Level.SEVERE, "Could not reload messages", ex);
        }
    }

    public String getTranslation(String name, Object... args) {
        // Returned when the key is absent, so callers always get a string.
        String translation = "<translation '" + name + "' missing>";
        try {
            String message = bundle.getString(name);
            // MessageFormat is used only when arguments are given. In that case single quotes act
            // as escapes, and "Wait {0}s" with 3 gives "Wait 3s".
            translation = (args.length == 0) ? message : MessageFormat.format(message, args);
        } catch (MissingResourceException e) {}
        return translation;
    }
}
