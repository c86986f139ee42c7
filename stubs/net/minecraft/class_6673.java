/* Stand-in for Minecraft 1.20.1's RandomSeed (class_6673): a fresh seed. */
package net.minecraft;

import java.util.concurrent.ThreadLocalRandom;

public final class class_6673 {
	private class_6673() {
	}

	public static long method_39001() {
		return ThreadLocalRandom.current().nextLong();
	}
}
