/*
 * Works out, for one LAN world's server-list row, whether the world runs the game's protocol and
 * which mod loader it reports. A status ping through the shared PINGER fills a fresh ServerData
 * and sets the result. Meanwhile a virtual thread makes its own raw status request and looks for
 * Forge or NeoForge markers in the JSON. The caller must call tick() regularly, since only it
 * retries silent pings and gives up after the third; label() and color() just read the volatile
 * fields these threads write.
 */
package dev.gallerex.client;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.server.LanServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.EventLoopGroupHolder;

/** State machine for one version/loader probe. */
public final class VersionProbe {
    /** Single pinger shared by all LAN rows. */
    public static final ServerStatusPinger PINGER = new ServerStatusPinger();

    private final Minecraft minecraft;
    private final String motd;
    private final String address;
    private volatile ServerData pingData;
    private volatile Component reportedVersion;
    private volatile String loaderName;
    private volatile VersionResult result = VersionResult.CHECKING;
    private volatile long attemptStartedAt;
    /**
     * Counts pings started, including the constructor's; both tick() and the ping's failure
     * handler compare it with 3.
     */
    private int attempts;

    public VersionProbe(Minecraft minecraft, LanServer lanServer) {
        this.minecraft = minecraft;
        this.motd = lanServer.getMotd();
        this.address = lanServer.getAddress();
        // Loader detection blocks on a socket, so it runs on its own virtual thread alongside the
        // ping rather than delaying it.
        startAttempt();
        Thread.ofVirtual()
            .name("LAN loader detector " + address)
            .start(this::detectLoader);
    }

    private void startAttempt() {
        attempts++;
        attemptStartedAt = System.currentTimeMillis();
        final ServerData attemptData = new ServerData(motd, address, ServerData.Type.LAN);
        attemptData.setState(ServerData.State.PINGING);
        pingData = attemptData;
        CompletableFuture.runAsync(() -> {
            try {
                PINGER.pingServer(
                    attemptData,
                    () -> {},
                    () -> {
                        // For example, a world reporting 775 to a game on 775 is COMPATIBLE, and
                        // one reporting 774 is INCOMPATIBLE.
                        boolean compatible = attemptData.protocol
                            == SharedConstants.getCurrentVersion().protocolVersion();
                        // Written before result, so a reader that sees the final result also sees
                        // the version.
                        reportedVersion = attemptData.version.copy();
                        result = compatible ? VersionResult.COMPATIBLE : VersionResult.INCOMPATIBLE;
                    },
                    EventLoopGroupHolder.remote(minecraft.options.useNativeTransport())
                );
            } catch (Exception exception) {
                // Failures of the first two attempts leave CHECKING, so tick() starts another
                // attempt once the 4-second window passes.
                if (attempts >= 3) {
                    result = VersionResult.UNREACHABLE;
                }
            }
        });
    }

    public void tick() {
        ServerData currentData = pingData;
        // Catches a pinger that marks the data INCOMPATIBLE without reaching the completion
        // callback, and takes the version from that data.
        if (result == VersionResult.CHECKING
            && currentData.state() == ServerData.State.INCOMPATIBLE) {
            reportedVersion = currentData.version.copy();
            result = VersionResult.INCOMPATIBLE;
        }
        // Attempts start at about 0 s, 4 s and 8 s; if none answers, result becomes UNREACHABLE a
        // little after 12 s, depending on how often tick() runs.
        if (result == VersionResult.CHECKING
            && System.currentTimeMillis() - attemptStartedAt > 4000L) {
            if (attempts < 3) {
                startAttempt();
            } else {
                result = VersionResult.UNREACHABLE;
            }
        }
    }

    /**
     * A known version outranks the result: "[1.20.1]" gains " • Forge" only once detectLoader has
     * named the loader, which may be frames later.
     */
    public Component label() {
        Component version = reportedVersion;
        if (version != null) {
            String loader = loaderName;
            return Component.literal("[")
                .append(version)
                .append(loader == null ? "]" : " • " + loader + "]");
        }
        if (result == VersionResult.UNREACHABLE) {
            return Component.literal("[unknown version]");
        }
        return Component.literal("[checking...]");
    }

    public int color() {
        return switch (result) {
            case COMPATIBLE -> 0xFF55FF55;
            case INCOMPATIBLE -> 0xFFFF5555;
            case CHECKING, UNREACHABLE -> 0xFFAAAAAA;
        };
    }

