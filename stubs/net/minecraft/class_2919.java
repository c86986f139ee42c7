/* Stand-in for Minecraft 1.20.1's ChunkRandom (class_2919): a random seeded from the world seed and a chunk's block coordinates. */
package net.minecraft;

public class class_2919 extends class_5820 {
	public class_2919(class_5819 baseRandom) {
		super(baseRandom.method_43055());
	}

	public long method_12661(long worldSeed, int blockX, int blockZ) {
		long seed = worldSeed ^ ((long) blockX << 32 | blockZ & 0xFFFFFFFFL);
		method_43052(seed);
		return seed;
	}
}
