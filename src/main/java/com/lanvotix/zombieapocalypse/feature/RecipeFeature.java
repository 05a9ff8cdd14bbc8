/*
 * Registers the plugin's custom shaped crafting recipes and serves a chest menu that only displays
 * them. register() has to run first: it fills the recipe map in weapon, armour, then legendary
 * order, and then hooks up the /recipes command and this listener. The command opens an index page
 * built from that map. A click on the index opens a detail page that lays one recipe's shape into
 * a 3x3 grid beside its result, and the detail page's back arrow rebuilds the index. Menus are
 * recognised by their RecipeMenu holder, and clicks and drags in them are cancelled, so items
 * can't be taken out or put in.
 */
package com.lanvotix.zombieapocalypse.feature;

import com.lanvotix.zombieapocalypse.item.ApocalypseItems;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class RecipeFeature implements CommandExecutor, Listener {

    /** Crafting-grid slots (3x3) in the recipe viewer. */
    private static final int[] GRID_SLOTS = {10, 11, 12, 19, 20, 21, 28, 29, 30};
    /**
     * Row 2, column 7 of the nine-wide detail menu, to the right of the 3x3 grid.
     */
    private static final int RESULT_SLOT = 25;
    /**
     * Centre of the bottom row of the 45-slot detail menu (row 4, column 4).
     */
    private static final int BACK_SLOT = 40;

    private final JavaPlugin plugin;
    /**
     * LinkedHashMap keeps registration order, which sets the order of icons on the index page; it
     * only holds recipes the server accepted.
     */
    private final Map<ApocalypseItems, ShapedRecipe> recipes = new LinkedHashMap<>();
    /**
     * Keys reported in the counts and unlocked in a player's recipe book by /recipes.
     */
    private final List<NamespacedKey> registered = new ArrayList<>();

    public RecipeFeature(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void register() {
        registerWeapons();
        registerArmour();
        registerLegendaries();

        // getCommand returns null unless "recipes" is declared in the plugin descriptor, so this
        // line depends on that entry.
        plugin.getCommand("recipes").setExecutor(this);
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        plugin.getLogger().info("Registered " + registered.size() + " custom recipes");
    }

    // ---------------------------------------------------------------- registration

    private void shaped(ApocalypseItems item, Map<Character, Material> keys, String... rows) {
        // The key comes from the enum name: RUSTY_MACHETE becomes recipe_rusty_machete in the
        // plugin's namespace, so registering the same item again reuses the same key.
        NamespacedKey key = new NamespacedKey(plugin, "recipe_" + item.name().toLowerCase());
        plugin.getServer().removeRecipe(key); // drop any earlier registration under this key
        try {
            ShapedRecipe recipe = new ShapedRecipe(key, item.build());
            recipe.shape(rows);
            // Binds each map character to its material. shape() rejects more than three rows or a
            // row longer than three, and setIngredient rejects a character absent from the rows;
            // both throw IllegalArgumentException, caught below, so one bad recipe is logged and
            // skipped without stopping the rest.
            keys.forEach(recipe::setIngredient);
            plugin.getServer().addRecipe(recipe);
            // Bookkeeping comes only after addRecipe returns, so the key list and map never list a
            // recipe that failed above.
            registered.add(key);
            recipes.put(item, recipe);
        } catch (IllegalArgumentException ex) {
            plugin.getLogger().warning("Skipped bad recipe for " + item.name() + ": " + ex.getMessage());
        }
    }

    private void registerWeapons() {
        shaped(ApocalypseItems.RUSTY_MACHETE, Map.of(
                'I', Material.IRON_INGOT, 'F', Material.FLINT, 'S', Material.STICK),
                "  I", " FI", "S  ");

        shaped(ApocalypseItems.NAIL_BAT, Map.of(
                'P', Material.OAK_PLANKS, 'N', Material.IRON_NUGGET, 'S', Material.STICK),
                "  N", " PN", "S  ");

        shaped(ApocalypseItems.BONE_CLEAVER, Map.of(
                'B', Material.BONE, 'I', Material.IRON_INGOT, 'S', Material.STICK),
                "BB ", "BI ", " S ");

        shaped(ApocalypseItems.SURVIVOR_CROSSBOW, Map.of(
                'I', Material.IRON_INGOT, 'T', Material.TRIPWIRE_HOOK, 'S', Material.STICK),
                "I I", "STS", " S ");

        shaped(ApocalypseItems.BREACHER_AXE, Map.of(
                'D', Material.DIAMOND, 'I', Material.IRON_INGOT, 'S', Material.STICK),
                "DD ", "DIS", " S ");

        // Two-row shape; the viewer shows the third grid row as empty panes.
        shaped(ApocalypseItems.ADRENALINE_INJECTOR, Map.of(
                'G', Material.GLISTERING_MELON_SLICE, 'R', Material.REDSTONE, 'B', Material.GLASS_BOTTLE),
                " GR", "GB ");
    }

    private void registerArmour() {
        List<ArmourSet> sets = List.of(
                new ArmourSet(ApocalypseItems.HAZMAT_HELMET, ApocalypseItems.HAZMAT_CHESTPLATE,
                        ApocalypseItems.HAZMAT_LEGGINGS, ApocalypseItems.HAZMAT_BOOTS,
                        Material.LEATHER, Material.LIME_DYE),
                new ArmourSet(ApocalypseItems.RIOT_HELMET, ApocalypseItems.RIOT_CHESTPLATE,
                        ApocalypseItems.RIOT_LEGGINGS, ApocalypseItems.RIOT_BOOTS,
                        Material.IRON_INGOT, Material.BLUE_DYE),
                new ArmourSet(ApocalypseItems.SCAVENGER_HELMET, ApocalypseItems.SCAVENGER_CHESTPLATE,
                        ApocalypseItems.SCAVENGER_LEGGINGS, ApocalypseItems.SCAVENGER_BOOTS,
                        Material.CHAIN, Material.ORANGE_DYE));

        for (ArmourSet set : sets) {
            // One key map per set: X is the set's base material and D its dye, shared by all four
            // pieces, with two-row shapes for helmet and boots.
            Map<Character, Material> keys = Map.of('X', set.base(), 'D', set.dye());
            shaped(set.helmet(), keys, "XDX", "X X");
            shaped(set.chest(), keys, "X X", "XDX", "XXX");
            shaped(set.legs(), keys, "XXX", "XDX", "X X");
            shaped(set.boots(), keys, "X X", "XDX");
        }
    }

    private void registerLegendaries() {
        shaped(ApocalypseItems.REAPER_SCYTHE, Map.of(
                'N', Material.NETHERITE_INGOT, 'R', Material.NETHER_STAR, 'S', Material.STICK),
                "NNN", "  R", "  S");

        shaped(ApocalypseItems.PLAGUEBRINGER, Map.of(
                'N', Material.NETHERITE_INGOT, 'R', Material.NETHER_STAR, 'S', Material.STICK),
                " N ", " R ", " S ");

        shaped(ApocalypseItems.HELLFIRE_CARBINE, Map.of(
                'N', Material.NETHERITE_INGOT, 'B', Material.BLAZE_ROD,
                'R', Material.NETHER_STAR, 'S', Material.STICK),
                "NBN", "SRS", " S ");
    }

    // ------------------------------------------------------------------- viewer

    /** Marker holder so our listener can identify our menus. */
    private static final class RecipeMenu implements InventoryHolder {
        private final ApocalypseItems detail; // null on the index page
        private Inventory inventory;

        private RecipeMenu(ApocalypseItems detail) {
            this.detail = detail;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    /**
     * Builds a new 27-slot (three rows of nine) index on every call; the holder's inventory is
     * assigned after creation because createInventory needs the holder first.
     */
    private Inventory indexMenu() {
        RecipeMenu holder = new RecipeMenu(null);
        Inventory inv = Bukkit.createInventory(holder, 27, "Apocalypse Recipes");
        holder.inventory = inv;

        int i = 0;
        // Regular items fill slots from 0 upward, and legendary items start at 18, the first slot
        // of the bottom row.
        int legendarySlot = 18; // legendaries get their own row
        for (ApocalypseItems item : recipes.keySet()) {
            ItemStack icon = item.build();
            ItemMeta meta = icon.getItemMeta();
            // Copies any existing lore into a mutable list (empty when there is none) before
            // adding the click hint.
            List<String> lore = new ArrayList<>(meta.getLore() == null ? List.of() : meta.getLore());
            lore.add("");
            lore.add("§eClick to see the recipe");
            meta.setLore(lore);
            icon.setItemMeta(meta);

            int slot;
            if (item.isLegendary()) {
                slot = legendarySlot++;
            } else {
                slot = i++;
            }
            inv.setItem(slot, icon);
        }
        return inv;
    }

    private Inventory detailMenu(ApocalypseItems item) {
        // Only called for items already in the map (onClick checks containsKey), so recipe is
        // non-null here.
        ShapedRecipe recipe = recipes.get(item);
        RecipeMenu holder = new RecipeMenu(item);
        Inventory inv = Bukkit.createInventory(holder, 45, "Recipe: " + prettyName(item));
        holder.inventory = inv;

        // Filler background.
        ItemStack filler = named(Material.GRAY_STAINED_GLASS_PANE, " ");
        // Fills every slot with a blank-named grey pane first; the grid, result and back slots are
        // overwritten below.
        for (int s = 0; s < inv.getSize(); s++) inv.setItem(s, filler);

        // Lay the shaped grid into the 3x3 window.
        String[] shape = recipe.getShape();
        Map<Character, ItemStack> ingredients = recipe.getIngredientMap();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Row-major mapping into the grid slots: row 1, column 2 gives index 5, which is
                // slot 21.
                int slot = GRID_SLOTS[row * 3 + col];
                ItemStack ingredient = null;
                // Shapes can have fewer than three rows or columns. Cells outside the shape, and
                // characters with no ingredient, stay null and show the black pane: the helmet
                // shape "XDX","X X" leaves the bottom grid row black.
                if (row < shape.length && col < shape[row].length()) {
                    ingredient = ingredients.get(shape[row].charAt(col));
                }
                inv.setItem(slot, ingredient == null ? named(Material.BLACK_STAINED_GLASS_PANE, "§8empty") : ingredient);
            }
        }

        // A freshly built item, so the result icon carries its full name and lore.
        inv.setItem(RESULT_SLOT, item.build());
        inv.setItem(BACK_SLOT, named(Material.ARROW, "§fBack"));
        return inv;
    }

    /**
     * Single-item stack whose only change is its display name; a name of " " gives the filler a
     * blank tooltip.
     */
    private ItemStack named(Material material, String name) {
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(name);
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * RUSTY_MACHETE becomes "rusty machete" for the detail page title.
     */
    private String prettyName(ApocalypseItems item) {
        return item.name().toLowerCase().replace('_', ' ');
    }

    // ------------------------------------------------------------------ events

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Menus are identified by holder type, not by title.
        if (!(event.getInventory().getHolder() instanceof RecipeMenu menu)) return;
        // The click is cancelled before the remaining checks. Clicks in the player's own inventory
        // while a menu is open are blocked too, including shift-clicks that would move items into
        // the menu.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Only clicks in the menu itself lead to navigation.
        if (event.getClickedInventory() != event.getInventory()) return;

        // On a detail page only the back arrow acts; every other slot is inert.
        if (menu.detail != null) {
            if (event.getSlot() == BACK_SLOT) player.openInventory(indexMenu());
            return;
        }
        // Index page: clicking an item opens its recipe.
        ApocalypseItems clicked = ApocalypseItems.from(event.getCurrentItem()).orElse(null);
        // The icon is mapped back to its item, and the detail page opens only if that item has a
        // registered recipe.
        if (clicked != null && recipes.containsKey(clicked)) {
            player.openInventory(detailMenu(clicked));
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // Drags are cancelled for any of these menus, since a drag can place items without a click
        // event.
        if (event.getInventory().getHolder() instanceof RecipeMenu) event.setCancelled(true);
    }

    // ---------------------------------------------------------------- command

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders get only the count, since they have no inventory to open.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Custom recipes: " + registered.size() + " registered.");
            return true;
        }
        // Unlock the custom recipes in the player's recipe book.
        player.discoverRecipes(registered);
        // The index opens after the recipes are unlocked in the player's recipe book.
        player.openInventory(indexMenu());
        return true;
    }

}
