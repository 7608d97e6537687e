package net.minecraft.server.network;

/** Stand-in for the game's network event loops. */
public class EventLoopGroupHolder {
    public static EventLoopGroupHolder remote(boolean nativeTransport) {
        return new EventLoopGroupHolder();
    }
}
