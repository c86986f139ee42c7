/* Stand-in for Minecraft 1.20.1's Biome (class_1959): only its registry codec, biome id <-> registry entry. */
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

public final class class_1959 {
	public static final Codec<class_6880<class_1959>> field_24677 = new Codec<>() {
		@Override
		public class_6880<class_1959> decode(JsonElement json) {
			return new class_6880.Reference<>(new class_2960(Codec.STRING.decode(json)));
		}

		@Override
		public JsonElement encode(class_6880<class_1959> entry) {
			return new JsonPrimitive(((class_6880.Reference<class_1959>) entry).id().toString());
		}
	};

	private class_1959() {
	}
}
