/* Stand-in for Minecraft 1.20.1's NoiseConfig (class_7138): only passed on. */
package net.minecraft;

public final class class_7138 {
}
