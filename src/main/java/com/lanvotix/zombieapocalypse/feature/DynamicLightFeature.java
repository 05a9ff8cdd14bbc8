package com.lanvotix.zombieapocalypse.feature;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Client-side dynamic lighting around players holding a light source.
 *
 * Implementation: every update period, the block above each qualifying player
 * (torch / lantern / glowstone / etc. in the off-hand, or main hand if configured)
 * is sent to nearby players as a `minecraft:light` block at the matching level.
 * The real server state is never touched, and the fake block is reverted when the
 * player moves, stops holding a light source, or logs off.
 */
public final class DynamicLightFeature implements Listener {

    /**
     * Levels stay within 0 to 15, the range a light block accepts.
     */
    private static final Map<Material, Integer> LIGHT_SOURCES = Map.ofEntries(
            Map.entry(Material.TORCH, 14),
            Map.entry(Material.SOUL_TORCH, 10),
            Map.entry(Material.LANTERN, 15),
            Map.entry(Material.SOUL_LANTERN, 10),
            Map.entry(Material.GLOWSTONE, 15),
            Map.entry(Material.SEA_LANTERN, 15),
            Map.entry(Material.SHROOMLIGHT, 15),
            Map.entry(Material.JACK_O_LANTERN, 15),
            Map.entry(Material.END_ROD, 14),
            Map.entry(Material.CAMPFIRE, 15),
            Map.entry(Material.BEACON, 15),
            Map.entry(Material.GLOW_BERRIES, 14),
            Map.entry(Material.REDSTONE_TORCH, 7),
            Map.entry(Material.OCHRE_FROGLIGHT, 15),
            Map.entry(Material.VERDANT_FROGLIGHT, 15),
            Map.entry(Material.PEARLESCENT_FROGLIGHT, 15));

    private final JavaPlugin plugin;
    /** Player -> the block they currently have a fake light block occupying. */
    private final Map<UUID, Location> activeLights = new HashMap<>();

    public DynamicLightFeature(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void register() {
        if (!plugin.getConfig().getBoolean("dynamic-light.enabled", true)) return;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // The default of 5 ticks gives four updates a second.
        long period = plugin.getConfig().getLong("dynamic-light.update-ticks", 5L);
        new LightTask().runTaskTimer(plugin, period, period);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        clear(event.getPlayer().getUniqueId());
    }

    private int lightLevelOf(Player player) {
        boolean offhandOnly = plugin.getConfig().getBoolean("dynamic-light.offhand-only", true);
        ItemStack offhand = player.getInventory().getItemInOffHand();
        // Items not in the table count as level 0, meaning no light.
        int level = LIGHT_SOURCES.getOrDefault(offhand.getType(), 0);
        if (!offhandOnly) {
            level = Math.max(level, LIGHT_SOURCES.getOrDefault(player.getInventory().getItemInMainHand().getType(), 0));
        }
        return level;
    }

    private void clear(UUID playerId) {
        Location old = activeLights.remove(playerId);
        if (old == null) return;
        // The server block was never changed, so its real data is resent to every player in the
        // world, including those who never saw the fake.
        BlockData real = old.getBlock().getBlockData();
        old.getWorld().getPlayers().forEach(viewer -> viewer.sendBlockChange(old, real));
    }

    private boolean isReplaceable(Location loc) {
        Material type = loc.getBlock().getType();
        // Only air variants are used, so the fake light never hides a real block.
        return type == Material.AIR || type == Material.CAVE_AIR || type == Material.VOID_AIR;
    }

    /** Keeps each qualifying player's fake light block in sync with their held item. */
    private final class LightTask extends BukkitRunnable {
        @Override
        public void run() {
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                UUID id = player.getUniqueId();
                int level = lightLevelOf(player);
                if (level <= 0) {
                    clear(id);
                    continue;
                }

                // The location is at the feet, so +1 is the head block. Snapping to the block
                // location gives whole coordinates, so equals() matches as long as the player
                // stays in that block.
                Location target = player.getLocation().add(0, 1, 0).getBlock().getLocation();
                Location current = activeLights.get(id);
                if (target.equals(current)) continue;

                // Clearing first keeps at most one fake block per player.
                clear(id);
                // A non-air target leaves the player unlit this run. Because the map entry is
                // gone, it is tried again next run.
                if (!isReplaceable(target)) continue;

                BlockData light = Material.LIGHT.createBlockData();
                ((Levelled) light).setLevel(level);
                target.getWorld().getPlayers().stream()
                        .filter(viewer -> viewer.getLocation().distanceSquared(target) <= 4096)
                        .forEach(viewer -> viewer.sendBlockChange(target, light));
                activeLights.put(id, target);
            }
        }
    }
}
