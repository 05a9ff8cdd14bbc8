// Stand-in for the Paper server API.
package org.bukkit.entity;

import org.bukkit.Location;

public class AbstractSkeleton extends Monster {

    public AbstractSkeleton(Location location) {
        super(EntityType.SKELETON, location);
    }
}
