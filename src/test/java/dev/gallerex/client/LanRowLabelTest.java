package dev.gallerex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import dev.gallerex.stubs.LanWorld;
import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** Draws LAN rows, with the mixin applied by the loader stand-in, for stand-in LAN worlds. */
class LanRowLabelTest {
    @Test
    void versionIsGreenOnlyWhenTheProtocolMatches() throws Exception {
        // Taken from SharedConstants so the green case matches exactly; one protocol lower gives
        // red.
        String game = SharedConstants.getCurrentVersion().name();
        int protocol = SharedConstants.getCurrentVersion().protocolVersion();
        assertLabels(Map.of(
            world(game, protocol, ""), "[" + game + "] #FF55FF55",
            world(game, protocol - 1, ""), "[" + game + "] #FFFF5555"));
    }

    @Test
    void loaderIsNamedFromTheStatusJson() throws Exception {
        // All three report 763 against the 775 of SharedConstants, so each is red and only the
        // loader suffix differs.
        assertLabels(Map.of(
            world("1.20.1", 763, ",\"forgeData\":{}"), "[1.20.1 • Forge] #FFFF5555",
            world("1.20.1", 763, ",\"modinfo\":{\"type\":\"neoforge\"}"), "[1.20.1 • NeoForge] #FFFF5555",
            world("1.20.1", 763, ""), "[1.20.1] #FFFF5555"));
    }

    @Test
    void unreachableWorldEndsAsUnknownVersion() throws Exception {
        // Binding and then closing yields a loopback port nothing listens on, so every request
        // fails.
        ServerSocket closed = LanWorld.start(0, "{}");
        closed.close();
        assertLabels(Map.of(address(closed), "[unknown version] #FFAAAAAA"));
    }

    private static String world(String name, int protocol, String more) throws IOException {
        // The more argument lands after the version object; for example, ,"forgeData":{} adds a
        // top-level key.
        return address(LanWorld.start(0,
            "{\"version\":{\"name\":\"" + name + "\",\"protocol\":" + protocol + "}" + more + "}"));
    }

    private static String address(ServerSocket server) {
        return server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    private static void assertLabels(Map<String, String> expected) throws InterruptedException {
        Map<String, String> labels = new HashMap<>();
        // The 20 s limit outlasts the roughly 12 s an unreachable world takes to give up.
        for (long end = System.currentTimeMillis() + 20_000; !labels.equals(expected)
            && System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (String address : expected.keySet()) {
                labels.put(address, Minecraft.drawLanRow(address).getLast());
            }
        }
        assertEquals(expected, labels);
    }
}
