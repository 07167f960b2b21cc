/*
 * Immutable holder for one parsed hopper-name rule: an optional material, a transfer speed, a list
 * of metadata conditions and the raw name. A null material and a speed of -1 act as sentinels.
 * They are tested through isWildcardMaterial and isVanillaSpeed and shown as "*" by toString.
 */
package dev.tallania.woppers.model;

import dev.tallania.woppers.filter.MetaCondition;

import java.util.Collections;
import java.util.List;

import org.bukkit.Material;

/**
 * Represents a parsed hopper naming convention rule.
 *
 * - material  : null means wildcard (any)
 * - speed     : -1 means vanilla speed
 * - conditions: zero or more metadata conditions
 */
public final class HopperRule {

    private final Material material;          // null = any material
    private final int speed;                  // -1 = vanilla speed
    private final List<MetaCondition> conditions;
    private final String rawName;

    public HopperRule(Material material, int speed,
                      List<MetaCondition> conditions, String rawName) {
        this.material = material;
        this.speed = speed;
        // The list is wrapped, not copied. Callers cannot change it through getConditions, but
        // later changes to the list passed in still show through, and a null list throws
        // NullPointerException.
        this.conditions = Collections.unmodifiableList(conditions);
        this.rawName = rawName;
    }

    public boolean isWildcardMaterial() {
        return material == null;
    }

    public boolean isVanillaSpeed() {
        return speed == -1;
    }

    public Material getMaterial() {
        return material;
    }

    public int getSpeed() {
        return speed;
    }

    public List<MetaCondition> getConditions() {
        return conditions;
    }

    public String getRawName() {
        return rawName;
    }

    @Override
    public String toString() {
        // rawName is left out of this text.
        return "HopperRule{material=" + (material == null ? "*" : material.name())
                + ", speed=" + (speed == -1 ? "*" : speed)
                + ", conditions=" + conditions + '}';
    }
}
