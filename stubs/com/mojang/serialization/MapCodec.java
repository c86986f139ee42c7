/* Stand-in for DataFixerUpper 6.0.8's MapCodec: one field of a JSON object. */
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public abstract class MapCodec<A> {
	/** Host side: the field's value read from the object. */
	public abstract A decode(JsonObject json);

	/** Host side: writes the field into the object. */
	public abstract void encode(A value, JsonObject json);

	public final <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
		return RecordCodecBuilder.of(getter, this);
	}
}
