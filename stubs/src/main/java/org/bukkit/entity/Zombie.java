// Stand-in for the Paper server API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Zombie extends Monster {

    public Zombie(Location location) {
        super(EntityType.ZOMBIE, location);
    }

    public void setAdult() {
    }
}
