/* Stand-in for Minecraft 1.20.1's ServerChunkManager (class_3215): holds the world's chunk generator. */
package net.minecraft;

public class class_3215 {
	private final class_2794 generator;

	public class_3215(class_2794 generator) {
		this.generator = generator;
	}

	public class_2794 method_12129() {
		return generator;
	}
}
