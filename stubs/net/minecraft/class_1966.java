/* Stand-in for Minecraft 1.20.1's BiomeSource (class_1966). */
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.function.Function;
import java.util.stream.Stream;

public abstract class class_1966 {
	/** Picks the codec registered in BIOME_SOURCE under the JSON's "type". */
	public static final Codec<class_1966> field_24713 =
		class_7923.field_41156.method_39673().dispatchStable(class_1966::method_28442, Function.identity());

	protected abstract Codec<? extends class_1966> method_28442();

	protected abstract Stream<class_6880<class_1959>> method_49494();

	public abstract class_6880<class_1959> method_38109(int x, int y, int z, class_6544.class_6552 noise);
}
