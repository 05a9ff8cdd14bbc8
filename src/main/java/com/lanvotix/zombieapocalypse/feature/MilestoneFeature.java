/*
 * Counts zombie kills per player and announces world-day milestones. onKill increments a counter
 * in the killer's persistent data. When the count lands exactly on a threshold in KILL_MILESTONES,
 * grant broadcasts it and hands over that entry's item. Separately, DayWatcher polls each world's
 * day and messages that world's players the first time it sees one of the DAY_MILESTONES days.
 */
package com.lanvotix.zombieapocalypse.feature;

import com.lanvotix.zombieapocalypse.ApocalypseClock;
import com.lanvotix.zombieapocalypse.item.ApocalypseItems;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Rewards kill counts and surviving the days. Kill counts persist in PDC; day
 * milestones are announced once per world and day, tracked in an in-memory set.
 */
public final class MilestoneFeature implements Listener {

    /** kills -> reward item */
    private static final List<KillReward> KILL_MILESTONES = List.of(
            new KillReward(25, ApocalypseItems.NAIL_BAT),
            new KillReward(100, ApocalypseItems.RUSTY_MACHETE),
            new KillReward(250, ApocalypseItems.BONE_CLEAVER),
            new KillReward(500, ApocalypseItems.HAZMAT_CHESTPLATE),
            new KillReward(1000, ApocalypseItems.RIOT_CHESTPLATE)
    );

    /** World days that get announced. */
    private static final List<Integer> DAY_MILESTONES = List.of(15, 30, 50, 100);

    private final JavaPlugin plugin;
    private final NamespacedKey killsKey;
    /**
     * Holds "worldName:day" tokens of days already announced. It lives only in memory, so after a
     * restart a milestone day that is still current is announced again.
     */
    private final Set<String> announcedDays = new HashSet<>();

    public MilestoneFeature(JavaPlugin plugin) {
        this.plugin = plugin;
        this.killsKey = new NamespacedKey(plugin, "zombie-kills");
    }

    public void register() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // Polls every 200 ticks (10 s), so an announcement can come up to ten seconds after the
        // day changes.
        new DayWatcher().runTaskTimer(plugin, 200L, 200L);
    }

    @EventHandler
    public void onKill(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof Zombie)) {
            return;
        }
        Player killer = event.getEntity().getKiller();
        // Deaths without a player killer do not count toward anyone's total.
        if (killer == null) {
            return;
        }

        PersistentDataContainer pdc = killer.getPersistentDataContainer();
        // Read, increment and write back, starting from 0 for a player with no stored count.
        int kills = pdc.getOrDefault(killsKey, PersistentDataType.INTEGER, 0) + 1;
        pdc.set(killsKey, PersistentDataType.INTEGER, kills);

        for (KillReward milestone : KILL_MILESTONES) {
            // Equality rather than at-least means each reward fires only at the kill that reaches
            // its threshold. The thresholds are distinct, so at most one matches.
            if (milestone.kills() == kills) {
                grant(killer, milestone);
                return;
            }
        }
    }

    private void grant(Player player, KillReward milestone) {
        plugin.getServer().broadcastMessage("§6" + player.getName()
                + " §7has put down §f" + milestone.kills() + " §7zombies.");
        player.sendTitle("§6" + milestone.kills() + " Kills", "§7Reward unlocked", 10, 50, 20);
        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);

        HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(milestone.reward().build());
        // Reward stacks that do not fit the inventory are dropped at the player's location.
        leftover.values().forEach(stack -> player.getWorld().dropItemNaturally(player.getLocation(), stack));
    }

    public int killsOf(Player player) {
        // Returns 0 for a player who has never killed a zombie.
        return player.getPersistentDataContainer()
                .getOrDefault(killsKey, PersistentDataType.INTEGER, 0);
    }

    /** Watches the world clock and announces survival day milestones once each. */
    private final class DayWatcher extends BukkitRunnable {

        @Override
        public void run() {
            for (World world : plugin.getServer().getWorlds()) {
                long day = ApocalypseClock.dayOf(world);
                // For example, day 30 in world "world" gives the token "world:30".
                String token = world.getName() + ":" + day;
                // The token is added before messaging, so later polls during the same day stay
                // silent.
                if (DAY_MILESTONES.contains((int) day) && !announcedDays.contains(token)) {
                    announcedDays.add(token);
                    // Only players in the milestone world hear it.
                    world.getPlayers().forEach(player -> {
                        player.sendMessage("§4Day " + day + " §7of the apocalypse. It is getting worse.");
                        player.playSound(player.getLocation(), Sound.BLOCK_BELL_RESONATE, 1f, 0.5f);
                    });
                }
            }
        }
    }

    /**
     * Pairs a kill threshold with the item granted when it is reached.
     */
    private record KillReward(int kills, ApocalypseItems reward) {}
}
