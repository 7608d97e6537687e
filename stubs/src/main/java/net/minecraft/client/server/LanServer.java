package net.minecraft.client.server;

/** Stand-in for a LAN world that the game heard announced. */
public class LanServer {
    private final String motd;
    private final String address;

    public LanServer(String motd, String address) {
        this.motd = motd;
        this.address = address;
    }

    public String getMotd() {
        return motd;
    }

    public String getAddress() {
        return address;
    }
}
