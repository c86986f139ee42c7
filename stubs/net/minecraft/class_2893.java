/* Stand-in for Minecraft 1.20.1's GenerationStep (class_2893) with its Carver step (class_2894): only passed on. */
package net.minecraft;

public class class_2893 {
	public enum class_2894 {
	}
}
