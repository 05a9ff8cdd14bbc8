// Stand-in for the Paper server API: where an attribute modifier of an item applies.
package org.bukkit.inventory;

public enum EquipmentSlotGroup { MAINHAND, FEET, LEGS, CHEST, HEAD }
