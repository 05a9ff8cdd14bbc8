// Stand-in for the Paper server API: a stack of one material, with its item meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {

    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    /** At 0 or less the stack becomes empty air. */
    public void setAmount(int amount) {
        this.amount = Math.max(0, amount);
        if (amount <= 0) {
            type = Material.AIR;
            meta = null;
        }
    }

    public ItemStack subtract(int amount) {
        setAmount(this.amount - amount);
        return this;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy of the meta (a new one for the material when none is set); null for air. */
    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : ItemMeta.forType(type);
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    /** Stacks of one material without meta can merge. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && meta == null && other.meta == null;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + "}";
    }
}
