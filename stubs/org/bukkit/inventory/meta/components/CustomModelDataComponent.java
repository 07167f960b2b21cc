// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit.inventory.meta.components;

import java.util.List;

public interface CustomModelDataComponent {

    List<Float> getFloats();
}
