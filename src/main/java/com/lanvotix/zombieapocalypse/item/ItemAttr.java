package com.lanvotix.zombieapocalypse.item;

import org.bukkit.attribute.Attribute;
import org.bukkit.inventory.EquipmentSlotGroup;

/**
 * Pre-bundled attribute modifier so each ApocalypseItems entry can describe
 * its weapon/armor numbers in one line. {@link ApocalypseItems#build()} wraps
 * each of these in an AttributeModifier at build time.
 */
public record ItemAttr(Attribute attribute, double amount, EquipmentSlotGroup slot) {

    /**
     * Same as the constructor, with no checks. The slot group decides where the modifier applies.
     */
    public static ItemAttr of(Attribute attr, double amount, EquipmentSlotGroup slot) {
        return new ItemAttr(attr, amount, slot);
    }
}
