/*
 * Builds a hidden underground room for a small, configurable share of newly generated overworld
 * chunks. onChunkLoad decides whether to build and picks a point near the chunk's centre at a
 * random depth. isSolidGround then rejects spots that are not buried in solid terrain, and build
 * carves, lights and furnishes the room, fills two chests through stockChest and spawns two
 * zombies. Nothing runs until register is called, and it registers nothing when bunkers.enabled is
 * false. One ThreadLocalRandom from the event thread is passed down so every step draws from the
 * same generator.
 */
package com.lanvotix.zombieapocalypse.feature;

import com.lanvotix.zombieapocalypse.item.ApocalypseItems;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Occasionally builds small hidden bunkers underground when a chunk first
 * generates. Each bunker is a small deepslate-brick room carved into solid ground,
 * lit by lanterns, furnished with a crafting table / furnace / barrel, and stocked
 * with loot chests guarded by zombies.
 */
public final class BunkerFeature implements Listener {

    /**
     * Half-width from the centre block: the shell spans offsets -5..5 (11 blocks including walls),
     * which leaves a 9x9 interior from -4..4.
     */
    private static final int RADIUS = 5;   // room is roughly 11x11
    /**
     * Y offset of the ceiling layer; the floor sits at -1, so the air space covers y 0..3, four
     * blocks tall.
     */
    private static final int HEIGHT = 4;

    private final JavaPlugin plugin;

