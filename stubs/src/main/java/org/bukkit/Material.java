// Stand-in for the Paper server API: the materials the plugin names, and the host's terrain and tools.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.block.data.type.Leaves;

public enum Material {
    // Blocks that are not solid.
    AIR, CAVE_AIR, VOID_AIR, WATER, LAVA, LIGHT, TORCH, SOUL_TORCH, REDSTONE_TORCH, COBWEB, END_ROD,
    // Solid blocks.
    STONE(true), DIRT(true), GRASS_BLOCK(true), OAK_LOG(true), OAK_LEAVES(true), OAK_PLANKS(true),
    DEEPSLATE_BRICKS(true), CRACKED_DEEPSLATE_BRICKS(true), CHEST(true), BARREL(true),
    CRAFTING_TABLE(true), FURNACE(true), LANTERN(true), SOUL_LANTERN(true), CAMPFIRE(true),
    GLOWSTONE(true), SEA_LANTERN(true), SHROOMLIGHT(true), JACK_O_LANTERN(true), BEACON(true),
    OCHRE_FROGLIGHT(true), VERDANT_FROGLIGHT(true), PEARLESCENT_FROGLIGHT(true),
    // Items with durability (vanilla numbers).
    WOODEN_SWORD(59), IRON_SWORD(250), NETHERITE_SWORD(2031), STONE_AXE(131), IRON_AXE(250),
    DIAMOND_AXE(1561), STONE_PICKAXE(131), NETHERITE_HOE(2031), CROSSBOW(465),
    LEATHER_HELMET(55), LEATHER_CHESTPLATE(80), LEATHER_LEGGINGS(75), LEATHER_BOOTS(65),
    CHAINMAIL_HELMET(165), CHAINMAIL_CHESTPLATE(240), CHAINMAIL_LEGGINGS(225), CHAINMAIL_BOOTS(195),
    IRON_HELMET(165), IRON_CHESTPLATE(240), IRON_LEGGINGS(225), IRON_BOOTS(195),
    // Other items.
    ARROW, BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, BLAZE_ROD, BONE, CHAIN, COOKED_BEEF,
    DIAMOND, FLINT, GLASS_BOTTLE, GLISTERING_MELON_SLICE, GLOW_BERRIES, GOLDEN_APPLE, HONEY_BOTTLE,
    IRON_INGOT, IRON_NUGGET, LEATHER, NETHERITE_INGOT, NETHER_STAR, REDSTONE, STICK, TRIPWIRE_HOOK,
    BLUE_DYE, LIME_DYE, ORANGE_DYE;

    private final boolean solid;
    private final short maxDurability;

    Material() {
        this(false, 0);
    }

    Material(boolean solid) {
        this(solid, 0);
    }

    Material(int maxDurability) {
        this(false, maxDurability);
    }

    Material(boolean solid, int maxDurability) {
        this.solid = solid;
        this.maxDurability = (short) maxDurability;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public boolean isSolid() {
        return solid;
    }

    /** 0 for items without durability. */
    public short getMaxDurability() {
        return maxDurability;
    }

    public int getMaxStackSize() {
        // Here only items with durability stack to 1 and everything else to 64, while in the game
        // some items differ, such as honey bottles, which stack to 16.
        return maxDurability > 0 ? 1 : 64;
    }

    public BlockData createBlockData() {
        // Materials that are not blocks, such as IRON_INGOT, get plain BlockData here, whereas
        // Bukkit throws IllegalArgumentException for them.
        if (this == LIGHT) return new Levelled(this, 15);
        return Tag.LEAVES.isTagged(this) ? new Leaves(this) : new BlockData(this);
    }

    /** The material of that name (any case, spaces for underscores, "minecraft:" allowed), or null. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
