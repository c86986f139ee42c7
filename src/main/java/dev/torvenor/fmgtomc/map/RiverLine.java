package dev.torvenor.fmgtomc.map;

/**
 * One river: a chain of map (x, z) points with a dimension-independent half-width profile ({@link #halfWidthBase}) and
 * an optional water surface profile.
 */
public final class RiverLine {
    public final double[] x;
    public final double[] z;
    /**
     * Dimension-independent half-width at each point (see {@link #computeHalfWidths}).
     */
    public final double[] halfWidthBase;
    public final String name;
    /**
     * Water surface elevation per river point. Null when absent.
     */
    public double[] waterMeters;

    // ---- FMG river width constants ----
    /** Base width term for the first points; later points use the last entry. */
    private static final double[] LENGTH_PROGRESSION = {0.005, 0.005, 0.01, 0.015, 0.025, 0.04, 0.065, 0.105, 0.17};
    /** Per-point increment of the length width term. */
    private static final double LENGTH_STEP = 0.005;
    /** Divisor applied to the flux after the 0.7 power. */
    private static final double FLUX_FACTOR = 500.0;
    /** Cap on the flux-derived width term. */
    private static final double MAX_FLUX_WIDTH = 1.0;

    public RiverLine(double[] x, double[] z, double[] halfWidthBase, String name) {
        this.x = x;
        this.z = z;
        this.halfWidthBase = halfWidthBase;
        // A null name becomes "river", so name is never null.
        this.name = name == null ? "river" : name;
    }

    /**
     * Computes the dimension-independent half-width profile from the river's control data. Per point {@code i} of an
     * {@code n}-point river:
     *
     * <pre>
     *   width = widthFactor * (lengthProgression[i] + flux[i]) + sourceWidth
     *   flux[i] = min(pow(max(discharge * (i / (n-1)), 0), 0.7) / 500, 1)
     *   lengthProgression[i] = 0.005 * i + seed[min(i, 8)]   ; seed = [0.005, 0.005, 0.01, 0.015, 0.025, 0.04, 0.065, 0.105, 0.17]
     * </pre>
     *
     * {@code halfWidthBase = width * 0.5}.
     */
    public static double[] computeHalfWidths(int n, double widthFactor, double sourceWidth, double discharge) {
        // n = 0 yields an empty array.
        double[] half = new double[n];
        for (int i = 0; i < n; i++) {
            // Example: i = 10 gives 0.005·10 + 0.17 = 0.22, and i = 0 gives 0.005.
            double lengthWidth = LENGTH_STEP * i + (i < LENGTH_PROGRESSION.length ? LENGTH_PROGRESSION[i]
                    : LENGTH_PROGRESSION[LENGTH_PROGRESSION.length - 1]);
            // Flux grows linearly along the river up to the full discharge at the last point.
            double flux = n <= 1 ? discharge : discharge * ((double) i / (n - 1));
            // Negative flux is clamped to 0 before the fractional power. Example: a flux of 1000
            // gives 1000^0.7 ≈ 125.9, and /500 gives 0.252. The cap of 1 is reached at a flux of
            // about 7170.
            double fluxWidth = Math.min(Math.pow(Math.max(flux, 0), 0.7) / FLUX_FACTOR, MAX_FLUX_WIDTH);
            double width = widthFactor * (lengthWidth + fluxWidth) + sourceWidth;
            half[i] = width * 0.5;
        }
        return half;
    }

}