    public BunkerFeature(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void register() {
        if (!plugin.getConfig().getBoolean("bunkers.enabled", true)) return;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        // isNewChunk limits this to first generation, so reloading a chunk never adds a second
        // bunker.
        if (!event.isNewChunk() || event.getWorld().getEnvironment() != World.Environment.NORMAL) return;

        FileConfiguration cfg = plugin.getConfig();
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        // nextDouble is in [0,1), so the default 0.008 passes about 8 in 1000 new chunks; a chance
        // of 0 or less never builds.
        if (rng.nextDouble() >= cfg.getDouble("bunkers.chance-per-chunk", 0.008)) return;

        World world = event.getWorld();
        // Shifting the chunk index by 4 gives its first block coordinate, and +8 moves to the
        // middle: chunk 3 gives 48 + 8 = 56. The room (51..61) and the ground samples (50..62)
        // then stay inside that chunk's 48..63.
        int cx = (event.getChunk().getX() << 4) + 8;
        int cz = (event.getChunk().getZ() << 4) + 8;
        // The upper bound is exclusive, so the defaults give y from -40 to 19; nextInt throws
        // IllegalArgumentException if min-y is not below max-y.
        int cy = rng.nextInt(cfg.getInt("bunkers.min-y", -40), cfg.getInt("bunkers.max-y", 20));

        // Only build if every sampled block around the room is solid ground.
        if (!isSolidGround(world, cx, cy, cz)) return;

        build(world, cx, cy, cz, rng);
    }

    private boolean isSolidGround(World world, int cx, int cy, int cz) {
        // Samples every second block from -6 to 6 on x and z and at y -1, 1, 3, 5. That is 7*7*4 =
        // 196 checks covering the shell, the interior and one layer above the ceiling; blocks
        // between samples are not checked.
        for (int x = -RADIUS - 1; x <= RADIUS + 1; x += 2)
            for (int z = -RADIUS - 1; z <= RADIUS + 1; z += 2)
                for (int y = -1; y <= HEIGHT + 1; y += 2) {
                    Material m = world.getBlockAt(cx + x, cy + y, cz + z).getType();
                    // Any non-solid sample, including air or fluids, cancels the whole bunker
                    // before a single block is changed.
                    if (m.isAir() || m == Material.WATER || m == Material.LAVA || !m.isSolid()) return false;
                }
        return true;
    }

    private void build(World world, int cx, int cy, int cz, ThreadLocalRandom rng) {
        // Carve and frame the room.
        for (int x = -RADIUS; x <= RADIUS; x++)
            for (int z = -RADIUS; z <= RADIUS; z++)
                for (int y = -1; y <= HEIGHT; y++) {
                    Block b = world.getBlockAt(cx + x, cy + y, cz + z);
                    // Edge columns, the floor layer (-1) and the ceiling layer (HEIGHT) form the
                    // shell; everything else is cleared to air.
                    boolean wall = Math.abs(x) == RADIUS || Math.abs(z) == RADIUS
                            || y == -1 || y == HEIGHT;
                    // About one wall block in four is cracked. Passing false skips physics
                    // updates, so neighbouring blocks do not react while the room is carved.
                    if (wall) b.setType(rng.nextInt(4) == 0 ? Material.CRACKED_DEEPSLATE_BRICKS : Material.DEEPSLATE_BRICKS, false);
                    else b.setType(Material.AIR, false);
                }

        // Lanterns in the corners.
        for (int[] c : new int[][] {{-1, -1}, {-1, 1}, {1, -1}, {1, 1}}) {
            // Offsets of ±3 at y 3 put one lantern near each interior corner, hanging in the top
            // air layer just under the ceiling.
            world.getBlockAt(cx + c[0] * (RADIUS - 2), cy + HEIGHT - 1, cz + c[1] * (RADIUS - 2)).setType(Material.LANTERN, false);
        }

        // Furniture on the floor.
        world.getBlockAt(cx - 2, cy, cz - RADIUS + 2).setType(Material.CRAFTING_TABLE, false);
        // The crafting table, furnace and barrel share the row at z -3 on the floor layer, which
        // is inside the -4..4 interior.
        world.getBlockAt(cx - 1, cy, cz - RADIUS + 2).setType(Material.FURNACE, false);
        world.getBlockAt(cx + 2, cy, cz - RADIUS + 2).setType(Material.BARREL, false);

        // A little web for spooky flavor.
        for (int i = 0; i < 6; i++) {
            // nextInt(-4, 5) yields -4..4, so webs always land inside the room at floor level;
            // chests are placed after this, so a web rolled on a chest spot is overwritten.
            world.getBlockAt(cx + rng.nextInt(-RADIUS + 1, RADIUS), cy, cz + rng.nextInt(-RADIUS + 1, RADIUS)).setType(Material.COBWEB, false);
        }

        // Stock two chests.
        stockChest(world.getBlockAt(cx + RADIUS - 2, cy, cz + RADIUS - 2), rng);
        // The two chests sit in the far corners at (3, 0, 3) and (-3, 0, 3).
        stockChest(world.getBlockAt(cx - RADIUS + 2, cy, cz + RADIUS - 2), rng);

        // Guard: two zombies inside.
        for (int i = 0; i < 2; i++) {
            // Both zombies appear at the centre of the floor's middle block; the 0.5 offsets
            // centre them on that block.
            world.spawnEntity(world.getBlockAt(cx, cy, cz).getLocation().add(0.5, 0, 0.5), EntityType.ZOMBIE);
        }
    }

    private void stockChest(Block block, ThreadLocalRandom rng) {
        // The block must become a chest before its state is read; if the state is not a Chest, the
        // chest stays empty.
        block.setType(Material.CHEST, false);
        if (!(block.getState() instanceof Chest chest)) return;
        Inventory inv = chest.getInventory();
        ApocalypseItems[] gear = ApocalypseItems.values();
        // Each roll targets one row of the 27-slot chest: a random custom item in slots 0-8, 2-7
        // cooked beef in 9-17 and 1-5 iron ingots in 18-26, with upper bounds exclusive.
        inv.setItem(rng.nextInt(0, 9), gear[rng.nextInt(gear.length)].build());
        inv.setItem(rng.nextInt(9, 18), new ItemStack(Material.COOKED_BEEF, rng.nextInt(2, 8)));
        inv.setItem(rng.nextInt(18, 27), new ItemStack(Material.IRON_INGOT, rng.nextInt(1, 6)));
        // One chance in three for a golden apple in any slot, which can replace an item placed
        // above.
        if (rng.nextInt(3) == 0) inv.setItem(rng.nextInt(0, 27), new ItemStack(Material.GOLDEN_APPLE, 1));
    }
}
