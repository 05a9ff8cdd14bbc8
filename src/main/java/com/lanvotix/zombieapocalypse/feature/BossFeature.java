/*
 * Spawns boss zombies, tags them, reacts to their damage and death events, and keeps one boss bar
 * per living boss in activeBars. spawnBossAt picks a random BossType, sizes its health from config
 * and the apocalypse day, stores the type name in the zombie's persistent data under bossKey, and
 * files a new bar under the zombie's UUID. That persistent tag is what isBoss and bossType later
 * read, so a boss is recognised again after its chunk reloads. register must run before the event
 * handlers are attached and before BarTracker starts; the tracker refreshes each bar's progress
 * and viewers once a second and drops entries whose boss has died. onDeath removes the bar, adds
 * the loot and announces the kill.
 */
package com.lanvotix.zombieapocalypse.feature;

import com.lanvotix.zombieapocalypse.ApocalypseClock;
import com.lanvotix.zombieapocalypse.item.ApocalypseItems;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Mega-bosses: each is a tough mini-boss with a boss bar that only appears
 * when players are nearby. On death it drops big loot and an ApocalypseItem,
 * sometimes a legendary one.
 */
public final class BossFeature implements Listener {

    /** Boss variants with distinct behaviour. */
    public enum BossType {
        // title, health multiplier, bar color
        DEVOURER("§4The Devourer", 1.6, BarColor.RED),
        SCREAMER("§5The Screamer", 1.0, BarColor.PURPLE),
        BLOATED("§2The Bloated One", 1.3, BarColor.GREEN);

        private final String title;
        /**
         * Applied after the day-based scaling and before the max-health cap.
         */
        private final double healthMultiplier;
        private final BarColor barColor;

        BossType(String title, double healthMultiplier, BarColor barColor) {
            this.title = title;
            this.healthMultiplier = healthMultiplier;
            this.barColor = barColor;
        }

    }
    private final JavaPlugin plugin;
    /**
     * Presence of this key in a zombie's persistent data is what marks it as a boss.
     */
    private final NamespacedKey bossKey;
    /** Boss UUID -> its boss bar. */
    private final Map<UUID, BossBar> activeBars = new HashMap<>();

    public BossFeature(JavaPlugin plugin) {
        this.plugin = plugin;
        this.bossKey = new NamespacedKey(plugin, "boss-type");
    }

