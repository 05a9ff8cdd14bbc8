// Stand-in for the Paper server API: an amount added to an attribute while worn in a slot group (the
// stand-in applies no item modifiers to their wearer).
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlotGroup;

public class AttributeModifier {

    public enum Operation { ADD_NUMBER }

    private final NamespacedKey key;
    private final double amount;
    private final EquipmentSlotGroup slot;

    public AttributeModifier(NamespacedKey key, double amount, Operation operation, EquipmentSlotGroup slot) {
        this.key = key;
        this.amount = amount;
        this.slot = slot;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public double getAmount() {
        return amount;
    }

    public EquipmentSlotGroup getSlotGroup() {
        return slot;
    }
}
