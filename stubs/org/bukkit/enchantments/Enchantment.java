// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit.enchantments;

/** One enchantment of the registry; identity is all the plug-in uses. */
public class Enchantment {
}
