/*
 * Handles the kits command, which lets a player claim a fixed loadout once per cooldown counted in
 * day numbers from ApocalypseClock. The day of the last claim is stored in the player's persistent
 * data and compared with the day of the world the player is currently in. A successful claim
 * overwrites that day before the items are handed out.
 */
package com.lanvotix.zombieapocalypse.feature;

import com.lanvotix.zombieapocalypse.ApocalypseClock;
import com.lanvotix.zombieapocalypse.item.ApocalypseItems;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * /kits grants a starter survival loadout with a per-player cooldown measured in
 * world days.
 */
public final class KitFeature implements CommandExecutor {

    private final JavaPlugin plugin;
    private final NamespacedKey lastClaimKey;

    public KitFeature(JavaPlugin plugin) {
        this.plugin = plugin;
        this.lastClaimKey = new NamespacedKey(plugin, "kit-last-day");
    }

    public void register() {
        // The kits command must be declared in the plugin descriptor; otherwise getCommand returns
        // null.
        plugin.getCommand("kits").setExecutor(this);
    }

    /**
     * New stacks are built on each call, so every claim hands out its own items.
     */
    private List<ItemStack> contents() {
        return List.of(
                ApocalypseItems.NAIL_BAT.build(),
                new ItemStack(Material.COOKED_BEEF, 16),
                new ItemStack(Material.TORCH, 32),
                new ItemStack(Material.GOLDEN_APPLE, 1),
                new ItemStack(Material.STONE_PICKAXE, 1),
                new ItemStack(Material.STONE_AXE, 1)
        );
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can claim a kit.");
            return true;
        }
        long cooldown = plugin.getConfig().getLong("kits.cooldown-days", 5L);
        long today = ApocalypseClock.dayOf(player.getWorld());

        PersistentDataContainer pdc = player.getPersistentDataContainer();
        Long lastClaim = pdc.get(lastClaimKey, PersistentDataType.LONG);

        if (lastClaim != null) {
            long elapsed = today - lastClaim;
            // Only an elapsed value in [0, cooldown) blocks a claim. Last claim on day 3, today
            // day 6 and a cooldown of 5 give elapsed 3, so the message says 2 days. A negative
            // elapsed, such as a stored day above the current world's day, allows the claim, and a
            // cooldown of 0 never blocks.
            if (elapsed >= 0 && elapsed < cooldown) {
                sender.sendMessage("§cKit on cooldown. §7Available in §f"
                        + (cooldown - elapsed) + " §7day(s).");
                return true;
            }
        }

        // The claim day is recorded before the items are given.
        pdc.set(lastClaimKey, PersistentDataType.LONG, today);
        for (ItemStack item : contents()) {
            // addItem returns the stacks that did not fit, and those are dropped at the player's
            // feet so no part of the kit is lost.
            player.getInventory().addItem(item).values()
                    .forEach(overflow -> player.getWorld()
                            .dropItemNaturally(player.getLocation(), overflow));
        }
        player.sendMessage("§aSurvival kit claimed. §7Next one in §f" + cooldown + " §7day(s).");
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.2f);
        // Returning true on every path stops Bukkit from printing the command's usage text.
        return true;
    }
}
