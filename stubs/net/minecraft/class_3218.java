/* Stand-in for Minecraft 1.20.1's ServerWorld (class_3218): a seed and a chunk manager with its generator. */
package net.minecraft;

public class class_3218 {
	private final class_3215 chunkManager;
	final long seed;

	public class_3218(class_2794 generator, long seed) {
		this.chunkManager = new class_3215(generator);
		this.seed = seed;
	}

	public class_3215 method_14178() {
		return chunkManager;
	}
}
