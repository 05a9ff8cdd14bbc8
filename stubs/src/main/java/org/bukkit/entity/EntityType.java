// Stand-in for the Paper server API: the entity types, with vanilla base health, attack, speed and exp.
package org.bukkit.entity;

import java.util.function.Function;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;

public enum EntityType {
    ZOMBIE(Zombie::new, 20, 3, 0.23, 5),
    SKELETON(AbstractSkeleton::new, 20, 2, 0.25, 5),
    ZOGLIN(Zoglin::new, 40, 6, 0.25, 5),
    PHANTOM(Phantom::new, 20, 6, 0.7, 5),
    VILLAGER(Villager::new, 20, 0, 0.5, 0),
    ARROW(Projectile::new, 0, 0, 0, 0),
    PLAYER(null, 20, 1, 0.1, 0),
    ITEM(null, 0, 0, 0, 0);

    private final Function<Location, Entity> factory;
    private final double health;
    private final double damage;
    private final double speed;
    final int exp;

    EntityType(Function<Location, Entity> factory, double health, double damage, double speed, int exp) {
        this.factory = factory;
        this.health = health;
        this.damage = damage;
        this.speed = speed;
        this.exp = exp;
    }

    /** Host side: a new entity of this type at the location, not yet in its world. */
    public Entity create(Location location) {
        return factory.apply(location);
    }

    double baseValue(Attribute attribute) {
        return switch (attribute) {
            case MAX_HEALTH -> health;
            case ATTACK_DAMAGE -> damage;
            case MOVEMENT_SPEED -> speed;
            default -> 0;
        };
    }
}
