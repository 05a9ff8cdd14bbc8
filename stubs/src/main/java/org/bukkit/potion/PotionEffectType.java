// Stand-in for the Paper server API: the potion effects the plugin gives.
package org.bukkit.potion;

public enum PotionEffectType {
    SPEED, SLOWNESS, STRENGTH, REGENERATION, RESISTANCE, FIRE_RESISTANCE, NAUSEA, POISON, WITHER
}
