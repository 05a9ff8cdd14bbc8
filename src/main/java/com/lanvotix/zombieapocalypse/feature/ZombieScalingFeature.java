/*
 * Strengthens each zombie as it spawns according to the world's apocalypse day. Per-day bonuses to
 * health, damage and speed are added onto the attribute base values, and health and damage are
 * multiplied further during an active blood moon and once the surge day is reached. Surged zombies
 * also get permanent potion effects and extra knockback resistance.
 */
package com.lanvotix.zombieapocalypse.feature;

import com.lanvotix.zombieapocalypse.ApocalypseClock;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class ZombieScalingFeature implements Listener {
    private final JavaPlugin plugin;

    public ZombieScalingFeature(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void register() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Without ignoreCancelled, this also runs for spawns another listener cancelled, and it runs
     * for every spawn reason.
     */
    @EventHandler
    public void onSpawn(CreatureSpawnEvent event) {
        if (!(event.getEntity() instanceof Zombie zombie)) return;
        FileConfiguration cfg = plugin.getConfig();
        long day = ApocalypseClock.dayOf(zombie.getWorld());
        // Growth stops at scaling.max-day: day 80 with the default cap of 60 gives scaledDay 60. A
        // day of zero or less leaves the zombie unchanged, including the surge.
        long scaledDay = Math.min(day, cfg.getLong("scaling.max-day", 60));
        if (scaledDay <= 0) return;

        double bloodMoonMult = BloodMoonFeature.isActive(zombie.getWorld(), plugin) ? cfg.getDouble("bloodmoon.zombie-multiplier", 1.75) : 1.0;
        // The surge test uses the uncapped day. At day 120 with defaults, health gains 60 * 0.5 *
        // 3 = 90 and damage gains 60 * 0.15 * 2 = 18, each times 1.75 during a blood moon.
        boolean surged = day >= cfg.getLong("scaling.surge-day", 100);
        double healthMult = surged ? cfg.getDouble("scaling.surge-health-multiplier", 3.0) : 1.0;
        double damageMult = surged ? cfg.getDouble("scaling.surge-damage-multiplier", 2.0) : 1.0;

        addAttribute(zombie, Attribute.MAX_HEALTH, scaledDay * cfg.getDouble("scaling.health-per-day", 0.5) * bloodMoonMult * healthMult);
        addAttribute(zombie, Attribute.ATTACK_DAMAGE, scaledDay * cfg.getDouble("scaling.damage-per-day", 0.15) * bloodMoonMult * damageMult);
        // Speed gets neither the blood moon multiplier nor the surge multiplier.
        addAttribute(zombie, Attribute.MOVEMENT_SPEED, scaledDay * cfg.getDouble("scaling.speed-per-day", 0.01));

        if (surged) {
            applySurge(zombie, cfg);
        }
        // This runs after every bonus, so the zombie starts at its raised maximum health instead
        // of its old health.
        zombie.setHealth(zombie.getAttribute(Attribute.MAX_HEALTH).getValue());
    }

    private void applySurge(Zombie zombie, FileConfiguration cfg) {
        // A duration of Integer.MAX_VALUE ticks keeps the effects for the zombie's life. Amplifier
        // 1 is Strength II, and particles are hidden.
        zombie.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, Integer.MAX_VALUE, 1, false, false));
        zombie.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 0, false, false));
        zombie.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, Integer.MAX_VALUE, 0, false, false));
        addAttribute(zombie, Attribute.KNOCKBACK_RESISTANCE, cfg.getDouble("scaling.surge-knockback-resistance", 0.4));
        if (cfg.getBoolean("scaling.surge-name-tag", true)) {
            zombie.setCustomName("§4Ancient Dead");
        }
    }

    /**
     * Adds to the base value rather than replacing it, so base changes from other spawn listeners
     * stack. Attributes the entity lacks are skipped.
     */
    private void addAttribute(LivingEntity entity, Attribute attribute, double amount) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) {
            instance.setBaseValue(instance.getBaseValue() + amount);
        }
    }
}
