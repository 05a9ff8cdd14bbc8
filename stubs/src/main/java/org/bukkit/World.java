// Stand-in for the Paper server API: a world with its time, a flat terrain and its entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class World {

    public enum Environment { NORMAL, NETHER }

    /** Host side: what createExplosion was asked for. The stand-in breaks and damages nothing. */
    public record Explosion(Location location, float power, Entity source) {}

    public static final int SURFACE_Y = 63;

    private final String name;
    private final Environment environment;
    private long fullTime;
    private final Map<Block, BlockData> blocks = new HashMap<>();
    /** Host side: every entity in this world, players and dropped items included. */
    public final List<Entity> entities = new ArrayList<>();
    /** Host side: the inventories of the chests placed in this world, by block. */
    public final Map<Block, Inventory> containers = new HashMap<>();
    public final List<Explosion> explosions = new ArrayList<>();

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public long getFullTime() {
        return fullTime;
    }

    public void setFullTime(long fullTime) {
        this.fullTime = fullTime;
    }

    /** The time of day, 0 to 23999. */
    public long getTime() {
        return fullTime % 24000L;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, SURFACE_Y + 1, 0);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Block getBlockAt(Location loc) {
        return getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }

    /** The blocks set, over a flat terrain: stone below y 60, dirt to 62, grass at 63, air above. */
    public BlockData getBlockData(int x, int y, int z) {
        BlockData set = blocks.get(getBlockAt(x, y, z));
        if (set != null) return set;
        Material m = y < -64 || y > SURFACE_Y ? Material.AIR
                : y < 60 ? Material.STONE : y < SURFACE_Y ? Material.DIRT : Material.GRASS_BLOCK;
        return m.createBlockData();
    }

    public void setBlockData(int x, int y, int z, BlockData data) {
        blocks.put(getBlockAt(x, y, z), data);
    }

    /** The y of the highest block that is not air. */
    public int getHighestBlockYAt(Location loc) {
        int y = 319;
        while (y > -64 && getBlockAt(loc.getBlockX(), y, loc.getBlockZ()).getType().isAir()) y--;
        return y;
    }

    public Entity spawnEntity(Location loc, EntityType type) {
        return spawnEntity(loc, type, SpawnReason.CUSTOM);
    }

    /** Host side: a spawn for another reason, NATURAL standing for the game's own spawns. */
    public Entity spawnEntity(Location loc, EntityType type, SpawnReason reason) {
        Entity entity = type.create(loc.clone());
        if (entity instanceof LivingEntity living) {
            CreatureSpawnEvent event = new CreatureSpawnEvent(living, reason);
            Bukkit.getServer().getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                entity.remove();
                return entity;
            }
        }
        entities.add(entity);
        return entity;
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public List<Player> getPlayers() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    public Item dropItem(Location loc, ItemStack item) {
        Item drop = new Item(loc.clone(), item);
        entities.add(drop);
        return drop;
    }

    public Item dropItemNaturally(Location loc, ItemStack item) {
        return dropItem(loc, item);
    }

    public boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks, Entity source) {
        explosions.add(new Explosion(loc.clone(), power, source));
        return true;
    }

    public void playSound(Location loc, Sound sound, float volume, float pitch) {
    }

    public void spawnParticle(Particle particle, Location loc, int count) {
    }

    public void spawnParticle(Particle particle, Location loc, int count, double dx, double dy, double dz, double extra) {
    }
}
