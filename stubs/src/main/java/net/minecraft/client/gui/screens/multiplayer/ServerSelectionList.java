package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.server.LanServer;
import net.minecraft.network.chat.Component;

/** Stand-in for the game's server list: only its LAN-world rows. */
public class ServerSelectionList {
    public static class NetworkServerEntry {
        protected final Minecraft minecraft;
        protected final LanServer serverData;

        public NetworkServerEntry(Minecraft minecraft, LanServer serverData) {
            this.minecraft = minecraft;
            this.serverData = serverData;
        }

        /**
         * Zero here; the game gives the row's on-screen position.
         */
        public int getContentX() {
            return 0;
        }

        public int getContentY() {
            return 0;
        }

        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered,
            float partialTick) {
            int x = getContentX() + 35;
            int y = getContentY() + 1;
            graphics.text(minecraft.font, Component.translatable("lanServer.title"), x, y, 0xFFFFFFFF);
            graphics.text(minecraft.font, Component.literal(serverData.getMotd()), x, y + 12, 0xFF808080);
            // When that option is on, the game shows a hidden-address text instead.
            graphics.text(minecraft.font, Component.literal(serverData.getAddress()), x, y + 23, 0xFF808080);
        }
    }
}
