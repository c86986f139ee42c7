/* Stand-in for Minecraft 1.20.1's RegistryEntry (class_6880). */
package net.minecraft;

public interface class_6880<T> {
	/** Host side: an entry known by its id, as a biome id in a data pack. */
	record Reference<T>(class_2960 id) implements class_6880<T> {
		@Override
		public String toString() {
			return id.toString();
		}
	}
}
