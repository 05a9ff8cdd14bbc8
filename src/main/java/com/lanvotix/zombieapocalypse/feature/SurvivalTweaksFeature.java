package com.lanvotix.zombieapocalypse.feature;

import com.lanvotix.zombieapocalypse.ApocalypseClock;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Cheeky survival pressure that ramps with apocalypse day:
 * <ul>
 *   <li>Villagers stop trading entirely after a configurable day.</li>
 *   <li>Chest loot gets progressively thinner the worse things get.</li>
 * </ul>
 */
public final class SurvivalTweaksFeature implements Listener {

    private final JavaPlugin plugin;

    public SurvivalTweaksFeature(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void register() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        if (!(event.getRightClicked() instanceof Villager villager)) return;
        // Read per interaction. From the cutoff day onward (default 10), every right-click on a
        // villager is cancelled.
        long cutoff = plugin.getConfig().getLong("survival.disable-trading-after-day", 10);
        if (ApocalypseClock.dayOf(villager.getWorld()) >= cutoff) {
            event.setCancelled(true);
            event.getPlayer().sendMessage("§7This villager is too scared to trade anymore.");
        }
    }

    @EventHandler
    public void onLoot(LootGenerateEvent event) {
        FileConfiguration cfg = plugin.getConfig();
        long day = ApocalypseClock.dayOf(event.getWorld());
        long start = cfg.getLong("survival.loot-scarcity-after-day", 5);
        if (day < start) return;

        double floor = cfg.getDouble("survival.loot-multiplier-min", 0.4);
        // Lose ~5% of the loot pull per day past the scarcity threshold.
        double multiplier = Math.max(floor, 1.0 - (day - start) * 0.05);

        // Probabilistically thin the loot: the worse things get, the slimmer the haul.
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Each stack is kept independently with probability multiplier. Whole stacks are removed;
        // amounts are never reduced. nextDouble is below 1.0, so a multiplier of 1.0 keeps
        // everything.
        event.getLoot().removeIf(item -> random.nextDouble() > multiplier);
    }
}
