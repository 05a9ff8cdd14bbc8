package com.lanvotix.zombieapocalypse.feature;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Chops a whole tree when you break one log with an axe: the trunk and its upward
 * branches come down together, the canopy rots away quickly, and your axe absorbs the
 * damage. Sneak to bypass.
 */
public final class TreeFellerFeature implements Listener {

    private final JavaPlugin plugin;

    public TreeFellerFeature(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void register() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        FileConfiguration cfg = plugin.getConfig();
        if (!cfg.getBoolean("trees.fell-enabled", true)) return;

        Block origin = event.getBlock();
        Player player = event.getPlayer();
        // Only logs are felled, and sneaking skips felling entirely.
        if (!Tag.LOGS.isTagged(origin.getType()) || player.isSneaking()) return;

        ItemStack tool = player.getInventory().getItemInMainHand();
        // With require-axe off, any held item, even an empty hand, fells the tree.
        if (cfg.getBoolean("trees.require-axe", true) && !Tag.ITEMS_AXES.isTagged(tool.getType())) return;

        // The cap counts the origin log too.
        int max = cfg.getInt("trees.max-blocks", 256);
        Set<Block> logs = collect(origin, max, true);
        Set<Block> leaves = new HashSet<>();
        for (Block log : logs) leaves.addAll(adjacentLeaves(log));
        // Needs at least one natural leaf near some log, so structures with only placed leaves are
        // left alone.
        if (leaves.isEmpty()) return; // not a tree trunk

        // Fell the trunk, felling each log with the held tool so drops look natural.
        logs.remove(origin); // origin drops normally via the event
        for (Block log : logs) {
            // Stops once the next point would break the axe, leaving the remaining logs standing.
            if (!damageTool(player, tool)) break; // axe about to break
            log.breakNaturally(tool);
        }

        // Leaves were gathered before the logs broke, so the canopy is known even after the trunk
        // is gone.
        if (cfg.getBoolean("trees.fast-leaf-decay", true)) {
            dropLeaves(leaves);
        }
    }

    /** Flood-fill connected logs up to a cap. */
    private Set<Block> collect(Block start, int max, boolean logsOnly) {
        Set<Block> found = new HashSet<>();
        Deque<Block> queue = new ArrayDeque<>();
        queue.add(start);
        found.add(start);
        // The cap is checked in the loop and for each neighbour, so found never exceeds max.
        // Offsets with dy 0..1 never go down, so logs below the origin stay.
        while (!queue.isEmpty() && found.size() < max) {
            Block current = queue.poll();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = 0; dy <= 1; dy++) { // branches only attach going up
                    for (int dz = -1; dz <= 1; dz++) {
                        Block n = current.getRelative(dx, dy, dz);
                        if (found.contains(n) || found.size() >= max) continue;
                        if (logsOnly && Tag.LOGS.isTagged(n.getType())) {
                            found.add(n);
                            queue.add(n);
                        }
                    }
                }
            }
        }
        return found;
    }

    /** Natural (non-placed) leaves within a few blocks of the trunk. */
    private List<Block> adjacentLeaves(Block log) {
        List<Block> out = new ArrayList<>();
        // Scans a 5x4x5 box from one below to two above each log. Overlaps between logs collapse
        // in the caller's HashSet.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -1; dy <= 2; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    Block b = log.getRelative(dx, dy, dz);
                    if (!Tag.LEAVES.isTagged(b.getType())) continue;
                    // Persistent leaves are player-placed and never decay, so they are excluded.
                    if (b.getBlockData() instanceof Leaves leaves && !leaves.isPersistent()) {
                        out.add(b);
                    }
                }
            }
        }
        return out;
    }

    /** Stagger-decay the canopy so it doesn't vanish in one frame. */
    private void dropLeaves(Set<Block> leaves) {
        for (Block leaf : leaves) {
            // Delay of 2–19 ticks; the upper bound is exclusive.
            long delay = ThreadLocalRandom.current().nextInt(2, 20);
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                // Rechecked at run time because the block may have been broken or replaced during
                // the delay.
                if (Tag.LEAVES.isTagged(leaf.getType())) leaf.breakNaturally();
            }, delay);
        }
    }

    /** Wears the tool by one point; returns false once it would break. */
    private boolean damageTool(Player player, ItemStack tool) {
        // Creative mode and an empty hand never wear, and felling continues.
        if (player.getGameMode() == GameMode.CREATIVE || tool.getType() == Material.AIR) return true;
        if (!(tool.getItemMeta() instanceof Damageable meta)) return true;

        int max = tool.getType().getMaxDurability();
        // Items without durability report 0.
        if (max <= 0) return true;
        // Example with max 250: damage 248 becomes 249, and the next call sees 250 >= 250 and
        // returns false. The tool is never pushed to its last point here.
        if (meta.getDamage() + 1 >= max) return false;
        meta.setDamage(meta.getDamage() + 1);
        tool.setItemMeta(meta);
        return true;
    }
}
