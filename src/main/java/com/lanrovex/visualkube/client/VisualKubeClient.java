/*
 * Client-side key binding that opens the rule editor. The outer class listens on the mod bus and
 * registers the mapping during RegisterKeyMappingsEvent. The nested class listens on the Forge
 * bus, where key input events are posted, and shows a new RuleEditorScreen when the mapping fires.
 */
package com.lanrovex.visualkube.client;

import com.lanrovex.visualkube.VisualKube;
import com.lanrovex.visualkube.client.screen.RuleEditorScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = VisualKube.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class VisualKubeClient {
    /**
     * The key and category names are translation keys, and GLFW_KEY_K is only the default key.
     */
    public static final KeyMapping OPEN_EDITOR = new KeyMapping(
            "key.visualkube.open_editor",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            "key.categories.visualkube"
    );

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_EDITOR);
    }

    /**
     * A separate nested subscriber is needed because input events arrive on the Forge bus, while
     * the outer class is bound to the mod bus.
     */
    @Mod.EventBusSubscriber(modid = VisualKube.MOD_ID, value = Dist.CLIENT)
    public static class ForgeBusEvents {
        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            Minecraft minecraft = Minecraft.m_91087_();
            while (OPEN_EDITOR.m_90859_()) {
                minecraft.m_91152_(new RuleEditorScreen());
            }
        }
    }
}
