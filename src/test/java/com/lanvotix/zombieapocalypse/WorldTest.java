/*
 * Checks three world features: felling a whole tree by breaking its bottom log with an axe, a
 * light block shown to other players where someone holds a light source, and day-based limits on
 * villager trading and chest loot. A helper builds each tree as a five-log trunk with a ring of
 * leaves at the top, and logs counts what is left of the trunk.
 */
package com.lanvotix.zombieapocalypse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.Levelled;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.Test;

class WorldTest extends PluginTest {

    /** A trunk of five logs at x, z with natural (or persistent) leaves around its top. */
    private void tree(int x, int z, boolean persistentLeaves) {
        // Logs fill y 64 to 68, and the leaves go on y 68, level with the top log.
        for (int y = 64; y < 69; y++) world.getBlockAt(x, y, z).setType(Material.OAK_LOG);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                Leaves leaves = (Leaves) Material.OAK_LEAVES.createBlockData();
                leaves.setPersistent(persistentLeaves);
                world.getBlockAt(x + dx, 68, z + dz).setBlockData(leaves);
            }
        }
    }

    private long logs(int x, int z) {
        return IntStream.range(64, 69).filter(y -> world.getBlockAt(x, y, z).getType() == Material.OAK_LOG).count();
    }

    /**
     * Breaks the bottom log with the tool in hand and returns that same stack, so the damage the
     * felling added can be read from it.
     */
    private ItemStack chop(Player player, int x, int z, ItemStack tool) {
        player.getInventory().setItemInMainHand(tool);
        player.breakBlock(world.getBlockAt(x, 64, z));
        return tool;
    }

    @Test
    void j22TreeFellerBringsDownTheTrunkWithAnAxe() {
        Player player = server.join("alice");
        tree(10, 10, false);
        ItemStack axe = chop(player, 10, 10, new ItemStack(Material.IRON_AXE));
        // With natural leaves, an axe and no sneaking, the whole trunk falls, and the axe takes 4
        // damage, one for each log above the one broken.
        assertEquals(0, logs(10, 10));
        assertEquals(4, ((Damageable) axe.getItemMeta()).getDamage());
        // The leaves stay at first and are gone 20 ticks later.
        assertEquals(Material.OAK_LEAVES, world.getBlockAt(11, 68, 11).getType());
        ticks(20);
        assertEquals(Material.AIR, world.getBlockAt(11, 68, 11).getType());

        tree(20, 10, true);
        chop(player, 20, 10, new ItemStack(Material.IRON_AXE));
        tree(30, 10, false);
        chop(player, 30, 10, new ItemStack(Material.STICK));
        tree(40, 10, false);
        player.setSneaking(true);
        chop(player, 40, 10, new ItemStack(Material.IRON_AXE));
        player.setSneaking(false);
        // Persistent leaves, a stick instead of an axe, and sneaking each stop the felling: only
        // the broken base log is gone, and 4 remain.
        assertEquals(List.of(4L, 4L, 4L), List.of(logs(20, 10), logs(30, 10), logs(40, 10)));

        // An axe one point from breaking fells nothing more; one two points away fells one log.
        tree(50, 10, false);
        ItemStack worn = new ItemStack(Material.IRON_AXE);
        Damageable meta = (Damageable) worn.getItemMeta();
        // An iron axe has 250 durability, so damage 248 leaves two points: the felling takes one
        // log for one point and stops at 249.
        meta.setDamage(248);
        worn.setItemMeta(meta);
        chop(player, 50, 10, worn);
        assertEquals(3, logs(50, 10));
        assertEquals(249, ((Damageable) worn.getItemMeta()).getDamage());

        // A break that protection denies fells nothing.
        tree(60, 10, false);
        player.getInventory().setItemInMainHand(new ItemStack(Material.IRON_AXE));
        // The break event arrives already cancelled, as protection would leave it, so all 5 logs
        // stay.
        fireCancelled(new BlockBreakEvent(world.getBlockAt(60, 64, 10), player));
        assertEquals(5, logs(60, 10));
    }

    @Test
    void j23DynamicLightFollowsTheHeldLightSource() throws IOException {
        Player holder = server.join("holder");
        Player viewer = server.join("viewer");
        holder.getInventory().setItemInOffHand(new ItemStack(Material.TORCH));
        ticks(5);
        Location head = new Location(world, 0, 65, 0);
        // The viewer is sent a light block at level 14 for the torch, one block above where the
        // holder stands.
        assertEquals(14, ((Levelled) viewer.blockChanges.get(head)).getLevel());

        holder.teleport(new Location(world, 3, 64, 0));
        ticks(5);
        // Moving resets the old spot to air for the viewer and sends light at the new one.
        assertEquals(Material.AIR, viewer.blockChanges.get(head).getMaterial());
        Location moved = new Location(world, 3, 65, 0);
        assertEquals(Material.LIGHT, viewer.blockChanges.get(moved).getMaterial());
        server.quit(holder);
        // On quit the light is taken back at once, without waiting for a tick.
        assertEquals(Material.AIR, viewer.blockChanges.get(moved).getMaterial());

        viewer.getInventory().setItemInMainHand(new ItemStack(Material.LANTERN));
        ticks(5);
        // By default only the off hand counts, so a lantern in the main hand gives no light until
        // offhand-only is turned off; then it shows at level 15.
        assertFalse(viewer.blockChanges.get(head).getMaterial() == Material.LIGHT);
        config("dynamic-light.offhand-only", false);
        ticks(5);
        assertEquals(15, ((Levelled) viewer.blockChanges.get(head)).getLevel());
    }

    @Test
    void j15TradingStopsAtTheCutOffDayAndLootThinsOut() throws IOException {
        Player player = server.join("alice");
        setDay(9, 0);
        PlayerInteractEntityEvent early = new PlayerInteractEntityEvent(player, world.spawnEntity(at(0, 2), EntityType.VILLAGER));
        fire(early);
        setDay(10, 0);
        PlayerInteractEntityEvent late = new PlayerInteractEntityEvent(player, world.spawnEntity(at(0, 2), EntityType.VILLAGER));
        fire(late);
        // Villagers trade up to day 9; from day 10 the interaction is cancelled with a message.
        assertEquals(List.of(false, true), List.of(early.isCancelled(), late.isCancelled()));
        assertEquals(List.of("§7This villager is too scared to trade anymore."), player.messages);

        List<ItemStack> loot = new ArrayList<>(Collections.nCopies(20, new ItemStack(Material.IRON_INGOT)));
        setDay(5, 0);
        fire(new LootGenerateEvent(world, loot));
        // Day 5 keeps all 20 stacks.
        assertEquals(20, loot.size());
        setDay(100, 0);
        config("survival.loot-multiplier-min", 1.0);
        fire(new LootGenerateEvent(world, loot));
        assertEquals(20, loot.size());
        config("survival.loot-multiplier-min", 0.0);
        fire(new LootGenerateEvent(world, loot));
        // On day 100 a multiplier minimum of 1.0 keeps all 20 stacks, and 0.0 empties the list.
        assertTrue(loot.isEmpty());
    }
}
