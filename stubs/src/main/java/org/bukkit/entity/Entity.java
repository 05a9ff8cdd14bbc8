// Stand-in for the Paper server API: an entity in a world.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/**
 * Holds an entity's type, id, place, velocity, name, fire ticks and data in memory, and remove and
 * teleport edit the world's public entity list directly.
 */
public class Entity {

    private final UUID uniqueId = UUID.randomUUID();
    private final EntityType type;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private String customName;
    private int fireTicks;
    boolean dead;

    protected Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location;
    }

    public EntityType getType() {
        return type;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** A copy: changing it moves nothing. */
    public Location getLocation() {
        return location.clone();
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    /**
     * Keeps nothing, so whether the name shows cannot be read back.
     */
    public void setCustomNameVisible(boolean visible) {
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public boolean isDead() {
        return dead;
    }

    public void remove() {
        dead = true;
        getWorld().entities.remove(this);
    }

    /**
     * Fires no teleport event and never fails, unlike the server, where a cancelled event makes
     * this return false.
     */
    public boolean teleport(Location to) {
        if (to.getWorld() != getWorld()) {
            getWorld().entities.remove(this);
            to.getWorld().entities.add(this);
        }
        location = to.clone();
        return true;
    }

    public boolean teleport(Entity target) {
        return teleport(target.getLocation());
    }

    /** The other entities in the box of these half-sizes around this one. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        // Compares positions only, not bounding boxes as the server does.
        return getWorld().entities.stream().filter(e -> e != this
                && Math.abs(e.location.getX() - location.getX()) <= x
                && Math.abs(e.location.getY() - location.getY()) <= y
                && Math.abs(e.location.getZ() - location.getZ()) <= z).toList();
    }
}
