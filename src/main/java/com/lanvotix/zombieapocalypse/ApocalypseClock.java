package com.lanvotix.zombieapocalypse;

import org.bukkit.World;

/**
 * Single source of truth for "what day of the apocalypse is it".
 *
 * One Minecraft day (24000 ticks) = one apocalypse day. It is derived from the
 * world's own time so it can never drift out of sync with the real game.
 */
public final class ApocalypseClock {

    private ApocalypseClock() {
    }

    /** The current apocalypse day for the given world, starting at 0. */
    public static long dayOf(World world) {
        return world.getFullTime() / 24000L;
    }
}
