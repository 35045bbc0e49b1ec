package com.telrelin.casterhud.client;

import com.telrelin.casterhud.CasterHud;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Key mappings are registered on the mod event bus, client only. CasterHudClient consumes the
 * clicks on the client tick.
 */
@Mod.EventBusSubscriber(modid = CasterHud.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CasterHudKeyMappings {
    /**
     * I opens the config screen.
     */
    public static final KeyMapping CONFIG = new KeyMapping("key.doggiecasterhud.config", GLFW.GLFW_KEY_I, "key.categories.doggiecasterhud");

    /**
     * Only static state is held here, so the class is never instantiated.
     */
    private CasterHudKeyMappings() {
    }

    /**
     * Runs once on the mod bus during client setup. CONFIG has no key binding until it is
     * registered here.
     */
    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(CONFIG);
    }
}
