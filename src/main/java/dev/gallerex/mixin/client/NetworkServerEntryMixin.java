/*
 * Once vanilla finishes drawing a LAN-world row, the injected handler fetches or creates the probe
 * for that row's advertised address, advances the shared pinger and then the probe, and draws the
 * probe's label in its color beside the row's title. Probes are kept in a static map, so later
 * frames reuse them.
 */
package dev.gallerex.mixin.client;

import static dev.gallerex.client.VersionProbe.PINGER;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dev.gallerex.client.VersionProbe;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.server.LanServer;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a version label to each LAN-world row in the vanilla server list, and names
 * Forge/NeoForge hosts detected from their status JSON.
 */
@Mixin(ServerSelectionList.NetworkServerEntry.class)
public abstract class NetworkServerEntryMixin {
    /** Remembers one probe for each advertised address. */
    @Unique
    private static final Map<String, VersionProbe> PROBES = new ConcurrentHashMap<>();

    @Shadow @Final protected Minecraft minecraft;
    @Shadow @Final protected LanServer serverData;

    /**
     * At TAIL, so the label is drawn after the vanilla row content.
     */
    @Inject(method = "extractContent", at = @At("TAIL"))
    private void showVersion(
        GuiGraphicsExtractor graphics,
        int mouseX,
        int mouseY,
        boolean hovered,
        float partialTick,
        CallbackInfo ci
    ) {
        // computeIfAbsent builds at most one probe per address, so rows with equal addresses share
        // it.
        VersionProbe probe = PROBES.computeIfAbsent(
            serverData.getAddress(),
            address -> new VersionProbe(minecraft, serverData)
        );
        // Runs once for each drawn LAN row.
        PINGER.tick();
        probe.tick();
        Component label = probe.label();

        // With a title width of 60, x becomes contentX + 103.
        int x = ((ServerSelectionList.NetworkServerEntry) (Object) this).getContentX()
            + 35 + minecraft.font.width(Component.translatable("lanServer.title")) + 8;
        int y = ((ServerSelectionList.NetworkServerEntry) (Object) this).getContentY() + 1;
        graphics.text(minecraft.font, label, x, y, probe.color());
    }
}
