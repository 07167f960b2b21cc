/*
 * Checks how ItemMatcher judges an item against the meta conditions of a parsed rule, one kind of
 * condition at a time, along with null and air items. Each filter gets a vanilla-speed suffix and
 * is parsed by RuleParser. It is then matched against a diamond sword, or an enchanted book for
 * filters starting with enchanted_book, carrying the given meta.
 */
package dev.tallania.woppers.filter;

import static org.bukkit.Material.AIR;
import static org.bukkit.Material.DIAMOND_SWORD;
import static org.bukkit.Material.ENCHANTED_BOOK;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tallania.woppers.PluginTest;
import dev.tallania.woppers.parser.RuleParser;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import standin.Meta;

class ItemMatcherTest extends PluginTest {

    /**
     * The item type follows the filter's prefix, so '*' filters are tested on a diamond sword; the
     * raw name is empty as nothing here is logged.
     */
    private static boolean matches(ItemMeta meta, String filter) {
        return ItemMatcher.matches(new ItemStack(filter.startsWith("enchanted_book") ? ENCHANTED_BOOK : DIAMOND_SWORD, 1, meta),
                RuleParser.parse(filter + " / *", ""));
    }

    @Test
    void enchantsMatchAtAnyLevelOrExactlyAndOnBooksByStoredEnchants() {
        // A bare enchantment name matches at any level, while name:level needs exactly that level,
        // so sharpness 4 fails sharpness:5.
        assertTrue(matches(new Meta().enchant("mending", 1).enchant("sharpness", 5), "diamond_sword{enchants:[mending,sharpness:5]}"));
        assertFalse(matches(new Meta().enchant("sharpness", 4), "diamond_sword{enchants:[sharpness:5]}"));
        assertFalse(matches(new Meta(), "diamond_sword{enchants:[mending]}"));
        assertFalse(matches(new Meta().enchant("mending", 1), "diamond_sword{enchants:[fortune]}"));
        // On enchanted books only stored enchantments count; a book enchanted directly with
        // mending does not match.
        assertTrue(matches(new Meta.Book().store("mending", 1), "enchanted_book{enchants:[mending]}"));
        assertFalse(matches(new Meta.Book().enchant("mending", 1), "enchanted_book{enchants:[mending]}"));
    }

    @Test
    void modelDataNameLoreAndExactMeta() {
        // Model data is compared as a number, so the float 123 matches 123 and 124 does not.
        assertTrue(matches(new Meta().modelData(123f), "*{custom_model_data:123}"));
        assertFalse(matches(new Meta().modelData(124f), "*{custom_model_data:123}"));
        // A name must match in full, while lore only has to contain the quoted text.
        assertTrue(matches(new Meta().name("Excalibur"), "*{name:\"Excalibur\"}"));
        assertFalse(matches(new Meta().name("Excalibur II"), "*{name:\"Excalibur\"}"));
        assertTrue(matches(new Meta().lore("A Special blade"), "*{lore_contains:\"Special\"}"));
        assertFalse(matches(new Meta().lore("A plain blade"), "*{lore_contains:\"Special\"}"));
        // exact_meta:true passes an item with lore on it and fails one whose meta is empty.
        assertTrue(matches(new Meta().lore("any"), "*{exact_meta:true}"));
        assertFalse(matches(new Meta(), "*{exact_meta:true}"));
    }

    @Test
    void nullAndAirNeverMatch() {
        // Even the wildcard rule '* / *' rejects a null item and air.
        assertFalse(ItemMatcher.matches(null, RuleParser.parse("* / *", "")));
        assertFalse(ItemMatcher.matches(new ItemStack(AIR, 1), RuleParser.parse("* / *", "")));
    }
}
