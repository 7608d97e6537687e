package net.minecraft;

/** Stand-in for the game's constants. */
public class SharedConstants {
    public static WorldVersion getCurrentVersion() {
        // Fixed values here; the game reports its running build's version.
        return new WorldVersion("26.1", 775);
    }

    public record WorldVersion(String name, int protocolVersion) {
    }
}
