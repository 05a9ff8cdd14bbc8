/*
 * Spawns zombie waves around online players on a fixed timer. register reads the interval once and
 * schedules run; run rereads the config on every wave, so count and radius changes take effect at
 * the next wave while an interval change needs a new registration. For each player, run checks
 * night in that player's world and sizes the wave from the world day, a cap and the blood-moon
 * multiplier. It then asks randomPointAround for a spot per zombie and skips any zombie that got
 * no spot.
 */
package com.lanvotix.zombieapocalypse.feature;

import com.lanvotix.zombieapocalypse.ApocalypseClock;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Periodic swarm director. Every {@code horde.interval-seconds} it spawns a
 * wave scaled by the world day around every online player (only at night
 * unless {@code horde.night-only} is off).
 */
public final class HordeFeature extends BukkitRunnable {

    private final JavaPlugin plugin;

    public HordeFeature(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void register() {
        FileConfiguration cfg = plugin.getConfig();
        if (!cfg.getBoolean("horde.enabled", true)) {
            return;
        }
        // Seconds become server ticks at 20 per second, so the default 300 s gives 6000 ticks.
        // When horde.enabled is false nothing is scheduled at all.
        long intervalTicks = cfg.getLong("horde.interval-seconds", 300L) * 20L;
        // The same value is the initial delay and the period, so the first wave comes one full
        // interval after registration. A BukkitRunnable can be scheduled only once, so register
        // must run once per instance.
        runTaskTimer(plugin, intervalTicks, intervalTicks);
    }

    @Override
    public void run() {
        FileConfiguration cfg = plugin.getConfig();
        boolean nightOnly = cfg.getBoolean("horde.night-only", true);

        for (Player player : plugin.getServer().getOnlinePlayers()) {
            World world = player.getWorld();
            // The night check uses each player's own world, so players in different worlds are
            // gated independently.
            if (nightOnly && !isNight(world)) {
                continue;
            }
            long day = ApocalypseClock.dayOf(world);
            // The per-day growth is capped before the base is added. For example, with base 2, 1
            // per day and a cap of 20, day 7 gives 2 + 7 = 9 zombies and day 30 gives 2 + 20 = 22.
            int extra = (int) Math.min(day * cfg.getLong("horde.extra-per-day", 1L),
                    cfg.getLong("horde.max-extra", 20L));
            int count = (int) cfg.getLong("horde.base-zombies", 2L) + extra;

            if (BloodMoonFeature.isActive(world, plugin)) {
                // The multiplier applies after the cap, so max-extra does not bound the final
                // size: 22 × 3 gives 66 during a blood moon.
                count *= cfg.getInt("bloodmoon.horde-multiplier", 3);
            }

            for (int i = 0; i < count; i++) {
                Location spawnAt = randomPointAround(player.getLocation(), cfg);
                if (spawnAt != null) {
                    world.spawnEntity(spawnAt, EntityType.ZOMBIE);
                }
            }
        }
    }

    /** Minecraft night window: the sky is dark between these ticks. */
    private boolean isNight(World world) {
        long time = world.getTime();
        // Both ends are inclusive. getTime is the time of day in ticks, 0 to 23999.
        return time >= 13_000 && time <= 23_000;
    }

    /** Pick a passable spot on the ring between min and max spawn radius. */
    private Location randomPointAround(Location center, FileConfiguration cfg) {
        double maxR = cfg.getDouble("horde.spawn-radius", 24.0);
        double minR = cfg.getDouble("horde.min-spawn-radius", 12.0);
        ThreadLocalRandom random = ThreadLocalRandom.current();

        // An angle and a radius are drawn uniformly to land on the ring. nextDouble(min, max)
        // throws unless min-spawn-radius is below spawn-radius.
        for (int attempt = 0; attempt < 6; attempt++) {
            double angle = random.nextDouble(0, Math.PI * 2);
            double radius = random.nextDouble(minR, maxR);
            Vector offset = new Vector(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
            Location candidate = center.clone().add(offset);
            World world = candidate.getWorld();
            // The candidate is lifted to one block above the highest block at that column, and
            // only a passable block there is accepted.
            int y = world.getHighestBlockYAt(candidate);
            candidate.setY(y + 1);
            if (world.getBlockAt(candidate).isPassable()) {
                return candidate;
            }
        }
        // After six rejected tries the caller gets null and spawns nothing for that slot, so a
        // wave can come out smaller than its count.
        return null;
    }
}
