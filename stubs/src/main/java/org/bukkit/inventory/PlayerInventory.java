/* Stand-in for the Bukkit API (see README.md): only what the Assassins plugins and the console use. */
package org.bukkit.inventory;

import org.bukkit.Material;

/** Only the main hand: the one slot that the plugins and the console reach. */
public class PlayerInventory {
    private ItemStack mainHand = new ItemStack(Material.AIR, 0);

    public ItemStack getItemInMainHand() {
        return mainHand;
    }

    /** Keeps a copy, as a server does, so a later change to the given stack stays out of the hand. */
    public void setItemInMainHand(ItemStack item) {
        mainHand = item == null ? new ItemStack(Material.AIR, 0) : new ItemStack(item);
    }

    public ItemStack[] getContents() {
        return new ItemStack[] {mainHand};
    }

    /** Takes out every stack equal to this one. */
    public void remove(ItemStack item) {
        if (mainHand.equals(item)) {
            setItemInMainHand(null);
        }
    }
}
