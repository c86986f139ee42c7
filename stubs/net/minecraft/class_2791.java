/* Stand-in for Minecraft 1.20.1's Chunk (class_2791), in the part of a ProtoChunk: 16x16 columns from its bottom Y over its height. */
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_2791 implements class_5539 {
	private final class_1923 pos;
	private final int bottomY;
	private final int height;
	private final class_2680[] states;
	private final Map<class_2902.class_2903, class_2902> heightmaps = new EnumMap<>(class_2902.class_2903.class);

	public class_2791(class_1923 pos, int bottomY, int height) {
		this.pos = pos;
		this.bottomY = bottomY;
		this.height = height;
		this.states = new class_2680[16 * 16 * height];
	}

	@Override
	public int method_31607() {
		return bottomY;
	}

	@Override
	public int method_31605() {
		return height;
	}

	public class_1923 method_12004() {
		return pos;
	}

	/** Index of the block, -1 outside the height. */
	private int index(class_2338 pos) {
		int y = pos.y - bottomY;
		return y < 0 || y >= height ? -1 : (y * 16 + (pos.z & 15)) * 16 + (pos.x & 15);
	}

	public class_2680 method_8320(class_2338 pos) {
		int i = index(pos);
		return i < 0 || states[i] == null ? class_2246.field_10124.method_9564() : states[i];
	}

	/** Sets the block and gives the one it replaced; outside the height nothing is set. */
	public class_2680 method_12010(class_2338 pos, class_2680 state, boolean moved) {
		class_2680 old = method_8320(pos);
		int i = index(pos);
		if (i >= 0) {
			states[i] = state;
		}
		return old;
	}

	/** The heightmap of the type, made from the blocks when first asked for. */
	public class_2902 method_12032(class_2902.class_2903 type) {
		return heightmaps.computeIfAbsent(type, t -> new class_2902(this, t));
	}

	/** Y of the column's highest block of the type. */
	public int method_12005(class_2902.class_2903 type, int x, int z) {
		return method_12032(type).method_12603(x & 15, z & 15) - 1;
	}
}
