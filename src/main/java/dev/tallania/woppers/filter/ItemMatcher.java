package dev.tallania.woppers.filter;

import dev.tallania.woppers.model.HopperRule;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;

/**
 * Tests a single {@link ItemStack} against a {@link HopperRule}.
 *
 * <p>All checks are logical-AND: the item must satisfy the material filter AND
 * every meta condition in the rule. This class is pure logic with no
 * persistence or event handling concerns, and holds no state.
 */
public final class ItemMatcher {

    /**
     * This is a static utility with no instances.
     */
    private ItemMatcher() {}

    // ── Enchant string format: "enchant_key:level" or "enchant_key" (any level) ──
    // Multiple enchants separated by commas: "sharpness:5,knockback:2"
    private static final Pattern ENCHANT_ENTRY = Pattern.compile("([a-zA-Z_]+)(?::(\\d+))?");

    // ── Plain-text serialiser for display name / lore comparisons ───────────────
    private static final PlainTextComponentSerializer PLAIN =
            PlainTextComponentSerializer.plainText();

    /**
     * Tests whether {@code item} matches {@code rule}.
     *
     * @param item the item to test; may be {@code null} (returns {@code false})
     * @param rule the rule to match against
     * @return {@code true} if the item matches all rule conditions
     */
    public static boolean matches(ItemStack item, HopperRule rule) {
        // Null and air items never match any rule, including a wildcard.
        if (item == null || item.getType().isAir()) return false;

        // ── Material filter ───────────────────────────────────────────────────
        if (!rule.isWildcardMaterial() && item.getType() != rule.getMaterial()) {
            return false;
        }

        // ── Meta conditions ─────────────────────────────────────────────────
        for (MetaCondition cond : rule.getConditions()) {
            if (!checkCondition(item, cond)) return false;
        }

        return true;
    }

    // ────────────────────────────────────────────────────────────────────────
    // Condition dispatcher
    // ────────────────────────────────────────────────────────────────────────

    private static boolean checkCondition(ItemStack item, MetaCondition cond) {
        return switch (cond.getType()) {
            case ENCHANT      -> checkEnchants(item, cond.getValue());
            case MODEL_DATA   -> checkModelData(item, cond.getValue());
            case NAME         -> checkDisplayName(item, cond.getValue());
            case LORE_CONTAINS -> checkLoreContains(item, cond.getValue());
            case EXACT_META   -> checkExactMeta(item);
        };
    }

