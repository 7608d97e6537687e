package net.minecraft.network.chat;

/** Stand-in for the game's chat text (a translatable text shows its key). */
public class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public static Component translatable(String key) {
        return new Component(key);
    }

    /**
     * Returns itself; the game's copy() builds a new component.
     */
    public Component copy() {
        return this;
    }

    public Component append(Component other) {
        return append(other.text);
    }

    public Component append(String other) {
        return new Component(text + other);
    }

    public String getString() {
        return text;
    }
}
