// Stand-in for Forge (a host no registry serves): a registry of one kind of game object.
package net.minecraftforge.registries;

public interface IForgeRegistry<V> {
}