    // ────────────────────────────────────────────────────────────────────────
    // Enchant matching
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Checks that <em>all</em> enchantments in {@code enchantString} are
     * present on {@code item}, at exactly the specified level where one is given.
     *
     * @param item          the item to check
     * @param enchantString comma-separated list, e.g. {@code "sharpness:5,knockback:2"}
     * @return {@code true} if every required enchantment is present at the required level
     */
    private static boolean checkEnchants(ItemStack item, String enchantString) {
        // A blank enchant value matches nothing, rather than matching every item.
        if (enchantString == null || enchantString.isBlank()) return false;

        ItemMeta meta = item.getItemMeta();
        Map<Enchantment, Integer> actualEnchants;

        if (meta instanceof EnchantmentStorageMeta esm) {
            // Enchanted books keep their enchantments as stored enchants, not applied ones, so
            // they need this separate lookup.
            actualEnchants = esm.getStoredEnchants();
        } else if (meta != null) {
            actualEnchants = meta.getEnchants(); // returns enchants; empty map if none
        } else {
            return false;
        }

        for (String entry : enchantString.split(",")) {
            entry = entry.trim();
            Matcher m = ENCHANT_ENTRY.matcher(entry);
            // One malformed entry makes the whole condition fail, not just that entry.
            if (!m.matches()) return false; // malformed — fail safe

            String enchantKey = m.group(1).toLowerCase(Locale.ROOT);
            String levelStr   = m.group(2); // null = any level

            Enchantment enchantment = resolveEnchantment(enchantKey);
            if (enchantment == null) return false; // unknown key

            Integer actualLevel = actualEnchants.get(enchantment);
            if (actualLevel == null) return false; // not present

            if (levelStr != null) {
                try {
                    int requiredLevel = Integer.parseInt(levelStr);
                    // Level matching is exact: "sharpness:3" does not match Sharpness 5. The
                    // Integer is unboxed for the comparison.
                    if (actualLevel != requiredLevel) return false;
                } catch (NumberFormatException e) {
                    // The digits-only group can still overflow int, for example
                    // "sharpness:99999999999", and that case ends up here.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Resolves an enchantment by its namespace key path (e.g. {@code "sharpness"},
     * {@code "efficiency"}) using the {@link RegistryAccess} API.
     *
     * @param key lowercase path portion of the minecraft enchantment key
     * @return the {@link Enchantment}, or {@code null} if not found
     */
    private static Enchantment resolveEnchantment(String key) {
        try {
            var registry = RegistryAccess.registryAccess()
                    .getRegistry(RegistryKey.ENCHANTMENT);
            // Keys are always resolved in the minecraft namespace, so enchantments from other
            // namespaces are never found.
            return registry.get(NamespacedKey.minecraft(key));
        } catch (Exception e) {
            return null;
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    // Custom model data matching
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Checks that the first entry of the item's custom model data float list,
     * as an integer, equals {@code value}, using the {@link CustomModelDataComponent} API.
     *
     * @param item  the item to check
     * @param value string representation of the integer model data value
     * @return {@code true} if the item has that exact custom model data value
     */
    private static boolean checkModelData(ItemStack item, String value) {
        if (value == null) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasCustomModelDataComponent()) return false;

        int requested;
        try {
            requested = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return false;
        }

        CustomModelDataComponent comp = meta.getCustomModelDataComponent();
        List<Float> floats = comp.getFloats();
        if (floats.isEmpty()) return false;
        // Compare the first float entry as an integer
        return floats.get(0).intValue() == requested;
    }

    // ────────────────────────────────────────────────────────────────────────
    // Display name matching
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Checks that the item's custom display name, serialised as plain text,
     * exactly equals {@code value}.
     *
     * @param item  the item to check
     * @param value expected display name string (no color codes)
     * @return {@code true} if the display names match exactly
     */
    private static boolean checkDisplayName(ItemStack item, String value) {
        if (value == null) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        // customName() returns null when no custom name is set
        Component displayName = meta.customName();
        if (displayName == null) return false;
        // The comparison is case-sensitive and exact on plain text, so all formatting is dropped
        // before it.
        return value.equals(PLAIN.serialize(displayName));
    }

    // ────────────────────────────────────────────────────────────────────────
    // Lore matching
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Checks that <em>any</em> lore line (serialised as plain text) contains
     * {@code value} as a substring.
     *
     * @param item  the item to check
     * @param value substring to search for in any lore line
     * @return {@code true} if at least one lore line contains the value
     */
    private static boolean checkLoreContains(ItemStack item, String value) {
        if (value == null) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasLore()) return false;

        List<Component> lore = meta.lore();
        if (lore == null) return false;

        return lore.stream()
                .map(PLAIN::serialize)
                .anyMatch(line -> line.contains(value));
    }

    // ────────────────────────────────────────────────────────────────────────
    // Exact meta matching
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Passes if the item has <em>any</em> non-trivial meta (custom model data
     * component, a custom display name, enchantments, or lore).
     *
     * <p>Does NOT check durability, damage, NBT unbreakable flag, or repair
     * cost.
     *
     * @param item the item to check
     * @return {@code true} if the item carries any identifying metadata
     */
    private static boolean checkExactMeta(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        // This is an any-of check, not equality with some reference meta, so a single lore line or
        // one enchantment is enough to pass.
        return meta.hasCustomModelDataComponent()
                || meta.customName() != null
                || meta.hasEnchants()
                || meta.hasLore();
    }
}
