/* Stand-in for Minecraft 1.20.1's BiomeAccess (class_4543): only passed on. */
package net.minecraft;

public class class_4543 {
}
