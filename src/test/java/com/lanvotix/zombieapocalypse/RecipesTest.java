/*
 * Checks the recipe feature end to end: every ApocalypseItems value gets a shaped recipe under
 * zombieapocalypse:recipe_<name>, the recipes command makes a player discover them all and opens a
 * 27-slot index, and clicking an entry opens a 45-slot page that lays the shape out on a 3x3 grid.
 * The click helper fires each event through the plugin and requires that it ends cancelled, so no
 * menu item can be taken out. The console gets a count line instead of a menu.
 */
package com.lanvotix.zombieapocalypse;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvotix.zombieapocalypse.item.ApocalypseItems;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;

class RecipesTest extends PluginTest {

    /**
     * Fires a click on the given inventory and slot and fails the test unless the plugin cancelled
     * it, whichever inventory was clicked.
     */
    private InventoryClickEvent click(Player player, Inventory clicked, int slot) {
        InventoryClickEvent event = new InventoryClickEvent(player, player.getOpenInventory(), clicked, slot);
        fire(event);
        assertTrue(event.isCancelled());
        return event;
    }

    @Test
    void j8RecipesAreRegisteredDiscoveredAndBrowsable() {
        // Keys are built in enum order, so keys.get(item.ordinal()) is that item's key.
        List<NamespacedKey> keys = Arrays.stream(ApocalypseItems.values())
                .map(i -> new NamespacedKey("zombieapocalypse", "recipe_" + i.name().toLowerCase())).toList();
        assertTrue(keys.stream().allMatch(k -> server.getRecipe(k) != null));
        ShapedRecipe helmet = server.getRecipe(keys.get(ApocalypseItems.RIOT_HELMET.ordinal()));
        assertArrayEquals(new String[] {"XDX", "X X"}, helmet.getShape());
        Map<Character, ItemStack> ingredients = helmet.getIngredientMap();
        assertEquals(List.of(Material.IRON_INGOT, Material.BLUE_DYE), List.of(ingredients.get('X').getType(), ingredients.get('D').getType()));
        // Only the letters of the shape map to items; the blank in "X X" has no ingredient.
        assertNull(ingredients.get(' '));
        assertTrue(is(helmet.getResult(), ApocalypseItems.RIOT_HELMET));

        Player player = server.join("alice");
        server.dispatchCommand(player, "recipes");
        assertTrue(keys.stream().allMatch(player::hasDiscoveredRecipe));
        Inventory index = player.getOpenInventory();
        assertEquals(27, index.getSize());
        assertTrue(is(index.getItem(0), ApocalypseItems.RUSTY_MACHETE));
        assertTrue(is(index.getItem(17), ApocalypseItems.SCAVENGER_BOOTS));
        assertTrue(is(index.getItem(18), ApocalypseItems.REAPER_SCYTHE));
        List<String> lore = index.getItem(0).getItemMeta().getLore();
        assertEquals("§eClick to see the recipe", lore.get(lore.size() - 1));

        // Slot 10 of the index holds the riot helmet, as the page it opens shows.
        click(player, index, 10);
        Inventory detail = player.getOpenInventory();
        assertEquals(45, detail.getSize());
        // Slots 10-12, 19-21 and 28 are the top rows of a 3x3 grid starting at slot 10, nine slots
        // per row: "XDX" fills the first row, "X X" the second with a pane in its gap, and the
        // shape has no third row, so slot 28 is a pane.
        List<Material> grid = Arrays.stream(new int[] {10, 11, 12, 19, 20, 21, 28})
                .mapToObj(slot -> detail.getItem(slot).getType()).toList();
        Material iron = Material.IRON_INGOT;
        Material empty = Material.BLACK_STAINED_GLASS_PANE;
        assertEquals(List.of(iron, Material.BLUE_DYE, iron, iron, empty, iron, empty), grid);
        assertTrue(is(detail.getItem(25), ApocalypseItems.RIOT_HELMET));
        assertEquals(Material.ARROW, detail.getItem(40).getType());

        // Clicks below the menu, and on the filler, stay cancelled and open nothing.
        click(player, player.getInventory(), 40);
        click(player, detail, 39);
        assertSame(detail, player.getOpenInventory());
        click(player, detail, 40);
        assertEquals(27, player.getOpenInventory().getSize());
        InventoryDragEvent drag = new InventoryDragEvent(player, player.getOpenInventory());
        fire(drag);
        assertTrue(drag.isCancelled());

        server.dispatchCommand(console, "recipes");
        assertEquals(List.of("Custom recipes: 21 registered."), console.messages);
    }
}
