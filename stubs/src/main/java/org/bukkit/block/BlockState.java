// Stand-in for the Paper server API: a snapshot of a block.
package org.bukkit.block;

public class BlockState {
}
