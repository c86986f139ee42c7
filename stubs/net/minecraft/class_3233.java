/* Stand-in for Minecraft 1.20.1's ChunkRegion (class_3233): the world around one chunk, for surface building and mob spawning. */
package net.minecraft;

public class class_3233 implements class_5425, class_5539 {
	private final class_3218 world;
	private final class_2791 center;

	public class_3233(class_3218 world, class_2791 center) {
		this.world = world;
		this.center = center;
	}

	public class_1923 method_33561() {
		return center.method_12004();
	}

	/** What the generator's biome source gives at the position's quart coordinates. */
	public class_6880<class_1959> method_23753(class_2338 pos) {
		return world.method_14178().method_12129().field_12761.method_38109(pos.x >> 2, pos.y >> 2, pos.z >> 2, null);
	}

	@Override
	public int method_31607() {
		return center.method_31607();
	}

	@Override
	public int method_31605() {
		return center.method_31605();
	}

	public long method_8412() {
		return world.seed;
	}
}
