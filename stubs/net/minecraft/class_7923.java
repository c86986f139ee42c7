/* Stand-in for Minecraft 1.20.1's Registries (class_7923): the two registries the mod adds to. */
package net.minecraft;

import com.mojang.serialization.Codec;

public final class class_7923 {
	public static final class_2378<Codec<? extends class_2794>> field_41157 = new class_2378.Simple<>();
	public static final class_2378<Codec<? extends class_1966>> field_41156 = new class_2378.Simple<>();

	private class_7923() {
	}
}
