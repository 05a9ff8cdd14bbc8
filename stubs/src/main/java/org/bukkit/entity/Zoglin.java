// Stand-in for the Paper server API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Zoglin extends Monster {

    public Zoglin(Location location) {
        super(EntityType.ZOGLIN, location);
    }
}
