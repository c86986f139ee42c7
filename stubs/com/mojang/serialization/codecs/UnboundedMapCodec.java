/* Stand-in for DataFixerUpper 6.0.8's UnboundedMapCodec: a JSON object as a map. */
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UnboundedMapCodec<K, V> implements Codec<Map<K, V>> {
	private final Codec<K> keyCodec;
	private final Codec<V> elementCodec;

	public UnboundedMapCodec(Codec<K> keyCodec, Codec<V> elementCodec) {
		this.keyCodec = keyCodec;
		this.elementCodec = elementCodec;
	}

	@Override
	public Map<K, V> decode(JsonElement json) {
		Map<K, V> map = new LinkedHashMap<>();
		// A JSON value that is not an object throws IllegalStateException here, where
		// DataFixerUpper returns an error result instead.
		for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
			map.put(keyCodec.decode(new JsonPrimitive(entry.getKey())), elementCodec.decode(entry.getValue()));
		}
		return map;
	}

	@Override
	public JsonElement encode(Map<K, V> map) {
		JsonObject json = new JsonObject();
		map.forEach((key, value) -> json.add(keyCodec.encode(key).getAsString(), elementCodec.encode(value)));
		return json;
	}
}
