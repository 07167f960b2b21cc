/*
 * Checks RuleParser both directly and through /woppers parse. It covers the accepted forms, the
 * clamping of speeds, names that give null, the switch that drops meta conditions, and the logging
 * of invalid rules. Config changes go through configure, which reloads the settings before the
 * next parse reads them.
 */
package dev.tallania.woppers.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tallania.woppers.PluginTest;
import dev.tallania.woppers.model.HopperRule;

import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class RuleParserTest extends PluginTest {

    @Test
    void parseCommandShowsTheRule() {
        // Speed 300 is clamped to the default max of 200. The commas inside the enchants brackets
        // and inside the quoted name do not split conditions, so exactly two are listed, with
        // their brackets and quotes stripped.
        assertEquals(List.of(
                "[Woppers] === Parse Result: 'diamond_sword{enchants:[mending:1,sharpness:5],name:\"A, B\"} / 300' ===",
                "[Woppers] Result: VALID",
                "[Woppers] Material Filter: DIAMOND_SWORD",
                "[Woppers] Speed: 200 ticks",
                "[Woppers] Conditions (2):",
                "[Woppers]   - ENCHANT / key=enchants / value=mending:1,sharpness:5",
                "[Woppers]   - NAME / key=name / value=A, B"),
                run("woppers parse diamond_sword{enchants:[mending:1,sharpness:5],name:\"A, B\"} / 300"));
    }

    @Test
    void parseCommandAnswersInvalidNamesMissingNamesAndMissingPermission() {
        // Only the second line is checked, since the first is the heading that echoes the name.
        assertEquals("[Woppers] Result: INVALID — not a valid Woppers rule", run("woppers parse nonsense").get(1));
        assertEquals(List.of("[Woppers] Usage: /woppers parse <hopper_name>",
                "[Woppers] Example: /woppers parse iron_ingot / 10"), run("woppers parse"));
        assertEquals(List.of("[Woppers] You don't have permission to do that."),
                run("woppers parse iron_ingot / 10", false));
    }

    @Test
    void wildcardVanillaSpeedAndAnyCase() {
        // Spaces around the name and around '/' are trimmed; '*' as material gives a wildcard, '*'
        // as speed gives vanilla speed, and the rule keeps the raw name passed in rather than the
        // parsed text.
        HopperRule rule = RuleParser.parse(" * / * ", "raw");
        assertTrue(rule.isWildcardMaterial());
        assertTrue(rule.isVanillaSpeed());
        assertEquals("raw", rule.getRawName());

        // No spaces are needed around '/', and material names match in any case.
        rule = RuleParser.parse("Iron_Ingot/10", "Iron_Ingot/10");
        assertEquals(Material.IRON_INGOT, rule.getMaterial());
        assertEquals(10, rule.getSpeed());
    }

    @Test
    void speedIsClampedIntoTheConfiguredRange() throws Exception {
        configure("settings: {min-speed: 4, max-speed: 40}");
        // A speed of 1 is raised to the min of 4, and 41 is lowered to the max of 40.
        assertEquals(4, RuleParser.parse("* / 1", "").getSpeed());
        assertEquals(40, RuleParser.parse("* / 41", "").getSpeed());
    }

    @Test
    void invalidNamesGiveNull() {
        // Each name fails on a different rule: no '/', an empty filter or speed, a non-numeric
        // speed, an unknown material, an unknown key, a condition without ':', an unclosed quote,
        // an unclosed bracket, a filter not ending in '}', and a stray '}'.
        for (String name : List.of("iron_ingot", " / 10", "iron_ingot / ", "iron_ingot / fast", "unobtainium / 5",
                "iron_ingot{colour:\"red\"} / 5", "iron_ingot{name} / 5", "iron_ingot{name:\"x} / 5",
                "iron_ingot{enchants:[mending} / 5", "iron_ingot{name:\"x\" / 5", "iron_ingot} / 5")) {
            assertNull(RuleParser.parse(name, name), name);
        }
    }

    @Test
    void metaFiltersCanBeTurnedOff() throws Exception {
        // With meta filters off, the conditions are still checked but dropped from the rule, which
        // keeps only its material and speed.
        configure("settings: {allow-meta-filters: false}");
        HopperRule rule = RuleParser.parse("diamond_sword{enchants:[mending]} / 10", "");
        assertEquals(Material.DIAMOND_SWORD, rule.getMaterial());
        assertEquals(10, rule.getSpeed());
        assertTrue(rule.getConditions().isEmpty());
    }

    @Test
    void invalidRulesAreLoggedWhenAsked() throws Exception {
        // Invalid rules log nothing by default; once logging is on, the warning carries the raw
        // name passed in.
        assertEquals("", log(() -> RuleParser.parse("nonsense", "Raw Name")));
        configure("performance: {log-invalid-rules: true}");
        assertTrue(log(() -> RuleParser.parse("nonsense", "Raw Name")).contains("Raw Name"));
    }
}
