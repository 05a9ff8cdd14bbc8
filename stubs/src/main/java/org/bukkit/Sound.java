// Stand-in for the Paper server API: the sounds the plugin plays (the stand-in plays nothing).
package org.bukkit;

public enum Sound {
    BLOCK_BELL_RESONATE, BLOCK_NOTE_BLOCK_PLING, ENTITY_ENDERMAN_TELEPORT, ENTITY_PLAYER_LEVELUP,
    ENTITY_WITHER_SPAWN, ENTITY_ZOMBIE_VILLAGER_CONVERTED, UI_TOAST_CHALLENGE_COMPLETE
}
