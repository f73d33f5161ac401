/* Stand-in for the Bukkit API (see README.md): only what the Assassins plugins and the console use. */
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** Two stacks are equal when their type, amount, durability and meta are. */
public class ItemStack {
    private final Material type;
    private final int amount;
    private ItemMeta meta = new ItemMeta();
    private short durability;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount);
        meta = new ItemMeta(stack.meta);
        durability = stack.durability;
    }

    public Material getType() {
        return type;
    }

    /** A copy: changes show only once handed back with setItemMeta. */
    public ItemMeta getItemMeta() {
        return new ItemMeta(meta);
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = new ItemMeta(meta);
    }

    public boolean hasItemMeta() {
        return !meta.equals(new ItemMeta());
    }

    /** Damage taken: a stack that is used to hit loses durability. */
    public void setDurability(short durability) {
        this.durability = durability;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && s.type == type && s.amount == amount && s.durability == durability && s.meta.equals(meta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, durability, meta);
    }

    @Override
    public String toString() {
        return amount + " " + type + " " + meta;
    }
}
