/* Stand-in for Minecraft 1.20.1's Heightmap (class_2902): per column, one above the highest block of its type. */
package net.minecraft;

import java.util.function.Predicate;

public class class_2902 {
	private final class_2791 chunk;
	private final class_2903 type;
	private final int[] heights = new int[256];

	public class_2902(class_2791 chunk, class_2903 type) {
		this.chunk = chunk;
		this.type = type;
		for (int i = 0; i < heights.length; i++) {
			heights[i] = scan(i & 15, i >> 4, chunk.method_31600() - 1);
		}
	}

	/** One above the highest block of the type at or below {@code fromY}; the bottom Y when there is none. */
	private int scan(int x, int z, int fromY) {
		for (int y = fromY; y >= chunk.method_31607(); y--) {
			if (type.matches.test(chunk.method_8320(new class_2338(x, y, z)))) {
				return y + 1;
			}
		}
		return chunk.method_31607();
	}

	public int method_12603(int x, int z) {
		return heights[z * 16 + x];
	}

	/** Follows a block change at local (x, z); true when the height changed. */
	public boolean method_12597(int x, int y, int z, class_2680 state) {
		int i = z * 16 + x;
		int old = heights[i];
		if (type.matches.test(state)) {
			heights[i] = Math.max(old, y + 1);
		} else if (y == old - 1) {
			heights[i] = scan(x, z, y - 1);
		}
		return heights[i] != old;
	}

	public enum class_2903 {
		field_13194(state -> !state.method_26215()),
		field_13202(state -> !state.method_26215()),
		field_13195(class_2680::method_51366),
		field_13200(class_2680::method_51366);

		final Predicate<class_2680> matches;

		class_2903(Predicate<class_2680> matches) {
			this.matches = matches;
		}
	}
}
