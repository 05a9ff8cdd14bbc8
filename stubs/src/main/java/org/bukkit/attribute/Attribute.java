// Stand-in for the Paper server API: the attributes the plugin reads and changes.
package org.bukkit.attribute;

import java.util.Locale;

import org.bukkit.NamespacedKey;

public enum Attribute {
    ARMOR, ARMOR_TOUGHNESS, ATTACK_DAMAGE, ATTACK_SPEED, KNOCKBACK_RESISTANCE, MAX_HEALTH, MOVEMENT_SPEED;

    /** The vanilla key, e.g. minecraft:max_health. */
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
