/* Stand-in for Minecraft 1.20.1's StructureAccessor (class_5138): only passed on. */
package net.minecraft;

public class class_5138 {
}
