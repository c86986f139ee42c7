package dev.torvenor.fmgtomc.map;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;

import java.util.Random;

/**
 * Applies bounded river meanders to a centerline.
 *
 * The polyline is re-sampled and each resampled point is offset perpendicular to the local tangent by a two-frequency
 * sinusoid whose wavelength and amplitude scale with the river's width. Wide rivers therefore get broad bends while
 * narrow streams get only a gentle wander. The offset fades out towards both ends so the endpoints stay in place.
 *
 * The result depends only on the input points and the given seed, so the same input always gives the same output.
 */
public final class Meander {
    /** Blocks per unit of halfWidthBase when converting a half-width into a full width in blocks. */
    static final double NOMINAL_WIDTH_SCALE = 36.0;

    // Tuning in units of the river's own width: wavelength and amplitude in widths, each with a lower bound in blocks.
    private static final double WAVELENGTH_WIDTHS = 12.0;
    private static final double AMPLITUDE_WIDTHS = 1.4;
    private static final double MIN_WAVELENGTH = 48.0;
    private static final double MIN_AMPLITUDE = 5.0;
    private static final double SECONDARY_RATIO = 0.41;
    private static final double SECONDARY_AMP = 0.35;

    private Meander() {
    }

    public record Result(double[] x, double[] z, double[] halfWidthBase) {
    }

    public static Result apply(double[] x, double[] z, double[] halfBase, long seed) {
        int n = x.length;
        // With fewer than two points there is no tangent, so the input arrays are returned
        // unchanged.
        if (n < 2) {
            return new Result(x, z, halfBase);
        }
        // cum[i] is the arc length from the first point to point i, so cum[n - 1] is the whole
        // length.
        double[] cum = new double[n];
        for (int i = 1; i < n; i++) {
            cum[i] = cum[i - 1] + Math.hypot(x[i] - x[i - 1], z[i] - z[i - 1]);
        }
        double total = cum[n - 1];
        // The width at the middle point is used only for this length check. For example, halfBase
        // 0.1 gives 7.2 blocks and a wavelength of max(48, 86.4) = 86.4, so the river must be at
        // least 172.8 blocks long.
        double avgWidth = blocksWidth(halfBase[n / 2]);
        double avgLambda = Math.max(MIN_WAVELENGTH, WAVELENGTH_WIDTHS * avgWidth);
        if (total < 2 * avgLambda) {
            return new Result(x, z, halfBase); // too short for two full wavelengths
        }

        Random rng = new Random(seed);
        double phase1 = rng.nextDouble() * Math.PI * 2;
        double phase2 = rng.nextDouble() * Math.PI * 2;

        DoubleArrayList outX = new DoubleArrayList();
        DoubleArrayList outZ = new DoubleArrayList();
        DoubleArrayList outW = new DoubleArrayList();

        int seg = 0;
        double phi = phase1;
        double phi2 = phase2;
        for (double s = 0; s <= total; ) {
            // s only grows, so seg only moves forward. Stopping at n - 2 keeps seg + 1 a valid
            // index.
            while (seg < n - 2 && cum[seg + 1] < s) {
                seg++;
            }
            // Duplicate consecutive points give a zero-length segment. The floor stops the
            // division by zero.
            double segLen = Math.max(1e-9, cum[seg + 1] - cum[seg]);
            double t = (s - cum[seg]) / segLen;
            double px = x[seg] + (x[seg + 1] - x[seg]) * t;
            double pz = z[seg] + (z[seg + 1] - z[seg]) * t;
            double hw = halfBase[seg] + (halfBase[seg + 1] - halfBase[seg]) * t;

            double width = blocksWidth(hw);
            double lambda = Math.max(MIN_WAVELENGTH, WAVELENGTH_WIDTHS * width);
            double amp = Math.max(MIN_AMPLITUDE, AMPLITUDE_WIDTHS * width);
            // Smooth fade over 1.2 wavelengths at each end keeps the endpoints pinned with no kink.
            double edge = 1.2 * lambda;
            // The taper is 0 at s = 0 and at s = total, so both endpoints stay exactly where they
            // were.
            double taper = smooth(Math.min(1.0, s / edge)) * smooth(Math.min(1.0, (total - s) / edge));

            double offset = amp * taper * (Math.sin(phi) + SECONDARY_AMP * Math.sin(phi2));
            // Left-hand unit normal to the local tangent.
            double dx = (x[seg + 1] - x[seg]) / segLen;
            double dz = (z[seg + 1] - z[seg]) / segLen;
            // (-dz, dx) is the left normal, so a positive offset shifts the point to the left of
            // the direction of travel.
            outX.add(px + (-dz) * offset);
            outZ.add(pz + dx * offset);
            outW.add(hw);

            // Each step is a tenth of the wavelength but at least 4 blocks. Advancing the phase by
            // 2π·ds/λ completes one primary cycle per λ of arc length and one secondary cycle per
            // 0.41λ.
            double ds = Math.max(4.0, lambda / 10.0);
            phi += Math.PI * 2 * ds / lambda;
            phi2 += Math.PI * 2 * ds / (SECONDARY_RATIO * lambda);
            if (s >= total) {
                break;
            }
            s = Math.min(total, s + ds);
            if (s == total && outX.size() > 0) {
                // Land exactly on the original last vertex.
                outX.add(x[n - 1]);
                outZ.add(z[n - 1]);
                outW.add(halfBase[n - 1]);
                break;
            }
        }
        // The point count usually differs from the input. Widths are carried along per resampled
        // point.
        return new Result(outX.toDoubleArray(), outZ.toDoubleArray(), outW.toDoubleArray());
    }

    private static double blocksWidth(double halfBase) {
        return 2.0 * halfBase * NOMINAL_WIDTH_SCALE;
    }

    /** Smoothstep ease: 3u² - 2u³, monotone 0→1 with zero derivative at both ends. */
    private static double smooth(double u) {
        return u * u * (3.0 - 2.0 * u);
    }
}