    public void register() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // BarTracker first runs after 20 ticks and then every 20, which is once a second.
        new BarTracker().runTaskTimer(plugin, 20L, 20L);
    }

    /** Spawn a boss near a player, on the highest block at a random nearby spot. */
    public void spawnBossNear(Player player) {
        // Random offsets fall in the range -12 to just under 12 on x and z; the y is then replaced
        // so the boss stands on the highest block.
        Location where = player.getLocation().add(
                ThreadLocalRandom.current().nextDouble(-12, 12),
                0,
                ThreadLocalRandom.current().nextDouble(-12, 12));
        where.setY(where.getWorld().getHighestBlockYAt(where) + 1);
        spawnBossAt(where);
    }

    public void spawnBossAt(Location where) {
        FileConfiguration cfg = plugin.getConfig();
        // Each of the three types is equally likely.
        BossType type = BossType.values()[ThreadLocalRandom.current().nextInt(BossType.values().length)];

        long day = ApocalypseClock.dayOf(where.getWorld());
        // Worked example with defaults: day 20 gives 120 + 20 × 3 = 180, times 1.6 for DEVOURER is
        // 288, under the cap of 600; day 200 gives 720 × 1.6 = 1152, capped to 600.
        double health = cfg.getDouble("boss.base-health", 120)
                + (day * cfg.getDouble("boss.health-per-day", 3));
        health *= type.healthMultiplier;
        health = Math.min(health, cfg.getDouble("boss.max-health", 600));

        Zombie boss = (Zombie) where.getWorld().spawnEntity(where, EntityType.ZOMBIE);
        // The stored enum name is what isBoss and bossType read back in later events.
        boss.getPersistentDataContainer().set(bossKey, PersistentDataType.STRING, type.name());

        boss.setCustomName(type.title);
        boss.setCustomNameVisible(true);
        // Keeps the boss from despawning when players move away.
        boss.setRemoveWhenFarAway(false);
        boss.setAdult();

        // Max health must be raised first, because setHealth rejects a value above the entity's
        // current maximum.
        setAttribute(boss, Attribute.MAX_HEALTH, health);
        boss.setHealth(health);
        setAttribute(boss, Attribute.ATTACK_DAMAGE, cfg.getDouble("boss.damage", 9));
        setAttribute(boss, Attribute.MOVEMENT_SPEED, cfg.getDouble("boss.speed", 0.28));
        setAttribute(boss, Attribute.KNOCKBACK_RESISTANCE, 0.8);

        // Endless hidden fire resistance, so daylight burning does not wear the boss down.
        boss.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, Integer.MAX_VALUE, 0, false, false));

        // The bar starts with no viewers; BarTracker adds nearby players within a second.
        BossBar bar = plugin.getServer().createBossBar(type.title, type.barColor, BarStyle.SEGMENTED_10);
        bar.setProgress(1.0);
        activeBars.put(boss.getUniqueId(), bar);

        where.getWorld().playSound(where, Sound.ENTITY_WITHER_SPAWN, 1f, 0.6f);
        // Broadcast to the whole server, not only nearby players.
        plugin.getServer().broadcastMessage(type.title + " §7has risen.");
    }

    /**
     * Cancelled hits are skipped; any other damage, including fall or fire damage, can trigger the
     * Screamer's summon with a 15% chance.
     */
    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Zombie zombie) || !isBoss(zombie)) {
            return;
        }
        // The Screamer occasionally summons extra zombies when struck.
        if (bossType(zombie) == BossType.SCREAMER
                && ThreadLocalRandom.current().nextDouble() < 0.15) {
            summonMinions(zombie);
        }
    }

    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof Zombie zombie) || !isBoss(zombie)) {
            return;
        }
        BossType type = bossType(zombie);
        // Removed here so the bar disappears at once instead of on BarTracker's next pass.
        BossBar bar = activeBars.remove(zombie.getUniqueId());
        if (bar != null) {
            bar.removeAll();
        }

        // The Bloated One explodes on death.
        if (type == BossType.BLOATED) {
            // Power 3 explosion that sets no fire and breaks no blocks, credited to the boss
            // itself.
            zombie.getWorld().createExplosion(zombie.getLocation(), 3f, false, false, zombie);
        }

        // Big drops.
        int stars = plugin.getConfig().getInt("boss.nether-star-drop", 1);
        if (stars > 0) {
            event.getDrops().add(new ItemStack(Material.NETHER_STAR, stars));
        }
        int rods = plugin.getConfig().getInt("boss.blaze-rod-drop", 3);
        if (rods > 0) {
            event.getDrops().add(new ItemStack(Material.BLAZE_ROD, rods));
        }
        int bones = plugin.getConfig().getInt("boss.bone-drop", 8);
        if (bones > 0) {
            event.getDrops().add(new ItemStack(Material.BONE, bones));
        }

        // Item roll: a legendary ApocalypseItem on success, otherwise a regular one.
        boolean legendary = ThreadLocalRandom.current().nextDouble()
                < plugin.getConfig().getDouble("boss.legendary-drop-chance", 0.10);
        // Only items whose legendary flag matches the roll are eligible; one is picked uniformly.
        List<ApocalypseItems> pool = Arrays.stream(ApocalypseItems.values())
                .filter(item -> item.isLegendary() == legendary).toList();
        ApocalypseItems reward = pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
        event.getDrops().add(reward.build());
        event.getDrops().add(new ItemStack(Material.GOLDEN_APPLE, 2));
        // Adds 200 experience on top of whatever the death already drops.
        event.setDroppedExp(event.getDroppedExp() + 200);

        plugin.getServer().broadcastMessage(type.title + " §7has been put down.");
        if (legendary) {
            plugin.getServer().broadcastMessage("§6It dropped something legendary.");
        }
    }

    /** The Screamer's summon: 3 zombies erupt nearby. */
    private void summonMinions(Zombie boss) {
        // Three zombies, each thrown upward at 0.4 with a random sideways push of up to 0.4, so
        // they scatter from the boss.
        for (int i = 0; i < 3; i++) {
            Entity minion = boss.getWorld().spawnEntity(boss.getLocation(), EntityType.ZOMBIE);
            minion.setVelocity(new Vector(
                    ThreadLocalRandom.current().nextDouble(-0.4, 0.4), 0.4,
                    ThreadLocalRandom.current().nextDouble(-0.4, 0.4)));
        }
        boss.getWorld().spawnParticle(Particle.SOUL, boss.getLocation(), 30, 1, 1, 1, 0.05);
        boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 1f, 0.5f);
    }

    // ---------- helpers ----------

    private boolean isBoss(Zombie zombie) {
        return zombie.getPersistentDataContainer().has(bossKey, PersistentDataType.STRING);
    }

    private BossType bossType(Zombie zombie) {
        String raw = zombie.getPersistentDataContainer().get(bossKey, PersistentDataType.STRING);
        // An untagged zombie falls back to DEVOURER; callers check isBoss first.
        return raw == null ? BossType.DEVOURER : BossType.valueOf(raw);
    }

    private void setAttribute(LivingEntity entity, Attribute attribute, double value) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // Entities without the attribute are left unchanged.
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    /** Every second, update each boss bar's progress and who can see it. */
    private final class BarTracker extends BukkitRunnable {

        @Override
        public void run() {
            // In removeIf, returning true drops the entry; an unloaded boss keeps its entry with
            // the bar hidden, while a dead or non-zombie entity loses it.
            activeBars.entrySet().removeIf(entry -> {
                Entity e = plugin.getServer().getEntity(entry.getKey());
                if (e == null) { // not loaded: hidden until the boss loads again
                    entry.getValue().removeAll();
                    return false;
                }
                if (!(e instanceof Zombie boss) || boss.isDead()) {
                    entry.getValue().removeAll();
                    return true;
                }
                // Progress is current health over max, so 150 of 300 shows half a bar.
                double max = boss.getAttribute(Attribute.MAX_HEALTH).getValue();
                entry.getValue().setProgress(Math.max(0, Math.min(1, boss.getHealth() / max)));

                // Only players within range see the bar.
                double viewRadius = plugin.getConfig().getDouble("boss.bar-view-radius", 60);
                // Only players in the boss's own world are added or removed here.
                for (Player player : boss.getWorld().getPlayers()) {
                    boolean near = player.getLocation().distanceSquared(boss.getLocation())
                            <= viewRadius * viewRadius;
                    if (near) {
                        entry.getValue().addPlayer(player);
                    } else {
                        entry.getValue().removePlayer(player);
                    }
                }
                return false;
            });
        }
    }
}
