/*
 * Applies config properties received from the server on the client. They are laid over a copy of
 * the local config's properties, so server keys win and keys only present locally survive, and the
 * merged set is saved. After a successful save the player gets a chat notice and an open config
 * screen reloads its values; a failed save is logged and reported in chat instead.
 */
package com.telrelin.casterhud.client;

import com.telrelin.casterhud.CasterHud;
import com.telrelin.casterhud.CasterHudConfig;

import java.io.IOException;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ClientConfigApplyHandler {
    private ClientConfigApplyHandler() {
    }

    public static void apply(Properties serverProperties) {
        Properties merged = CasterHudConfig.get().toProperties();
        for (String key : serverProperties.stringPropertyNames()) {
            merged.setProperty(key, serverProperties.getProperty(key, ""));
        }

        Minecraft minecraft = Minecraft.m_91087_();
        try {
            CasterHudConfig.save(merged);
            if (minecraft.f_91074_ != null) {
                minecraft.f_91074_.m_5661_(Component.m_237113_("DoggieCasterHud: server config downloaded."), false);
            }
            // The reload runs only after the save succeeded, so the screen reads the merged values
            // rather than the old ones.
            if (minecraft.f_91080_ instanceof CasterHudConfigScreen screen) {
                screen.reloadFromExternalConfig();
            }
        } catch (IOException exception) {
            CasterHud.LOGGER.warn("Failed to apply DoggieCasterHud server config on client", exception);
            if (minecraft.f_91074_ != null) {
                minecraft.f_91074_.m_5661_(Component.m_237113_("DoggieCasterHud: server config download failed: " + exception.getMessage()), false);
            }
        }
    }
}
