package dev.gallerex.stubs;

import java.io.*;
import java.net.*;

/** Stand-in for a LAN world (a game's server): answers status requests with the JSON given (args: port json). */
public final class LanWorld {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    /** Serves on loopback until closed; the pinger stand-in shares its packet framing. */
    public static ServerSocket start(int port, String json) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread.ofPlatform().start(() -> {
            while (!server.isClosed()) {
                // Reads the handshake and status request and ignores their contents, then closes
                // after the JSON; a game server also checks the handshake's next state and answers
                // a ping with a pong.
                try (Socket socket = server.accept()) {
                    InputStream input = socket.getInputStream();
                    read(input);
                    read(input);
                    ByteArrayOutputStream response = new ByteArrayOutputStream();
                    response.write(0x00);
                    write(response, json.getBytes("UTF-8"));
                    write(socket.getOutputStream(), response.toByteArray());
                } catch (IOException ignored) {
                    // The next client is served all the same.
                }
            }
        });
        return server;
    }

    public static byte[] read(InputStream input) throws IOException {
        return input.readNBytes(readVarInt(input));
    }

    public static void write(OutputStream output, byte[] payload) throws IOException {
        writeVarInt(output, payload.length);
        output.write(payload);
    }

    public static void writeVarInt(OutputStream output, int value) throws IOException {
        for (; value >>> 7 != 0; value >>>= 7) {
            output.write(value & 0x7F | 0x80);
        }
        output.write(value);
    }

    public static int readVarInt(InputStream input) throws IOException {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            int next = input.read();
            value |= (next & 0x7F) << shift;
            if (next < 0x80) {
                return value;
            }
        }
    }
}
