/* Stand-in for the Bukkit API (see README.md): only what the Assassins plugins and the console use. */
package org.bukkit;

public enum Material {
    AIR, TALL_GRASS, LARGE_FERN, ROSE_BUSH, PEONY, LILAC,
    DIAMOND_SWORD, IRON_SWORD, GOLDEN_SWORD, NETHERITE_SWORD, STONE_SWORD, WOODEN_SWORD,
    GRASS_BLOCK, NETHERRACK, STONE, END_STONE, WATER, OAK_LOG
}
