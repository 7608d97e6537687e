package net.minecraft.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList.NetworkServerEntry;
import net.minecraft.client.server.LanServer;
import net.minecraft.network.chat.Component;

/** Stand-in for the game client; its main draws a LAN row per address 20 times a second for 15 s, printing changes. */
public class Minecraft {
    public final Font font = new Font();
    public final Options options = new Options();

    public static void main(String[] addresses) throws InterruptedException {
        String[] shown = new String[addresses.length];
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (int i = 0; i < addresses.length; i++) {
                String drawn = String.join(" | ", drawLanRow(addresses[i]));
                if (!drawn.equals(shown[i])) {
                    System.out.println(shown[i] = drawn);
                }
            }
        }
    }

    /** Draws one frame of an address's LAN row and returns the texts drawn. */
    public static List<String> drawLanRow(String address) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        new NetworkServerEntry(new Minecraft(), new LanServer("A world", address))
            .extractContent(graphics, 0, 0, false, 0f);
        return graphics.drawn;
    }

    public static class Font {
        public int width(Component text) {
            // Six pixels per character here; the game's font measures each glyph.
            return text.getString().length() * 6;
        }
    }

    public static class Options {
        public boolean useNativeTransport() {
            return false;
        }
    }
}
