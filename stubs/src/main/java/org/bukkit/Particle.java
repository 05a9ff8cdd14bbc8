// Stand-in for the Paper server API: the particles the plugin shows (the stand-in draws nothing).
package org.bukkit;

public enum Particle { FLAME, HEART, SOUL, SWEEP_ATTACK, WITCH }
