// Stand-in for Forge (a host no registry serves): the server is stopping.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStoppingEvent extends Event {
}
