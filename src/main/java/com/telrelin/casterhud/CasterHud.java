/*
 * Mod entry point: on construction it loads the configuration, registers the network messages on
 * the channel, then logs a startup line.
 */
package com.telrelin.casterhud;

import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod(CasterHud.MOD_ID)
public final class CasterHud {
    public static final String MOD_ID = "doggiecasterhud";
    public static final Logger LOGGER = LogUtils.getLogger();

    public CasterHud() {
        CasterHudConfig.load();
        CasterHudNetwork.register();
        LOGGER.info("DoggieCasterHud loaded");
    }
}
