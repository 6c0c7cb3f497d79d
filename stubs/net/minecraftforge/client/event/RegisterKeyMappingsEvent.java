// Stand-in for Forge's RegisterKeyMappingsEvent, posted on the MOD bus at start.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping mapping) {
        // The stand-in has no controls screen to list the mapping in: a KeyMapping takes key presses once made
    }
}
