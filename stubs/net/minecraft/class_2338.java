/* Stand-in for Minecraft 1.20.1's BlockPos (class_2338) and its Mutable (class_2339). */
package net.minecraft;

/**
 * Positions compare by identity here; Minecraft's BlockPos compares coordinates.
 */
public class class_2338 {
	int x;
	int y;
	int z;

	public class_2338(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int method_10263() {
		return x;
	}

	public int method_10260() {
		return z;
	}

	public class_2338 method_33096(int y) {
		return new class_2338(x, y, z);
	}

	public static class class_2339 extends class_2338 {
		public class_2339() {
			super(0, 0, 0);
		}

		public class_2339 method_10103(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
			return this;
		}
	}
}
