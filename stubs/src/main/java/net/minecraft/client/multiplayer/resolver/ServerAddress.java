package net.minecraft.client.multiplayer.resolver;

/** Stand-in for the game's server address, read from "host:port". */
public class ServerAddress {
    private final String text;

    private ServerAddress(String text) {
        this.text = text;
    }

    public static ServerAddress parseString(String text) {
        return new ServerAddress(text);
    }

    public String getHost() {
        return text.substring(0, text.lastIndexOf(':'));
    }

    /**
     * No default port here; the game uses 25565 when none is given.
     */
    public int getPort() {
        return Integer.parseInt(text.substring(text.lastIndexOf(':') + 1));
    }
}
