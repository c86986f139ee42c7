/* Stand-in for Minecraft 1.20.1's ChunkPos (class_1923). */
package net.minecraft;

public class class_1923 {
	private final int x;
	private final int z;

	public class_1923(int x, int z) {
		this.x = x;
		this.z = z;
	}

	public int method_8326() {
		return x << 4;
	}

	public int method_8328() {
		return z << 4;
	}

	public class_2338 method_8323() {
		return new class_2338(method_8326(), 0, method_8328());
	}

	@Override
	public String toString() {
		return "[" + x + ", " + z + "]";
	}
}
