package net.minecraft.client.multiplayer;

import net.minecraft.network.chat.Component;

/** Stand-in for a server-list entry: what a status ping fills in. */
public class ServerData {
    public final String ip;
    public int protocol;
    public Component version;
    private State state;

    public ServerData(String name, String ip, Type type) {
        // Name and type are dropped here.
        this.ip = ip;
    }

    public void setState(State state) {
        this.state = state;
    }

    public State state() {
        return state;
    }

    public enum Type { LAN }

    public enum State { PINGING, INCOMPATIBLE }
}
