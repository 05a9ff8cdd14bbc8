// Stand-in for the Paper server API: an entity with health, attributes, potion effects and equipment.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public class LivingEntity extends Entity implements ProjectileSource {

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final EntityEquipment equipment = new EntityEquipment();
    private double health;
    private Player killer;

    protected LivingEntity(EntityType type, Location location) {
        super(type, location);
        health = getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    public double getHealth() {
        return health;
    }

    /** Refuses more than the max health; 0 kills. */
    public void setHealth(double health) {
        if (health < 0 || health > getAttribute(Attribute.MAX_HEALTH).getValue()) {
            throw new IllegalArgumentException("Health must be between 0 and the max health, was " + health);
        }
        this.health = health;
        if (health == 0 && !dead) die();
    }

    /** Every attribute starts at the type's vanilla base value. */
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(getType().baseValue(a)));
    }

    /** One effect a type; as in the game, a weaker one does not replace a stronger one. */
    public boolean addPotionEffect(PotionEffect effect) {
        effects.merge(effect.getType(), effect, (old, added) -> old.getAmplifier() > added.getAmplifier() ? old : added);
        return true;
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    /** The player whose damage, or whose projectile's, last hurt this entity. */
    public Player getKiller() {
        return killer;
    }

    public void setRemoveWhenFarAway(boolean remove) {
    }

    public void damage(double amount) {
        damage(amount, null);
    }

    /** Fires the damage event, then takes its final damage off the health. */
    public void damage(double amount, Entity source) {
        if (dead) return;
        EntityDamageEvent event = source == null ? new EntityDamageEvent(this, amount)
                : new EntityDamageByEntityEvent(source, this, amount);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        Object credited = source instanceof Projectile projectile ? projectile.getShooter() : source;
        if (credited instanceof Player player) killer = player;
        setHealth(Math.max(0, health - event.getFinalDamage()));
    }

    private void die() {
        dead = true;
        EntityDeathEvent event = new EntityDeathEvent(this, new ArrayList<>(), getType().exp);
        Bukkit.getServer().getPluginManager().callEvent(event);
        event.getDrops().forEach(drop -> getWorld().dropItemNaturally(getLocation(), drop));
        if (!(this instanceof Player)) getWorld().entities.remove(this);
    }
}
