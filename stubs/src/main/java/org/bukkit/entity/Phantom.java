// Stand-in for the Paper server API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Phantom extends LivingEntity {

    public Phantom(Location location) {
        super(EntityType.PHANTOM, location);
    }
}
