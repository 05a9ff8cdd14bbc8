// Stand-in for the Paper server API: a human, the player's kind.
package org.bukkit.entity;

import org.bukkit.Location;

public class HumanEntity extends LivingEntity {

    protected HumanEntity(EntityType type, Location location) {
        super(type, location);
    }
}
