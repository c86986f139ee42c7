/* Stand-in for DataFixerUpper 6.0.8's PrimitiveCodec: a codec of one JSON primitive. */
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import java.util.function.Function;
import java.util.function.Predicate;

public interface PrimitiveCodec<A> extends Codec<A> {
	/** Host side: a primitive that {@code accepts} lets through, read and written by the given functions. */
	static <A> PrimitiveCodec<A> of(String kind, Predicate<JsonPrimitive> accepts,
			Function<JsonPrimitive, A> read, Function<A, JsonElement> write) {
		return new PrimitiveCodec<>() {
			@Override
			public A decode(JsonElement json) {
				if (json instanceof JsonPrimitive primitive && accepts.test(primitive)) {
					return read.apply(primitive);
				}
				// This throws, unlike DataFixerUpper, which returns an error DataResult.
				throw new JsonParseException("Not a " + kind + ": " + json);
			}

			@Override
			public JsonElement encode(A value) {
				return write.apply(value);
			}
		};
	}
}
