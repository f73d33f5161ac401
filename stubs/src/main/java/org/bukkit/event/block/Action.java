/* Stand-in for the Bukkit API (see README.md): only what the Assassins plugins and the console use. */
package org.bukkit.event.block;

public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR
}
