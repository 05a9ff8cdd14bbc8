/*
 * Shapes the hostile population at spawn time. When enabled, it cancels natural spawns of
 * non-zombie monsters, and it turns a configurable share of naturally spawned zombies into one of
 * four variants. Each variant gets a name, attribute bonuses or gear, and a tag stored in the
 * entity's persistent data. A separate damage listener reads that tag to poison players hit by
 * plague carriers, so the tag is the only link between the spawn roll and the later hit.
 */
package com.lanvotix.zombieapocalypse.feature;

import com.lanvotix.zombieapocalypse.item.ApocalypseItems;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class ZombieVarietyFeature implements Listener {
    /**
     * Stored on the entity itself, so the variant survives as long as the entity keeps its data.
     */
    private static final NamespacedKey VARIANT_KEY = new NamespacedKey(ApocalypseItems.NAMESPACE, "zombie_variant");
    private final JavaPlugin plugin;

    public ZombieVarietyFeature(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void register() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Skipped when an earlier listener already cancelled the spawn.
     */
    @EventHandler(ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        // Spawns with the CUSTOM or COMMAND reason are exempt, so monsters created by code or
        // commands still appear. Zombies are never cancelled here.
        if (plugin.getConfig().getBoolean("zombie-only-world.enabled", true) && event.getEntity() instanceof Monster && !(event.getEntity() instanceof Zombie) && event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.CUSTOM && event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.COMMAND) {
            event.setCancelled(true);
            return;
        }
        // Zombies from CUSTOM or COMMAND spawns never become variants.
        if (!(event.getEntity() instanceof Zombie zombie) || event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.CUSTOM || event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.COMMAND) return;

        double chance = plugin.getConfig().getDouble("zombie-variants.chance", 0.35);
        // nextDouble is in [0, 1), so a chance of 0 makes no variants and a chance of 1 or more
        // makes every zombie a variant.
        if (ThreadLocalRandom.current().nextDouble() >= chance) return;
        // Rolls 0–44 give a runner (45%), 45–74 a brute (30%), 75–92 a plague carrier (18%) and
        // 93–99 an armored zombie (7%). With the default chance, runners are 0.35 * 0.45 = 15.75%
        // of natural zombie spawns.
        int roll = ThreadLocalRandom.current().nextInt(100);
        if (roll < 45) makeRunner(zombie);
        else if (roll < 75) makeBrute(zombie);
        else if (roll < 93) makePlagueCarrier(zombie);
        else makeArmored(zombie);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlagueCarrierHit(EntityDamageByEntityEvent event) {
        // Only melee hits by the zombie itself count. A projectile or another damager fails the
        // instanceof test.
        if (!(event.getDamager() instanceof Zombie zombie) || !(event.getEntity() instanceof Player player)) return;
        String variant = zombie.getPersistentDataContainer().get(VARIANT_KEY, PersistentDataType.STRING);
        if (!"plague_carrier".equals(variant)) return;
        int seconds = plugin.getConfig().getInt("zombie-variants.plague-carrier.poison-seconds", 6);
        // Seconds are converted to ticks at 20 per second, so the default 6 gives 120 ticks of
        // Poison I.
        player.addPotionEffect(new PotionEffect(PotionEffectType.POISON, seconds * 20, 0, true, true));
    }

    private void makeRunner(Zombie zombie) {
        zombie.setCustomName("§eRunner");
        zombie.setCustomNameVisible(false);
        add(zombie, Attribute.MOVEMENT_SPEED, plugin.getConfig().getDouble("zombie-variants.runner.speed-bonus", 0.14));
        add(zombie, Attribute.ATTACK_DAMAGE, plugin.getConfig().getDouble("zombie-variants.runner.damage-bonus", 1.5));
        zombie.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 0, false, false));
        mark(zombie, "runner");
    }

    private void makeBrute(Zombie zombie) {
        zombie.setCustomName("§4Brute");
        zombie.setCustomNameVisible(false);
        add(zombie, Attribute.MAX_HEALTH, plugin.getConfig().getDouble("zombie-variants.brute.health-bonus", 24.0));
        add(zombie, Attribute.ATTACK_DAMAGE, plugin.getConfig().getDouble("zombie-variants.brute.damage-bonus", 4.0));
        add(zombie, Attribute.KNOCKBACK_RESISTANCE, plugin.getConfig().getDouble("zombie-variants.brute.knockback-resistance", 0.55));
        // Fills health after raising the maximum. Otherwise the brute would spawn below its new
        // maximum.
        zombie.setHealth(zombie.getAttribute(Attribute.MAX_HEALTH).getValue());
        mark(zombie, "brute");
    }

    private void makePlagueCarrier(Zombie zombie) {
        zombie.setCustomName("§2Plague Carrier");
        zombie.setCustomNameVisible(false);
        add(zombie, Attribute.ATTACK_DAMAGE, plugin.getConfig().getDouble("zombie-variants.plague-carrier.damage-bonus", 2.0));
        mark(zombie, "plague_carrier");
    }

    private void makeArmored(Zombie zombie) {
        zombie.setCustomName("§7Armored Dead");
        zombie.setCustomNameVisible(false);
        EntityEquipment equipment = zombie.getEquipment();
        if (equipment != null) {
            equipment.setHelmet(new ItemStack(Material.IRON_HELMET));
            equipment.setChestplate(new ItemStack(Material.IRON_CHESTPLATE));
            // A drop chance of zero keeps the iron pieces from dropping on death.
            equipment.setHelmetDropChance(0f);
            equipment.setChestplateDropChance(0f);
        }
        // This bonus is fixed and is not read from the configuration.
        add(zombie, Attribute.KNOCKBACK_RESISTANCE, 0.20);
        mark(zombie, "armored_dead");
    }

    private void mark(Zombie zombie, String variant) {
        // Overwrites any earlier value, so the variant set last is the one kept.
        zombie.getPersistentDataContainer().set(VARIANT_KEY, PersistentDataType.STRING, variant);
    }

    /**
     * Adds to the base value, so bonuses from other spawn listeners stack. Attributes the entity
     * lacks are skipped.
     */
    private static void add(LivingEntity entity, Attribute attribute, double amount) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) instance.setBaseValue(instance.getBaseValue() + amount);
    }
}
