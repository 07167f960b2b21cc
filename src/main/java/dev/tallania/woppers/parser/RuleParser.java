package dev.tallania.woppers.parser;

import dev.tallania.woppers.WoppersPlugin;
import dev.tallania.woppers.config.ConfigManager;
import dev.tallania.woppers.filter.MetaCondition;
import dev.tallania.woppers.model.HopperRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;

/**
 * Parses a hopper name of the form {@code <filter> / <speed>} into a {@link HopperRule}.
 *
 * <ul>
 *   <li>filter: {@code *} or a material name in any case, optionally followed by
 *       {@code {key:value,...}} meta conditions;</li>
 *   <li>speed: {@code *} for vanilla speed, or a whole number of ticks clamped into the
 *       configured min and max speed.</li>
 * </ul>
 * A name that is not a rule gives {@code null}.
 */
public final class RuleParser {

    /**
     * This is a static utility with no instances.
     */
    private RuleParser() {}

    /**
     * @param name    the hopper name to parse
     * @param rawName the name kept in the rule and named in the log
     * @return the rule, or {@code null} if the name is not a valid rule
     */
    public static HopperRule parse(String name, String rawName) {
        WoppersPlugin plugin = WoppersPlugin.getInstance();
        ConfigManager cfg = plugin.getConfigManager();
        HopperRule rule = parseRule(name, rawName, cfg);
        // Only a failed parse is logged, and only when log-invalid-rules is on. The raw name is
        // what gets logged.
        if (rule == null && cfg.isLogInvalidRules()) {
            plugin.getSLF4JLogger().warn("Invalid hopper rule: '{}'", rawName);
        }
        return rule;
    }

    private static HopperRule parseRule(String name, String rawName, ConfigManager cfg) {
        // The speed follows the last '/', so a '/' inside the filter stays part of it.
        int slash = name.lastIndexOf('/');
        if (slash < 0) return null;
        String filter = name.substring(0, slash).trim();
        String speedText = name.substring(slash + 1).trim();
        // Both sides must be non-empty, so "iron_ingot / " and " / 10" give null.
        if (filter.isEmpty() || speedText.isEmpty()) return null;

        int speed;
        if (speedText.equals("*")) {
            // -1 stands for vanilla speed rather than a tick count.
            speed = -1;
        } else {
            try {
                // With min 4 and max 40, "1" gives 4 and "41" gives 40. A number beyond int range
                // throws, so it gives null instead of the max.
                speed = Math.max(cfg.getMinSpeed(), Math.min(cfg.getMaxSpeed(), Integer.parseInt(speedText)));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        String materialText = filter;
        List<MetaCondition> conditions = new ArrayList<>();
        // The first '{' ends the material, and the filter must close with '}' right before the
        // slash.
        int brace = filter.indexOf('{');
        if (brace >= 0) {
            if (!filter.endsWith("}")) return null;
            materialText = filter.substring(0, brace).trim();
            List<String> parts = splitConditions(filter.substring(brace + 1, filter.length() - 1));
            if (parts == null) return null;
            for (String part : parts) {
                MetaCondition condition = parseCondition(part);
                if (condition == null) return null;
                conditions.add(condition);
            }
        } else if (filter.indexOf('}') >= 0) {
            return null;
        }

        Material material = null;
        // "*" keeps the material null, which means any material.
        if (!materialText.equals("*")) {
            material = Material.matchMaterial(materialText);
            if (material == null) return null;
        }

        // Conditions are still parsed when meta filters are off, so a bad condition rejects the
        // rule either way. The rule just carries none.
        return new HopperRule(material, speed, cfg.isAllowMetaFilters() ? conditions : List.of(), rawName);
    }

    /**
     * Splits the text between the braces at the commas outside brackets and quotes, or gives
     * {@code null} when a bracket, quote or brace is unbalanced.
     */
    private static List<String> splitConditions(String body) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        boolean quoted = false;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            // A quote toggles quoting, so in name:"A, B" the comma and any brackets stay inside
            // one part.
            if (c == '"') {
                quoted = !quoted;
            } else if (quoted) {
                continue;
            } else if (c == '[') {
                depth++;
            } else if (c == ']') {
                // A ']' before its '[' gives null.
                if (--depth < 0) return null;
            } else if (c == '{' || c == '}') {
                // Nested braces are never allowed.
                return null;
            } else if (c == ',' && depth == 0) {
                parts.add(body.substring(start, i));
                start = i + 1;
            }
        }
        if (quoted || depth != 0) return null;
        // The last part is always added. So "{}" or a trailing comma yields an empty part, which
        // then fails for lack of ':'.
        parts.add(body.substring(start));
        return parts;
    }

    /** Parses one {@code key:value}; an unknown key or a missing ':' gives {@code null}. */
    private static MetaCondition parseCondition(String part) {
        // The split is at the first ':', so "enchants:[sharpness:5]" keeps the inner colon in the
        // value.
        int colon = part.indexOf(':');
        if (colon < 0) return null;
        String key = part.substring(0, colon).trim();
        String value = part.substring(colon + 1).trim();
        return switch (key.toLowerCase(Locale.ROOT)) {
            case "enchants" -> new MetaCondition(MetaCondition.Type.ENCHANT, key, unwrap(value, '[', ']'));
            case "custom_model_data" -> new MetaCondition(MetaCondition.Type.MODEL_DATA, key, value);
            case "name" -> new MetaCondition(MetaCondition.Type.NAME, key, unwrap(value, '"', '"'));
            case "lore_contains" -> new MetaCondition(MetaCondition.Type.LORE_CONTAINS, key, unwrap(value, '"', '"'));
            case "exact_meta" -> new MetaCondition(MetaCondition.Type.EXACT_META, key, value);
            default -> null;
        };
    }

    private static String unwrap(String value, char open, char close) {
        // The length check stops a lone '"' from counting as both ends.
        boolean wrapped = value.length() >= 2 && value.charAt(0) == open && value.charAt(value.length() - 1) == close;
        return wrapped ? value.substring(1, value.length() - 1) : value;
    }
}
