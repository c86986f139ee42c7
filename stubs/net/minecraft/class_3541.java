/* Stand-in for Minecraft 1.20.1's SimplexNoiseSampler (class_3541): 2D simplex noise, its permutation shuffled by the given Random. */
package net.minecraft;

public class class_3541 {
	private static final double SKEW = 0.5 * (Math.sqrt(3.0) - 1.0);
	private static final double UNSKEW = (3.0 - Math.sqrt(3.0)) / 6.0;
	private static final int[][] GRADIENTS = {{1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}};

	private final int[] permutation = new int[512];

	/**
	 * Draws no origin offsets before shuffling, unlike the game's sampler, so the same Random
	 * gives different noise.
	 */
	public class_3541(class_5819 random) {
		int[] p = new int[256];
		for (int i = 0; i < 256; i++) {
			p[i] = i;
		}
		for (int i = 255; i > 0; i--) {
			int j = random.method_43048(i + 1);
			int t = p[i];
			p[i] = p[j];
			p[j] = t;
		}
		for (int i = 0; i < 512; i++) {
			permutation[i] = p[i & 255];
		}
	}

	/** Noise at (x, y), about -1..1. */
	public double method_15433(double x, double y) {
		double s = (x + y) * SKEW;
		int i = (int) Math.floor(x + s);
		int j = (int) Math.floor(y + s);
		double t = (i + j) * UNSKEW;
		double x0 = x - (i - t);
		double y0 = y - (j - t);
		int i1 = x0 > y0 ? 1 : 0;
		int j1 = 1 - i1;
		int ii = i & 255;
		int jj = j & 255;
		return 70.0 * (corner(permutation[ii + permutation[jj]], x0, y0)
			+ corner(permutation[ii + i1 + permutation[jj + j1]], x0 - i1 + UNSKEW, y0 - j1 + UNSKEW)
			+ corner(permutation[ii + 1 + permutation[jj + 1]], x0 - 1 + 2 * UNSKEW, y0 - 1 + 2 * UNSKEW));
	}

	private static double corner(int hash, double x, double y) {
		double t = 0.5 - x * x - y * y;
		if (t < 0) {
			return 0;
		}
		int[] g = GRADIENTS[hash & 7];
		t *= t;
		return t * t * (g[0] * x + g[1] * y);
	}
}
