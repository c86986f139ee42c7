/* Stand-in for Minecraft 1.20.1's MultiNoiseUtil (class_6544) with its MultiNoiseSampler (class_6552): only passed on. */
package net.minecraft;

public class class_6544 {
	public static final class class_6552 {
	}
}
