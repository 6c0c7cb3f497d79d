/*
 * Mod entry point that loads the rule set through RuleManager before registering the
 * VisualKubeEvents handlers on the Forge event bus, so rules exist before any handler reads them.
 */
package com.lanrovex.visualkube;

import com.lanrovex.visualkube.rules.RuleManager;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod(VisualKube.MOD_ID)
public class VisualKube {
    public static final String MOD_ID = "visualkube";
    public static final Logger LOGGER = LogUtils.getLogger();

    public VisualKube() {
        RuleManager.load();
        MinecraftForge.EVENT_BUS.register(new VisualKubeEvents());
    }
}
