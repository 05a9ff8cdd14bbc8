package com.lanvotix.zombieapocalypse.feature;

import com.lanvotix.zombieapocalypse.item.ApocalypseItems;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Full-set perks, re-applied every couple of seconds. Potion effects expire quickly, so
 * the bonus only persists while the player keeps the set on.
 */
public final class SetBonusFeature extends BukkitRunnable {

    private final JavaPlugin plugin;

    public SetBonusFeature(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void register() {
        if (!plugin.getConfig().getBoolean("set-bonuses.enabled", true)) return;
        // Runs after 40 ticks, then every 40 ticks (2 s). The 60-tick effect outlasts the period
        // by one second, so it never gaps. It lapses at most 3 s after the set is removed.
        runTaskTimer(plugin, 40L, 40L);
    }

    @Override
    public void run() {
        // Read on every run, so a config reload applies without a restart.
        int speedAmp = plugin.getConfig().getInt("set-bonuses.scavenger-speed-amplifier", 0);
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (ApocalypseItems.isWearingFullSet(player, "SCAVENGER")) {
                // 3 seconds => only applies while actually wearing the set.
                player.addPotionEffect(new PotionEffect(
                        PotionEffectType.SPEED, 60, speedAmp, true, false));
            }
        }
    }
}
