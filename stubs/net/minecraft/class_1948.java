/* Stand-in for Minecraft 1.20.1's SpawnHelper (class_1948): the game's mob spawning is not rebuilt; it logs what it was asked. */
package net.minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class class_1948 {
	private static final Logger LOGGER = LoggerFactory.getLogger("SpawnHelper");

	private class_1948() {
	}

	/**
	 * Only logs; Minecraft spawns the biome's mobs here.
	 */
	public static void method_8661(class_5425 world, class_6880<class_1959> biome, class_1923 chunkPos, class_5819 random) {
		LOGGER.info("Populating chunk {} with the mobs of biome {}", chunkPos, biome);
	}
}
