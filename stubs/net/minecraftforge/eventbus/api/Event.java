// Stand-in for Forge (a host no registry serves): something posted on an event bus.
package net.minecraftforge.eventbus.api;

public class Event {
}
