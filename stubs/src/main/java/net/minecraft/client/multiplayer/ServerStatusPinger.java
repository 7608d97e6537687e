package net.minecraft.client.multiplayer;

import java.io.*;
import java.net.Socket;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.gallerex.stubs.LanWorld;
import net.minecraft.SharedConstants;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.EventLoopGroupHolder;

/** Stand-in for the game's status pinger: asks a world for its status over a plain socket. */
public class ServerStatusPinger {
    /**
     * Reads the reply and runs onComplete before returning, ignoring onChange and the loop group;
     * the game's pinger handles replies through connections that its tick() drives, and that
     * method does nothing here.
     */
    public void pingServer(ServerData data, Runnable onChange, Runnable onComplete, EventLoopGroupHolder loop)
        throws IOException {
        ServerAddress address = ServerAddress.parseString(data.ip);
        try (Socket socket = new Socket(address.getHost(), address.getPort())) {
            ByteArrayOutputStream handshake = new ByteArrayOutputStream();
            handshake.write(0x00);
            LanWorld.writeVarInt(handshake, SharedConstants.getCurrentVersion().protocolVersion());
            LanWorld.write(handshake, address.getHost().getBytes("UTF-8"));
            handshake.write(address.getPort() >>> 8);
            handshake.write(address.getPort());
            handshake.write(0x01);
            LanWorld.write(socket.getOutputStream(), handshake.toByteArray());
            LanWorld.write(socket.getOutputStream(), new byte[] {0x00});
            InputStream input = socket.getInputStream();
            LanWorld.readVarInt(input);
            input.read();
            JsonObject version = JsonParser.parseString(new String(LanWorld.read(input), "UTF-8"))
                .getAsJsonObject().getAsJsonObject("version");
            data.version = Component.literal(version.get("name").getAsString());
            data.protocol = version.get("protocol").getAsInt();
        }
        onComplete.run();
    }

    public void tick() {
    }
}
