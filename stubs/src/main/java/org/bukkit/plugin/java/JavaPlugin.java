// Stand-in for the Paper server API: the base of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

/**
 * Keeps what the host passes to init and sends log records to the server log with the plugin name
 * as a prefix. It builds the config from the data folder's config.yml, with the jar's copy behind
 * it.
 */
public abstract class JavaPlugin implements CommandExecutor {

    private Server server;
    private String name;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private FileConfiguration config;

    /** Host side: what the server gives a plugin it loads, before onEnable. */
    public final void init(Server server, String name, File dataFolder, ClassLoader classLoader) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                server.log("[" + name + "] " + level + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Server getServer() {
        return server;
    }

    public String getName() {
        return name;
    }

    public Logger getLogger() {
        return logger;
    }

    /** A command of plugin.yml; null for one it does not declare. */
    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public InputStream getResource(String filename) {
        return classLoader.getResourceAsStream(filename);
    }

    /** The data folder's config.yml, with the jar's answering for what it lacks. */
    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        File file = new File(dataFolder, "config.yml");
        try (InputStream saved = file.exists() ? new FileInputStream(file) : null;
             InputStream jar = getResource("config.yml")) {
            config = new FileConfiguration(List.of(yaml(saved), yaml(jar)));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Copies the jar's config.yml to the data folder when it has none. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream jar = getResource("config.yml")) {
            if (jar == null) throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            dataFolder.mkdirs();
            Files.copy(jar, file.toPath());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private static Map<?, ?> yaml(InputStream in) {
        // A YAML syntax error is thrown from here, whereas Bukkit logs it and leaves the
        // configuration empty; a top-level value that is not a map gives an empty map.
        Object loaded = in == null ? null : new Yaml().load(in);
        return loaded instanceof Map<?, ?> map ? map : Map.of();
    }
}
