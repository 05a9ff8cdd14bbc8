/*
 * Adds combat and use effects to the plugin's custom items. onHit reads the attacker's main-hand
 * item through ApocalypseItems.from and switches on it to apply status effects, knockback, bonus
 * damage or the two legendary handlers. onProjectileHit handles projectile damage from a player
 * holding the carbine, and onUseInjector spends an injector for buffs behind an item cooldown.
 * register also starts a once-per-second task that keeps Speed on players in a full Scavenger set.
 * The cleaving field links reaperScythe and onHit, so the scythe's splash hits are not treated as
 * new weapon hits.
 */
package com.lanvotix.zombieapocalypse.feature;

import com.lanvotix.zombieapocalypse.item.ApocalypseItems;

import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.AbstractSkeleton;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Phantom;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Zoglin;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Gives the unique custom items their effects, plus the legendary bonuses.
 * Handles weapon on-hit effects, the adrenaline injector, and the Scavenger set's
 * speed passive.
 */
public final class CustomItemEffectsFeature implements Listener {

    private final JavaPlugin plugin;
    /** Guard against infinite recursion when Reaper's Scythe cleaves secondary targets. */
    private boolean cleaving;

    public CustomItemEffectsFeature(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void register() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);

        // Scavenger full-set speed passive — refreshed every second.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    if (ApocalypseItems.isWearingFullScavenger(player)) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, 0, true, false));
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    /**
     * ignoreCancelled means hits already cancelled by other listeners get no item effects.
     */
    @EventHandler(ignoreCancelled = true)
    public void onHit(EntityDamageByEntityEvent event) {
        // While cleaving is true, the nested damage events from the scythe's splash still name the
        // player as damager and would otherwise re-run the weapon switch.
        if (cleaving) return;
        // Only direct hits qualify; for arrows and other projectiles the damager is the
        // projectile, and those go to onProjectileHit.
        if (!(event.getDamager() instanceof Player attacker) || !(event.getEntity() instanceof LivingEntity target)) return;

        ItemStack weapon = attacker.getInventory().getItemInMainHand();
        ApocalypseItems.from(weapon).ifPresent(item -> {
            switch (item) {
                case RUSTY_MACHETE -> target.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 60, 0, true, true));
                // Takes the attacker's look direction flattened to horizontal, normalizes and
                // scales it by 1.2, sets the vertical part to 0.35, and adds this to the target's
                // current velocity.
                case NAIL_BAT -> target.setVelocity(target.getVelocity()
                        .add(attacker.getLocation().getDirection().setY(0).normalize().multiply(1.2).setY(0.35)));
                case BONE_CLEAVER -> {
                    // A flat +4 on the raw damage, applied only to the types isUndead accepts.
                    if (isUndead(target)) event.setDamage(event.getDamage() + 4.0);
                }
                case BREACHER_AXE -> {
                    // Slowness II for 50 ticks, plus a smaller shove (0.7 horizontal, 0.2 up)
                    // built the same way as the nail bat's.
                    target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 50, 1, true, true));
                    target.setVelocity(target.getVelocity()
                            .add(attacker.getLocation().getDirection().setY(0).normalize().multiply(0.7).setY(0.2)));
                }
                case REAPER_SCYTHE -> reaperScythe(event, attacker, target);
                case PLAGUEBRINGER -> plaguebringer(event, attacker, target);
                // Items without a case here get no melee effect, including the injector and the
                // carbine, which are handled by other listeners.
                default -> { /* no on-hit effect */ }
            }
        });
    }

    /** Adrenaline Injector: Speed II + Regeneration I for several seconds. */
    @EventHandler
    public void onUseInjector(PlayerInteractEvent event) {
        // Interact events fire per hand; keeping only HAND avoids a second run for the off-hand.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (!ApocalypseItems.matches(event.getItem(), ApocalypseItems.ADRENALINE_INJECTOR)) return;

        Player player = event.getPlayer();
        // The cooldown is keyed on the injector's Material, so it covers every item of that
        // material, not just injectors.
        if (player.hasCooldown(ApocalypseItems.ADRENALINE_INJECTOR.build().getType())) {
            player.sendActionBar("§dYour adrenaline is still pumping.");
            return;
        }
        // Cancelling the event stops the default right-click handling for the clicked block or
        // held item from also running.
        event.setCancelled(true);

        // Seconds become ticks: the default 12 s gives 240 ticks of Speed II and Regeneration I.
        int duration = plugin.getConfig().getInt("adrenaline.duration-seconds", 12) * 20;
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, duration, 1, true, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, duration, 0, true, true));

        // Consume one injector and start the cooldown.
        event.getItem().subtract(1);
        // Default 30 s becomes 600 ticks. The cooldown starts only after the effects are applied
        // and one item is consumed.
        player.setCooldown(ApocalypseItems.ADRENALINE_INJECTOR.build().getType(),
                plugin.getConfig().getInt("adrenaline.cooldown-seconds", 30) * 20);
        player.sendActionBar("§dAdrenaline kicks in!");
    }

    // --- Legendary effects ---------------------------------------------------------

    private void reaperScythe(EntityDamageByEntityEvent event, Player attacker, LivingEntity target) {
        FileConfiguration cfg = plugin.getConfig();

        // Lifesteal: heal a portion of the dealt damage.
        double healed = event.getFinalDamage() * cfg.getDouble("legendary.scythe-lifesteal-percent", 0.35);
        // getFinalDamage is the damage after reductions. With 10 final damage and the default
        // 0.35, the attacker heals 3.5.
        double max = attacker.getAttribute(Attribute.MAX_HEALTH).getValue();
        // Healing is capped at max health, so 18/20 health plus 3.5 becomes 20.
        attacker.setHealth(Math.min(max, attacker.getHealth() + healed));
        attacker.getWorld().spawnParticle(Particle.HEART, attacker.getLocation().add(0, 2, 0), 3);

        // Cleave: a share of the hit splashes onto nearby living entities.
        double radius = cfg.getDouble("legendary.scythe-cleave-radius", 4.5);
        double share = cfg.getDouble("legendary.scythe-cleave-percent", 0.60);
        // Each other entity in range takes this share: 10 final damage * 0.60 = 6 splash.
        double splash = event.getFinalDamage() * share;

        // The flag is set before any splash damage, and clearing it in finally means an exception
        // cannot leave it stuck true, which would disable every melee effect.
        cleaving = true;
        try {
            // getNearbyEntities searches a box extending radius on each axis, so reach is a cube
            // rather than a sphere.
            for (Entity nearby : target.getNearbyEntities(radius, radius, radius)) {
                // The attacker and the primary target are skipped; other players and every other
                // living entity still take splash.
                if (nearby instanceof LivingEntity other && !other.equals(attacker) && !other.equals(target)) {
                    other.damage(splash, attacker);
                }
            }
        } finally {
            cleaving = false;
        }

        target.getWorld().spawnParticle(Particle.SWEEP_ATTACK, target.getLocation().add(0, 1, 0),
                6, 1.5, 0.5, 1.5, 0);
    }

    private void plaguebringer(EntityDamageByEntityEvent event, Player attacker, LivingEntity target) {
        FileConfiguration cfg = plugin.getConfig();

        // Spread: every hit renders nearby living entities (except the attacker) sick too.
        infect(target);
        // getNearbyEntities leaves out the target itself, so the target is infected only once, by
        // the call just above.
        double radius = cfg.getDouble("legendary.plaguebringer-spread-radius", 5.0);
        for (Entity nearby : target.getNearbyEntities(radius, radius, radius)) {
            if (nearby instanceof LivingEntity other && !other.equals(attacker)) infect(other);
        }

        // Execute: a non-player target left at/below the threshold by this hit dies instantly.
        double threshold = cfg.getDouble("legendary.plaguebringer-execute-threshold", 0.20);
        double maxHealth = target.getAttribute(Attribute.MAX_HEALTH).getValue();
        double remaining = target.getHealth() - event.getFinalDamage();
        // With max 20 and threshold 0.20 the cutoff is 4: health 12 taking 9 final damage leaves
        // 3, so the hit executes. Remaining 0 or less is already lethal, and players are exempt.
        if (remaining > 0 && remaining <= maxHealth * threshold && !(target instanceof Player)) {
            // Adding the target's current health to the raw damage makes the hit lethal even after
            // armor reduces it.
            event.setDamage(event.getDamage() + target.getHealth());
            target.getWorld().spawnParticle(Particle.SOUL, target.getLocation().add(0, 1, 0),
                    25, 0.3, 0.5, 0.3, 0.05);
        }
    }

    private void infect(LivingEntity entity) {
        // Poison III for 10 s, Wither II for 8 s and Slowness II for 6 s.
        entity.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 200, 2, true, true));
        entity.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 160, 1, true, true));
        entity.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 120, 1, true, true));
        entity.getWorld().spawnParticle(Particle.WITCH, entity.getLocation().add(0, 1, 0), 12);
    }

    // --- Hellfire Carbine: ignite + small explosion on hit -------------------------

    @EventHandler(ignoreCancelled = true)
    public void onProjectileHit(EntityDamageByEntityEvent event) {
        // A second handler on the same event type; Bukkit calls both for each damage event, and
        // this one only acts on player-shot projectiles.
        if (!(event.getDamager() instanceof Projectile projectile)) return;
        if (!(projectile.getShooter() instanceof Player shooter)) return;
        if (!(event.getEntity() instanceof LivingEntity target)) return;

        // This reads the shooter's main hand at impact, not at firing, so switching items
        // mid-flight changes the outcome.
        boolean carbine = ApocalypseItems.from(shooter.getInventory().getItemInMainHand())
                .filter(item -> item == ApocalypseItems.HELLFIRE_CARBINE).isPresent();
        if (!carbine) return;

        // 200 ticks, or 10 seconds, of fire.
        target.setFireTicks(200);
        float power = (float) plugin.getConfig().getDouble("legendary.carbine-explosion-power", 2.5);
        // Explosion sets no fire and breaks no blocks.
        target.getWorld().createExplosion(target.getLocation(), power, false, false, shooter);
        target.getWorld().spawnParticle(Particle.FLAME, target.getLocation().add(0, 1, 0), 30, 0.4, 0.5, 0.4, 0.05);
    }

    private boolean isUndead(LivingEntity entity) {
        // instanceof also matches subtypes of these interfaces; any other living entity counts as
        // not undead.
        return entity instanceof Zombie
                || entity instanceof AbstractSkeleton
                || entity instanceof Phantom
                || entity instanceof Zoglin;
    }
}
