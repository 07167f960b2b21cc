package dev.tallania.woppers.filter;

/**
 * One {@code key:value} condition from the braces of a hopper name, such as
 * {@code enchants:[mending]} or {@code name:"Excalibur"}.
 */
public final class MetaCondition {

    /** What {@link ItemMatcher} checks for the condition. */
    public enum Type {
        ENCHANT, MODEL_DATA, NAME, LORE_CONTAINS, EXACT_META
    }

    private final Type type;
    private final String key;
    /**
     * The key keeps the case the player wrote, though the parser recognises keys in any case.
     */
    private final String value;

    /**
     * The key is kept as written; the value is stripped of its brackets or quotes.
     */
    public MetaCondition(Type type, String key, String value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public Type getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
