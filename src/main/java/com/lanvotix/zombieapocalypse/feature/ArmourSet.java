package com.lanvotix.zombieapocalypse.feature;

import com.lanvotix.zombieapocalypse.item.ApocalypseItems;

import org.bukkit.Material;

/** A craftable armour set: four pieces crafted from a base material and a dye. */
record ArmourSet(ApocalypseItems helmet, ApocalypseItems chest, ApocalypseItems legs,
                 ApocalypseItems boots, Material base, Material dye) {}
