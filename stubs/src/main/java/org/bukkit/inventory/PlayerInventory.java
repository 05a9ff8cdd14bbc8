// Stand-in for the Paper server API: a player's 36 slots; slot 0, the held slot, is the main hand of the
// player's equipment.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class PlayerInventory extends Inventory {

    private final EntityEquipment equipment;

    public PlayerInventory(Player player) {
        super(36, null);
        this.equipment = player.getEquipment();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == 0 ? equipment.getItemInMainHand() : super.getItem(slot);
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        if (slot == 0) equipment.setItemInMainHand(item);
        else super.setItem(slot, item);
    }

    public ItemStack getItemInMainHand() {
        return equipment.getItemInMainHand();
    }

    public void setItemInMainHand(ItemStack item) {
        equipment.setItemInMainHand(item);
    }

    public ItemStack getItemInOffHand() {
        return equipment.getItemInOffHand();
    }

    public void setItemInOffHand(ItemStack item) {
        equipment.setItemInOffHand(item);
    }
}
