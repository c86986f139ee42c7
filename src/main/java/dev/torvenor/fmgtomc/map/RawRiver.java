package dev.torvenor.fmgtomc.map;

/**
 * A river as plain data: its chain of (x, z) points, the half-width profile per point and its name.
 */
public record RawRiver(double[] x, double[] z, double[] halfWidthBase, String name) {
}
