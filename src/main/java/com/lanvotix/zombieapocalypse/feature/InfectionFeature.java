/*
 * Tracks zombie-bite infections as an absolute wall-clock end time stored in each player's
 * persistent data; the key's presence is the one infected flag that every method checks. onHit may
 * set it, and onConsume of the configured cure item removes it. TickTask runs once a second and
 * reads the end time to apply slowness, then nausea with a countdown inside the warning window,
 * and finally kills the player and removes the key. The end time is wall-clock, so time spent
 * offline still counts, and an expired player turns on the first tick after rejoining.
 */
package com.lanvotix.zombieapocalypse.feature;

import com.lanvotix.zombieapocalypse.item.ApocalypseItems;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Bitten survivors are infected. Unless cured in time they turn. The turn is
 * modeled as a lethal timer with escalating warnings.
 */
public final class InfectionFeature implements Listener {

    private final JavaPlugin plugin;
    private final NamespacedKey infectionEndKey;

    public InfectionFeature(JavaPlugin plugin) {
        this.plugin = plugin;
        this.infectionEndKey = new NamespacedKey(plugin, "infection-end");
    }

    public void register() {
        if (!plugin.getConfig().getBoolean("infection.enabled", true)) {
            return;
        }
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // Delay and period of 20 ticks give one check per second. The ticker and the listeners
        // exist only when infection is enabled.
        new TickTask().runTaskTimer(plugin, 20L, 20L);
    }

    @EventHandler(ignoreCancelled = true)
    public void onHit(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Zombie)) {
            return;
        }
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        FileConfiguration cfg = plugin.getConfig();

        // An existing infection returns early, so further bites neither reset nor extend the
        // timer.
        if (isInfected(player)) {
            return;
        }
        // The roll is in [0, 1) and infection proceeds only when it is at most the chance. The
        // default 0.35 infects about 35% of hits, and a chance of 1 or more always passes.
        if (ThreadLocalRandom.current().nextDouble() > cfg.getDouble("infection.chance-on-hit", 0.35)) {
            return;
        }
        // The hazmat check comes after the roll, so it only matters for hits that would otherwise
        // infect.
        if (ApocalypseItems.isWearingFullHazmat(player)) {
            return; // a full hazmat suit prevents infection
        }
        long durationMillis = cfg.getLong("infection.duration-seconds", 180L) * 1000L;
        // With the default 180 s, the end time is now + 180000 ms.
        player.getPersistentDataContainer().set(infectionEndKey, PersistentDataType.LONG,
                System.currentTimeMillis() + durationMillis);
        player.sendMessage("§4You've been bitten! Find a " + cureItem() + " before the infection takes hold.");
    }

    @EventHandler
    public void onConsume(PlayerItemConsumeEvent event) {
        // Only the item type is compared. Eating the cure while healthy changes nothing here.
        if (event.getItem().getType() == cureMaterial() && isInfected(event.getPlayer())) {
            event.getPlayer().getPersistentDataContainer().remove(infectionEndKey);
            event.getPlayer().sendMessage("§aThe infection has been cured.");
        }
    }

    private boolean isInfected(Player player) {
        return player.getPersistentDataContainer().has(infectionEndKey, PersistentDataType.LONG);
    }

    private Material cureMaterial() {
        Material cure = Material.matchMaterial(plugin.getConfig().getString("infection.cure-item", "GOLDEN_APPLE"));
        // An unknown name in infection.cure-item falls back to a golden apple, which keeps
        // cureMaterial non-null.
        return cure != null ? cure : Material.GOLDEN_APPLE;
    }

    private String cureItem() {
        // For example, GOLDEN_APPLE becomes "golden apple" for the bite message.
        return cureMaterial().name().toLowerCase().replace('_', ' ');
    }

    /** Per-second ticker: warns of impending turn, then resolves the death. */
    private final class TickTask extends BukkitRunnable {

        @Override
        public void run() {
            FileConfiguration cfg = plugin.getConfig();
            // The warning window is converted to milliseconds to match remaining; the default
            // gives 30000.
            long warnAt = cfg.getLong("infection.warning-seconds-remaining", 30L) * 1000L;

            for (Player player : plugin.getServer().getOnlinePlayers()) {
                Long endTime = player.getPersistentDataContainer().get(infectionEndKey, PersistentDataType.LONG);
                if (endTime == null) {
                    continue;
                }
                long remaining = endTime - System.currentTimeMillis();

                // Zero or negative remaining time means the infection has run out, including time
                // passed while the player was offline.
                if (remaining <= 0) {
                    turn(player);
                    continue;
                }
                if (remaining <= warnAt) {
                    // Integer division truncates, so 29999 ms shows as 29s.
                    player.sendActionBar("§4Turning in " + (remaining / 1000) + "s...");
                    // Each effect lasts 40 ticks (2 s) and is reapplied every second, so it stays
                    // continuous while infected and wears off about two seconds after a cure.
                    player.addPotionEffect(
                            new PotionEffect(PotionEffectType.NAUSEA, 40, 1, true, false));
                } else {
                    // Early symptom before the warning window: constant sluggishness.
                    player.addPotionEffect(
                            new PotionEffect(PotionEffectType.SLOWNESS, 40, 0, true, false));
                }
            }
        }

        private void turn(Player player) {
            // The key is removed before the kill, so the next tick does not turn the same player
            // again.
            player.getPersistentDataContainer().remove(infectionEndKey);
            player.setHealth(0);
            plugin.getServer().broadcastMessage("§4" + player.getName() + " succumbed to the infection.");
        }
    }
}
