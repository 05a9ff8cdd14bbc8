/*
 * Turns a configurable share of spawning villagers into armed guards that damage nearby hostile
 * mobs. onSpawn rolls the chance and calls makeGuard, which stores a byte flag under the plugin's
 * guard key in the villager's persistent data, raises its max health and equips it. CombatTask
 * runs on a fixed interval, finds every villager carrying that flag across all worlds, and has
 * each one damage the nearest Monster in range. The flag is the only thing the task checks, so it
 * alone decides who fights. register does nothing when guards.enabled is false.
 */
package com.lanvotix.zombieapocalypse.feature;

import java.util.Comparator;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Some villagers become guards. Guards get extra health, iron armor and a sword,
 * and a repeating task makes each guard damage the nearest hostile mob in its
 * scan radius.
 */
public final class GuardVillagerFeature implements Listener {

    private final JavaPlugin plugin;
    /**
     * Scoped to this plugin, so the flag cannot collide with other plugins' data under the same
     * key name.
     */
    private final NamespacedKey guardKey;

    public GuardVillagerFeature(JavaPlugin plugin) {
        this.plugin = plugin;
        this.guardKey = new NamespacedKey(plugin, "guard");
    }

    public void register() {
        if (!plugin.getConfig().getBoolean("guards.enabled", true)) return;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);

        // Seconds become ticks (3 s gives 60); the first run waits one full interval.
        long intervalTicks = plugin.getConfig().getLong("guards.tick-interval-seconds", 3L) * 20L;
        new CombatTask().runTaskTimer(plugin, intervalTicks, intervalTicks);
    }

    @EventHandler
    public void onSpawn(CreatureSpawnEvent event) {
        if (!(event.getEntity() instanceof Villager villager)) return;
        FileConfiguration cfg = plugin.getConfig();
        // Any villager spawn reason counts. A roll above the chance skips it, so the default 0.15
        // makes about 15% guards.
        if (ThreadLocalRandom.current().nextDouble() > cfg.getDouble("guards.chance-per-villager", 0.15)) return;
        makeGuard(villager, cfg.getDouble("guards.health-bonus", 20.0));
    }

    private void makeGuard(Villager villager, double healthBonus) {
        // Only the key's presence is checked later; the stored value 1 itself is never read.
        villager.getPersistentDataContainer().set(guardKey, PersistentDataType.BYTE, (byte) 1);

        AttributeInstance health = villager.getAttribute(Attribute.MAX_HEALTH);
        if (health != null) {
            // Raising the base value gives a base of 20 plus the default bonus of 20, so 40.
            // setHealth then uses getValue, which includes modifiers, so the guard starts at full
            // health.
            health.setBaseValue(health.getBaseValue() + healthBonus);
            villager.setHealth(health.getValue());
        }

        EntityEquipment equipment = villager.getEquipment();
        if (equipment != null) {
            equipment.setHelmet(new ItemStack(Material.IRON_HELMET));
            equipment.setChestplate(new ItemStack(Material.IRON_CHESTPLATE));
            // These calls replace whatever was already in the helmet, chestplate and main-hand
            // slots.
            equipment.setItemInMainHand(new ItemStack(Material.IRON_SWORD));
        }

        // The name uses a legacy § colour code and is always visible.
        villager.setCustomName("§bGuard");
        villager.setCustomNameVisible(true);
    }

    private final class CombatTask extends BukkitRunnable {
        @Override
        public void run() {
            // Both values are read again on every run.
            double radius = plugin.getConfig().getDouble("guards.scan-radius", 20.0);
            double damage = plugin.getConfig().getDouble("guards.damage", 4.0);
            for (World world : plugin.getServer().getWorlds()) {
                // Each run walks every entity in every loaded world, so its cost grows with the
                // total entity count.
                for (Entity entity : world.getEntities()) {
                    if (!(entity instanceof Villager guard) || !isGuard(guard)) continue;
                    // Each guard hits at most one target per run, with itself as the damage
                    // source; with the defaults that is 4 damage every 3 seconds.
                    findNearestHostile(guard, radius).ifPresent(target -> target.damage(damage, guard));
                }
            }
        }

        private boolean isGuard(Villager villager) {
            return villager.getPersistentDataContainer().has(guardKey, PersistentDataType.BYTE);
        }

        private Optional<LivingEntity> findNearestHostile(Villager guard, double radius) {
            // The search box extends radius on each axis. Only Monster instances count, the
            // closest is chosen by squared distance, and the result is empty when none are in
            // range.
            return guard.getNearbyEntities(radius, radius, radius).stream()
                    .filter(e -> e instanceof Monster)
                    .map(e -> (LivingEntity) e)
                    .min(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(guard.getLocation())));
        }
    }
}
