// Paper API stand-in (stubs/), host part, not a Minecraft server: item meta built by the caller.
package standin;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;

/**
 * Item meta that holds only enchantments, a name, lore lines and one model-data float, each set by
 * a chained builder call, unlike Paper's full ItemMeta; Book adds stored enchantments for
 * enchanted books.
 */
public class Meta implements ItemMeta {

    private final Map<Enchantment, Integer> enchants = new HashMap<>();
    private final List<Component> lore = new ArrayList<>();
    private Component customName;
    private List<Float> modelData;

    public Meta enchant(String key, int level) {
        enchants.put(enchantment(key), level);
        return this;
    }

    public Meta name(String name) {
        customName = Component.text(name);
        return this;
    }

    public Meta lore(String line) {
        lore.add(Component.text(line));
        return this;
    }

    public Meta modelData(float value) {
        modelData = List.of(value);
        return this;
    }

    static Enchantment enchantment(String key) {
        return RegistryAccess.registryAccess().getRegistry(RegistryKey.ENCHANTMENT).get(NamespacedKey.minecraft(key));
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Map.copyOf(enchants);
    }

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public Component customName() {
        return customName;
    }

    @Override
    public List<Component> lore() {
        return lore.isEmpty() ? null : List.copyOf(lore);
    }

    @Override
    public boolean hasLore() {
        return !lore.isEmpty();
    }

    @Override
    public boolean hasCustomModelDataComponent() {
        return modelData != null;
    }

    @Override
    public CustomModelDataComponent getCustomModelDataComponent() {
        return () -> modelData == null ? List.of() : modelData;
    }

    /** An enchanted book's meta. */
    public static final class Book extends Meta implements EnchantmentStorageMeta {

        private final Map<Enchantment, Integer> stored = new HashMap<>();

        public Book store(String key, int level) {
            stored.put(enchantment(key), level);
            return this;
        }

        @Override
        public Map<Enchantment, Integer> getStoredEnchants() {
            return Map.copyOf(stored);
        }
    }
}
