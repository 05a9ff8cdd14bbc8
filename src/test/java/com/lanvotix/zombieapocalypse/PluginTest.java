/*
 * Base for the plugin tests. Each test gets a new server with one normal world named world and the
 * plugin loaded into a per-test temporary plugins folder. Helpers edit config, advance ticks, set
 * the day, fire events, spawn zombies and query entities. After each test the server log is
 * scanned for handler or task failures. An exception inside the plugin therefore fails the test
 * even when dispatch only logs it.
 */
package com.lanvotix.zombieapocalypse;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvotix.zombieapocalypse.item.ApocalypseItems;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Zombie;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/**
 * Starts the server stand-in and loads the plugin from plugin.yml on the test class path, as a server
 * does; tests then drive it by commands, events and ticks.
 */
abstract class PluginTest {

    /**
     * JUnit creates an empty directory for each test, so the config.yml the plugin saves never
     * carries over between tests.
     */
    @TempDir
    Path pluginsFolder;
    Server server;
    World world;
    JavaPlugin plugin;
    ConsoleCommandSender console;

    @BeforeEach
    void startServer() throws ReflectiveOperationException {
        server = new Server();
        world = server.createWorld("world", World.Environment.NORMAL);
        plugin = server.loadPlugin(getClass().getClassLoader(), pluginsFolder.toFile());
        console = server.getConsoleSender();
    }

    @AfterEach
    void noHandlerOrTaskFailed() {
        // Matches the log lines written when an event handler or a scheduled task throws; the
        // message lists the whole log on failure.
        assertTrue(server.log.stream().noneMatch(l -> l.startsWith("Could not pass") || l.contains("generated an exception")),
                () -> String.join("\n", server.log));
    }

    /** Sets a value in the data folder's config.yml, then reloads it by command. */
    @SuppressWarnings("unchecked")
    void config(String path, Object value) throws IOException {
        Path file = pluginsFolder.resolve("ZombieApocalypse/config.yml");
        Map<String, Object> root;
        try (Reader in = Files.newBufferedReader(file)) {
            root = new Yaml().load(in);
        }
        // The dotted path walks nested sections, creating any missing one as an ordered map:
        // "set-bonuses.scavenger-speed-amplifier" puts the value under scavenger-speed-amplifier
        // in section set-bonuses.
        String[] parts = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < parts.length - 1; i++) {
            section = (Map<String, Object>) section.computeIfAbsent(parts[i], k -> new LinkedHashMap<>());
        }
        section.put(parts[parts.length - 1], value);
        try (Writer out = Files.newBufferedWriter(file)) {
            new Yaml().dump(root, out);
        }
        // Reloading from the console adds the reload confirmation to the console's messages on
        // each edit.
        server.dispatchCommand(console, "apocalypse reload");
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    void setDay(long day, long time) {
        // A day is 24000 ticks, so setDay(15, 14000) sets the full time to 374000.
        world.setFullTime(day * 24000 + time);
    }

    void fire(Event event) {
        server.getPluginManager().callEvent(event);
    }

    /** Fires an event that the server or a protection plugin has already cancelled. */
    void fireCancelled(Event event) {
        ((Cancellable) event).setCancelled(true);
        // The cast throws ClassCastException for an event that cannot be cancelled.
        fire(event);
    }

    Location at(double x, double z) {
        // Every location sits at y 64, so spawned mobs and moved players share one height.
        return new Location(world, x, 64, z);
    }

    Zombie zombie(double x, double z) {
        return (Zombie) world.spawnEntity(at(x, z), EntityType.ZOMBIE);
    }

    <T extends Entity> List<T> entities(Class<T> type) {
        // Keeps the world's entity order, which the tests rely on when they take the first or last
        // match.
        return world.getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    static boolean is(ItemStack stack, ApocalypseItems item) {
        return ApocalypseItems.matches(stack, item);
    }
}
