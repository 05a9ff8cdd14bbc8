// Stand-in for the Paper server API.
package org.bukkit.boss;

public enum BarColor { RED, GREEN, PURPLE }
