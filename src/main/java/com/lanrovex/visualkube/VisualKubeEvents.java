/*
 * Reacts to player logins by running the PLAYER_LOGIN rules: for each rule whose action is
 * SEND_MESSAGE, the rule's value is wrapped as a literal Component and passed to the logged-in
 * entity's m_213846_.
 */
package com.lanrovex.visualkube;

import com.lanrovex.visualkube.rules.RuleAction;
import com.lanrovex.visualkube.rules.RuleEvent;
import com.lanrovex.visualkube.rules.RuleManager;

import net.minecraft.network.chat.Component;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class VisualKubeEvents {
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        RuleManager.rulesFor(RuleEvent.PLAYER_LOGIN).forEach(rule -> {
            // Rules with any other action are skipped by this handler.
            if (rule.action() == RuleAction.SEND_MESSAGE) {
                event.getEntity().m_213846_(Component.m_237113_(rule.value()));
            }
        });
    }
}
