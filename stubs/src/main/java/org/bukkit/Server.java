// Stand-in for the Paper server: no game, only what the plugin calls and what a host needs to drive it.
// Its main is the start: it loads the plugin jar named on the command line, ticks 20 times a second and
// runs each line of standard input as a console command until "stop".
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final List<World> worlds = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<NamespacedKey, ShapedRecipe> recipes = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    /** Host side: every boss bar created, and every line logged. */
    public final List<BossBar> bossBars = new ArrayList<>();
    public final List<String> log = new ArrayList<>();
    private int currentTick;

    public Server() {
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        server.createWorld("world", World.Environment.NORMAL);
        URL jar = new File(args[0]).toURI().toURL();
        server.loadPlugin(new URLClassLoader(new URL[] {jar}, Server.class.getClassLoader()), new File("plugins"));
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(() -> {
            synchronized (server) {
                server.tick();
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            synchronized (server) {
                try {
                    server.dispatchCommand(server.getConsoleSender(), line);
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        }
        ticker.shutdown();
        synchronized (server) {
            server.disablePlugins();
        }
    }

    /** Host side: prints a line and keeps it. */
    public void log(String line) {
        System.out.println(line);
        log.add(line);
    }

    public World createWorld(String name, World.Environment environment) {
        World world = new World(name, environment);
        worlds.add(world);
        return world;
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    /** Host side: a player joins at the first world's spawn. */
    public Player join(String name) {
        Player player = new Player(name, worlds.get(0).getSpawnLocation());
        players.add(player);
        worlds.get(0).entities.add(player);
        return player;
    }

    /** Host side: a player leaves. */
    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
        player.getWorld().entities.remove(player);
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players);
    }

    public Player getPlayer(UUID id) {
        return players.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Player getPlayerExact(String name) {
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Entity getEntity(UUID id) {
        return worlds.stream().flatMap(w -> w.entities.stream())
                .filter(e -> e.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public int getCurrentTick() {
        return currentTick;
    }

    /** Host side: one tick: every world's time moves on by one, then the tasks due run. */
    public void tick() {
        currentTick++;
        worlds.forEach(w -> w.setFullTime(w.getFullTime() + 1));
        scheduler.tick(currentTick);
    }

    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title, color, style);
        bossBars.add(bar);
        return bar;
    }

    /** To every player and the console. */
    public int broadcastMessage(String message) {
        players.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return players.size();
    }

    /** False when a recipe of that key is already known. */
    public boolean addRecipe(ShapedRecipe recipe) {
        return recipes.putIfAbsent(recipe.getKey(), recipe) == null;
    }

    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    public ShapedRecipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Runs a command line (a leading slash allowed); an unknown command gets the server's reply. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Host side: loads the plugin whose plugin.yml the class loader holds: creates its main class, gives it
     * the data folder pluginsFolder/name, binds the commands of plugin.yml to it and enables it.
     */
    public JavaPlugin loadPlugin(ClassLoader loader, File pluginsFolder) throws ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("No plugin.yml found");
            description = new Yaml().load(in);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name), loader);
        Map<?, ?> declared = (Map<?, ?>) description.getOrDefault("commands", Map.of());
        declared.forEach((command, settings) -> commands.put(command.toString(), new PluginCommand(command.toString(),
                settings instanceof Map<?, ?> s && s.get("usage") != null ? s.get("usage").toString() : null, plugin)));
        log("[" + name + "] Enabling " + name + " v" + description.get("version"));
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Host side: disables every plugin and cancels their tasks. */
    public void disablePlugins() {
        for (JavaPlugin plugin : plugins) {
            log("[" + plugin.getName() + "] Disabling " + plugin.getName());
            plugin.onDisable();
        }
        scheduler.cancelTasks();
    }
}
