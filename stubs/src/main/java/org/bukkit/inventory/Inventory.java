// Stand-in for the Paper server API: numbered slots of item stacks; an empty slot holds null.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {

    private final ItemStack[] items;
    private final InventoryHolder holder;

    public Inventory(int size, InventoryHolder holder) {
        this.items = new ItemStack[size];
        this.holder = holder;
    }

    public int getSize() {
        return items.length;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /** Tops up like stacks, then fills empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            // A null stack fails here with a NullPointerException; Paper rejects null arguments
            // with an IllegalArgumentException.
            int left = stack.getAmount();
            // Unlike Paper's, this inventory has no maximum stack size of its own, so only the
            // item's limit counts.
            int max = stack.getType().getMaxStackSize();
            for (int slot = 0; slot < getSize() && left > 0; slot++) {
                ItemStack there = getItem(slot);
                if (stack.isSimilar(there) && there.getAmount() < max) {
                    int moved = Math.min(left, max - there.getAmount());
                    there.setAmount(there.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = 0; slot < getSize() && left > 0; slot++) {
                ItemStack there = getItem(slot);
                if (there == null || there.getType().isAir()) {
                    ItemStack put = stack.clone();
                    put.setAmount(Math.min(left, max));
                    setItem(slot, put);
                    left -= put.getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
