package net.minecraft.client.gui;

import java.util.ArrayList;

import net.minecraft.client.Minecraft.Font;
import net.minecraft.network.chat.Component;

/** Stand-in for the game's GUI renderer: records each text drawn, with its colour. */
public class GuiGraphicsExtractor {
    public final ArrayList<String> drawn = new ArrayList<>();

    public void text(Font font, Component text, int x, int y, int color) {
        drawn.add(String.format("%s #%08X", text.getString(), color));
    }
}
