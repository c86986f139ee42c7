/* Stand-in for Minecraft 1.20.1's ChunkGenerator (class_2794). */
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Function;

/**
 * Only the abstract methods and the spawn height of 64 are kept; Minecraft's ChunkGenerator also
 * has concrete methods for placing features and structures, which this stub lacks.
 */
public abstract class class_2794 {
	/** Picks the codec registered in CHUNK_GENERATOR under the JSON's "type". */
	public static final Codec<class_2794> field_24746 =
		class_7923.field_41157.method_39673().dispatchStable(class_2794::method_28506, Function.identity());

	protected final class_1966 field_12761;

	public class_2794(class_1966 biomeSource) {
		this.field_12761 = biomeSource;
	}

	protected abstract Codec<? extends class_2794> method_28506();

	public abstract CompletableFuture<class_2791> method_12088(Executor executor, class_6748 blender, class_7138 noiseConfig,
		class_5138 structureAccessor, class_2791 chunk);

	public abstract void method_12110(class_3233 region, class_5138 structures, class_7138 noiseConfig, class_2791 chunk);

	public abstract void method_12108(class_3233 chunkRegion, long seed, class_7138 noiseConfig, class_4543 biomeAccess,
		class_5138 structureAccessor, class_2791 chunk, class_2893.class_2894 carverStep);

	public abstract void method_12107(class_3233 region);

	public abstract int method_12104();

	public abstract int method_16398();

	public abstract int method_33730();

	public abstract int method_16397(int x, int z, class_2902.class_2903 heightmap, class_5539 world, class_7138 noiseConfig);

	public abstract class_4966 method_26261(int x, int z, class_5539 world, class_7138 noiseConfig);

	public int method_12100(class_5539 world) {
		return 64;
	}

	public abstract void method_40450(List<String> text, class_7138 noiseConfig, class_2338 pos);
}