    private void detectLoader() {
        // Makes at most two requests and stops as soon as a loader is named; JSON with neither key
        // uses both requests and leaves loaderName null.
        for (int attempt = 0; attempt < 2 && loaderName == null; attempt++) {
            try {
                String json = requestRawStatus(address);
                if (json.contains("\"forgeData\"")
                    || json.contains("\"modinfo\"")) {
                    // Any "neoforge" in the lowercased JSON picks NeoForge, as in
                    // {"modinfo":{"type":"neoforge"}}; otherwise either key means Forge.
                    loaderName = json.toLowerCase(Locale.ROOT).contains("neoforge")
                        ? "NeoForge" : "Forge";
                    return;
                }
            } catch (IOException ignored) {
                // A failed request is retried by the loop; the label then shows no loader.
            }
        }
    }

    /** Performs a bounded synchronous Minecraft status handshake on a virtual-thread worker. */
    private static String requestRawStatus(String addressText) throws IOException {
        final ServerAddress address = ServerAddress.parseString(addressText);
        try (Socket socket = new Socket()) {
            // A 3 s connect timeout and a 4 s read timeout turn a silent world into an IOException
            // instead of a hang.
            socket.connect(new InetSocketAddress(address.getHost(), address.getPort()), 3000);
            socket.setSoTimeout(4000);
            OutputStream output = socket.getOutputStream();
            ByteArrayOutputStream handshake = new ByteArrayOutputStream();
            // Handshake packet: id 0, protocol, host, port, then next state 1 to ask for status.
            writeVarInt(handshake, 0x00);
            writeVarInt(handshake, SharedConstants.getCurrentVersion().protocolVersion());
            writeString(handshake, address.getHost());
            // The port goes out as two big-endian bytes, so 25565 becomes 0x63 0xDD.
            handshake.write((address.getPort() >>> 8) & 0xFF);
            handshake.write(address.getPort() & 0xFF);
            writeVarInt(handshake, 0x01);
            writePacket(output, handshake.toByteArray());
            writePacket(output, new byte[] {0x00});
            output.flush();

            InputStream input = socket.getInputStream();
            int packetLength = readVarInt(input);
            // The reply is framed as length, packet id 0, then a length-prefixed UTF-8 string; any
            // other id is rejected.
            if (packetLength <= 0 || readVarInt(input) != 0x00) {
                throw new IOException("Invalid status response");
            }
            int jsonLength = readVarInt(input);
            if (jsonLength < 0 || jsonLength > 1_048_576) {
                throw new IOException("Invalid status JSON length");
            }
            byte[] json = input.readNBytes(jsonLength);
            if (json.length != jsonLength) {
                throw new EOFException("Incomplete status JSON");
            }
            return new String(json, StandardCharsets.UTF_8);
        }
    }

    private static void writePacket(OutputStream output, byte[] payload)
        throws IOException {
        writeVarInt(output, payload.length);
        output.write(payload);
    }

    private static void writeString(OutputStream output, String value)
        throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(output, bytes.length);
        output.write(bytes);
    }

    /**
     * Seven bits per byte, lowest first, with the high bit set while more follow, so 775 gives
     * 0x87 0x06; the unsigned shift ends negative values after five bytes.
     */
    private static void writeVarInt(OutputStream output, int value) throws IOException {
        do {
            int next = value & 0x7F;
            value >>>= 7;
            if (value != 0) {
                next |= 0x80;
            }
            output.write(next);
        } while (value != 0);
    }

    private static int readVarInt(InputStream input) throws IOException {
        int result = 0;
        // Accepts at most five bytes (shifts 0 to 28); a sixth would overflow an int, so it throws
        // instead.
        for (int position = 0; position < 35; position += 7) {
            int next = input.read();
            if (next < 0) {
                throw new EOFException();
            }
            result |= (next & 0x7F) << position;
            if ((next & 0x80) == 0) {
                return result;
            }
        }
        throw new IOException("VarInt is too large");
    }

    /**
     * CHECKING lasts until a ping answers, the data is marked incompatible, or three attempts run
     * out.
     */
    private enum VersionResult {
        CHECKING,
        COMPATIBLE,
        INCOMPATIBLE,
        UNREACHABLE
    }
}
