// Stand-in for the Paper server API: where an attribute modifier of an item applies.
package org.bukkit.inventory;

public enum EquipmentSlotGroup { ANY, MAINHAND, OFFHAND, HAND, FEET, LEGS, CHEST, HEAD, ARMOR }
