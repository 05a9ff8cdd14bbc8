/*
 * Polls every loaded world every 100 ticks and turns the result of isActive into begin, sustain or
 * end steps for that world. The announced set records worlds where begin has run and end has not.
 * begin adds the world's name there and stores a red bar in bars, sustain drains that bar and adds
 * players who have since arrived, and end removes both entries and hides the bar. isActive depends
 * only on config and world time, not on this state, so the command can call it too.
 */
package com.lanvotix.zombieapocalypse.feature;

import com.lanvotix.zombieapocalypse.ApocalypseClock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Blood moon: every N apocalypse days, night becomes a nightmare — a boss
 * may spawn near each player, and a boss bar shows the event for every
 * player in the world.
 */
public final class BloodMoonFeature extends BukkitRunnable {

    private final JavaPlugin plugin;
    private final BossFeature bosses;
    private final Set<String> announced = new HashSet<>();
    /**
     * World name to the bar shown during that world's blood moon.
     */
    private final Map<String, BossBar> bars = new HashMap<>();

    public BloodMoonFeature(JavaPlugin plugin, BossFeature bosses) {
        this.plugin = plugin;
        this.bosses = bosses;
    }

    public void register() {
        if (!plugin.getConfig().getBoolean("bloodmoon.enabled", true)) {
            return;
        }
        // First run after 100 ticks, then every 100; when disabled no timer starts, so no bars,
        // titles or bosses appear.
        runTaskTimer(plugin, 100L, 100L); // every 5 seconds
    }

    /** Whether a blood moon is currently active in this world. */
    public static boolean isActive(World world, JavaPlugin plugin) {
        if (!plugin.getConfig().getBoolean("bloodmoon.enabled", true)) {
            return false;
        }
        int interval = plugin.getConfig().getInt("bloodmoon.interval-days", 15);
        long day = ApocalypseClock.dayOf(world);
        // Day 0 is excluded; with interval 15, day 30 at time 14000 is active, while day 30 at
        // time 6000 or day 31 at night are not.
        return day > 0 && day % interval == 0 && isNight(world);
    }

    private static boolean isNight(World world) {
        long time = world.getTime();
        // getTime is the time of day, and the night window runs from 13000 to 23000 inclusive.
        return time >= 13000 && time <= 23000;
    }

    @Override
    public void run() {
        for (World world : plugin.getServer().getWorlds()) {
            boolean active = isActive(world, plugin);
            // The announced flag against the current state picks the transition, so begin and end
            // each run once per event.
            boolean wasAnnounced = announced.contains(world.getName());

            if (active && !wasAnnounced) {
                begin(world);
            } else if (!active && wasAnnounced) {
                end(world);
            } else if (active) {
                sustain(world);
            }
        }
    }

    private void begin(World world) {
        announced.add(world.getName());
        plugin.getLogger().info("BLOOD MOON has begun in '" + world.getName() + "' (day "
                + ApocalypseClock.dayOf(world) + ")");

        BossBar bar = plugin.getServer().createBossBar("§4☠ BLOOD MOON ☠",
                BarColor.RED, BarStyle.SOLID);
        bars.put(world.getName(), bar);

        for (Player player : world.getPlayers()) {
            bar.addPlayer(player);
            // Title timings are in ticks: 10 to fade in, 60 to stay, 20 to fade out.
            player.sendTitle("§4BLOOD MOON", "§cThe horde is coming.", 10, 60, 20);
            player.playSound(player.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1f, 0.5f);

            if (plugin.getConfig().getBoolean("bloodmoon.spawn-boss", true)) {
                // One boss per player in the world, so three players bring three bosses.
                bosses.spawnBossNear(player);
            }
        }
    }

    private void sustain(World world) {
        BossBar bar = bars.get(world.getName());
        if (bar == null) {
            return;
        }
        // Bar drains across the night (dawn is at 23000).
        double remaining = (23000.0 - world.getTime()) / 10000.0;
        bar.setProgress(Math.max(0.0, Math.min(1.0, remaining)));
        // Adding the world's players on every pass lets those who join or arrive mid-event see the
        // bar.
        world.getPlayers().forEach(bar::addPlayer);
    }

    private void end(World world) {
        // Also reached after a reload that disables blood moons, since isActive then turns false
        // while the world is still marked announced.
        announced.remove(world.getName());
        plugin.getLogger().info("Blood moon has ended in '" + world.getName() + "'");

        BossBar bar = bars.remove(world.getName());
        if (bar != null) {
            bar.removeAll();
        }
        world.getPlayers().forEach(p -> p.sendTitle("§aDawn", "§7You survived the blood moon.", 10, 50, 20));
    }

}
