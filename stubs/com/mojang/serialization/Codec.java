/* Stand-in for DataFixerUpper 6.0.8's Codec: decodes gson JsonElements and encodes them back (no DynamicOps, no DataResult). */
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.codecs.PrimitiveCodec;
import com.mojang.serialization.codecs.UnboundedMapCodec;

import java.util.function.Function;

public interface Codec<A> {
	PrimitiveCodec<String> STRING = PrimitiveCodec.of("string", JsonPrimitive::isString, JsonPrimitive::getAsString, JsonPrimitive::new);
	PrimitiveCodec<Integer> INT = PrimitiveCodec.of("number", JsonPrimitive::isNumber, JsonPrimitive::getAsInt, JsonPrimitive::new);
	PrimitiveCodec<Double> DOUBLE = PrimitiveCodec.of("number", JsonPrimitive::isNumber, JsonPrimitive::getAsDouble, JsonPrimitive::new);

	/** Host side: the value the JSON holds, or a JsonParseException that says what is wrong. */
	A decode(JsonElement json);

	/** Host side: the value as JSON. */
	JsonElement encode(A value);

	default MapCodec<A> fieldOf(String name) {
		Codec<A> codec = this;
		return new MapCodec<>() {
			@Override
			public A decode(JsonObject json) {
				if (!json.has(name)) {
					throw new JsonParseException("No key " + name + " in " + json);
				}
				return codec.decode(json.get(name));
			}

			@Override
			public void encode(A value, JsonObject json) {
				json.add(name, codec.encode(value));
			}
		};
	}

	/** The default when the field is absent; a default value is left out on encoding. */
	default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
		MapCodec<A> field = fieldOf(name);
		return new MapCodec<>() {
			@Override
			public A decode(JsonObject json) {
				return json.has(name) ? field.decode(json) : defaultValue;
			}

			@Override
			public void encode(A value, JsonObject json) {
				if (!value.equals(defaultValue)) {
					field.encode(value, json);
				}
			}
		};
	}

	/** An object whose "type" field, read with this codec, picks the codec of the rest. */
	@SuppressWarnings("unchecked")
	default <E> Codec<E> dispatchStable(Function<? super E, ? extends A> type, Function<? super A, ? extends Codec<? extends E>> codec) {
		MapCodec<A> typeField = fieldOf("type");
		return new Codec<>() {
			@Override
			public E decode(JsonElement json) {
				return codec.apply(typeField.decode(json.getAsJsonObject())).decode(json);
			}

			@Override
			public JsonElement encode(E value) {
				A key = type.apply(value);
				JsonObject json = ((Codec<E>) codec.apply(key)).encode(value).getAsJsonObject();
				typeField.encode(key, json);
				return json;
			}
		};
	}

	static <K, V> UnboundedMapCodec<K, V> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
		return new UnboundedMapCodec<>(keyCodec, elementCodec);
	}
}
