/* Stand-in for Minecraft 1.20.1's Registry (class_2378): entries by Identifier. */
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

public interface class_2378<T> {
	@SuppressWarnings("unchecked")
	static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
		((Simple<V>) registry).entries.put(id, entry);
		return entry;
	}

	/** The entry under {@code id}, or null. */
	T method_10223(class_2960 id);

	/** The id of {@code value}, or null. */
	class_2960 method_10221(T value);

	/** Entries by their id, as strings such as "fmgtomc:fmgtomc". */
	default Codec<T> method_39673() {
		return new Codec<>() {
			@Override
			public T decode(JsonElement json) {
				class_2960 id = new class_2960(Codec.STRING.decode(json));
				T entry = method_10223(id);
				if (entry == null) {
					throw new JsonParseException("Unknown registry key: " + id);
				}
				return entry;
			}

			@Override
			public JsonElement encode(T value) {
				return Codec.STRING.encode(method_10221(value).toString());
			}
		};
	}

	/** Host side: a registry that takes entries. */
	final class Simple<T> implements class_2378<T> {
		private final Map<class_2960, T> entries = new LinkedHashMap<>();

		@Override
		public T method_10223(class_2960 id) {
			return entries.get(id);
		}

		@Override
		public class_2960 method_10221(T value) {
			return entries.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
		}
	}
}
