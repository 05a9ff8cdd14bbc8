// Stand-in for the Paper server API: one block position of a world; equal when the place is.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public record Block(World getWorld, int getX, int getY, int getZ) {

    public Material getType() {
        return getBlockData().getMaterial();
    }

    public BlockData getBlockData() {
        return getWorld.getBlockData(getX, getY, getZ);
    }

    public void setBlockData(BlockData data) {
        getWorld.setBlockData(getX, getY, getZ, data);
    }

    public void setType(Material type) {
        setBlockData(type.createBlockData());
    }

    /** The stand-in has no block physics, so applyPhysics changes nothing. */
    public void setType(Material type, boolean applyPhysics) {
        setType(type);
    }

    public Block getRelative(int dx, int dy, int dz) {
        return getWorld.getBlockAt(getX + dx, getY + dy, getZ + dz);
    }

    public Location getLocation() {
        return new Location(getWorld, getX, getY, getZ);
    }

    public boolean isPassable() {
        return !getType().isSolid();
    }

    /** Turns the block to air and drops it as an item. */
    public boolean breakNaturally() {
        Material type = getType();
        if (type.isAir()) return false;
        setType(Material.AIR);
        getWorld.dropItemNaturally(getLocation(), new ItemStack(type));
        return true;
    }

    public boolean breakNaturally(ItemStack tool) {
        return breakNaturally();
    }

    /** A chest's state holds its inventory, which stays with the block. */
    public BlockState getState() {
        if (getType() != Material.CHEST) return new BlockState();
        return new Chest(getWorld.containers.computeIfAbsent(this, b -> new Inventory(27, null)));
    }
}
