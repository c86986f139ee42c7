package dev.torvenor.fmgtomc.map;

import java.util.List;

/**
 * Parsed Azgaar map: the cell network as parallel primitive arrays, plus
 * derived data (spatial index, river index, procedural heightfield).
 *
 * All coordinates & rivers are already converted to world block space.
 * Cell-indexed arrays (all length {@link #cellCount}):
 *  - heightMeters: cell height, for elevation scaling
 *  - biome: biome index of the cell
 *  - waterType: LAND/OCEAN/LAKE
 *  - neighbors: neighbor cell indices
 *  - polyX/polyZ: cell polygon vertices, for point-in-cell tests
 */
public final class FMGMap {
    public final int cellCount;
    public final double[] centroidX;
    public final double[] centroidZ;
    public final double[] heightMeters;
    public final int[] biome;
    public final byte[] waterType;     // 0=land, 1=ocean, 2=lake
    public final int[][] neighbors;

    final double[][] polyX;            // polygon vertices
    final double[][] polyZ;

    public final double minX, minZ, maxX, maxZ; // world-block bounds

    public final List<RawRiver> rivers;
    private final CellIndex index;

    private final RiverIndex riverIndex;
    private final List<RiverLine> riverLines; // same instances as in the Heightfield
    /**
     * Null until buildHeightfield runs. The field is volatile, so a reference written by one
     * thread is seen by readers on others.
     */
    private volatile Heightfield heightfield;

    // Water type constants
    public static final byte LAND = 0, OCEAN = 1, LAKE = 2;

    FMGMap(int cellCount, double[] cx, double[] cz, double[] heightMeters, int[] biome,
             byte[] waterType, int[][] neighbors, double[][] polyX, double[][] polyZ,
             double minX, double minZ, double maxX, double maxZ, List<RawRiver> rivers) {
        this.cellCount = cellCount;
        this.centroidX = cx;
        this.centroidZ = cz;
        this.heightMeters = heightMeters;
        this.biome = biome;
        this.waterType = waterType;
        this.neighbors = neighbors;
        this.polyX = polyX;
        this.polyZ = polyZ;
        this.minX = minX;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxZ = maxZ;
        this.rivers = rivers;
        // Built after every other field is set, because the index reads the polygons, cell count
        // and bounds through this map.
        this.index = new CellIndex(this);
        // This same list is handed to RiverIndex. Profiles written later into each RiverLine go
        // into these shared objects.
        this.riverLines = rivers.stream().map(r ->
                new RiverLine(r.x(), r.z(), r.halfWidthBase(), r.name())).toList();
        this.riverIndex = new RiverIndex(riverLines, minX, minZ, maxX, maxZ);
    }

    /** Nearest river sample at (x,z). */
    public RiverIndex.Sample riverAt(double x, double z) {
        return riverIndex.nearest(x, z);
    }

    /** Builds the procedural heightfield + per-river water profiles. */
    void buildHeightfield(long seed) {
        // Order matters. Profiles sample the heightfield, so it must exist first, and
        // fitRiverValleys runs only after every line has its waterMeters.
        this.heightfield = new Heightfield(this, seed, true);
        buildRiverProfiles();
        heightfield.fitRiverValleys(riverLines);
    }

    /** Per-river water level: running minimum of the terrain along the river, clamped at 0. */
    private void buildRiverProfiles() {
        for (RiverLine line : riverLines) {
            int m = line.x.length;
            double[] water = new double[m];
            double running = Double.MAX_VALUE;
            for (int i = 0; i < m; i++) {
                double terrain = heightfield.sampleMeters(line.x[i], line.z[i]);
                if (i > 0) {
                    double mx = (line.x[i] + line.x[i - 1]) / 2;
                    double mz = (line.z[i] + line.z[i - 1]) / 2;
                    // The midpoint between samples is checked too, so a dip between two points
                    // also lowers the level.
                    terrain = Math.min(terrain, heightfield.sampleMeters(mx, mz));
                }
                running = Math.min(running, terrain);
                // For example, terrain 12, 8, 10 gives water 12, 8, 8, and terrain -3 gives 0.
                water[i] = Math.max(0, running);
            }
            line.waterMeters = water;
        }
    }

    public Heightfield heightfield() { return heightfield; }

    public boolean inBounds(double x, double z) {
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }

    /**
     * Containing cell index, -1 outside the map bounds, nearest-centroid cell where no polygon
     * contains the point. Accelerated by hint (-1 = none).
     */
    public int cellAt(double x, double z, int lastGuess) {
        // Out-of-bounds points return -1 before the hint is tried, even when the hint is a valid
        // cell.
        if (!inBounds(x, z)) return -1;
        if (lastGuess >= 0 && contains(lastGuess, x, z)) return lastGuess;
        return index.query(x, z);
    }

    boolean contains(int cell, double x, double z) {
        double[] px = polyX[cell];
        double[] pz = polyZ[cell];
        boolean inside = false;
        // Even-odd ray cast: each edge crossed to the right of x flips the result. The first test
        // implies pz[i] != pz[j], so the division never divides by zero.
        for (int i = 0, j = px.length - 1; i < px.length; j = i++) {
            if (((pz[i] > z) != (pz[j] > z))
                    && (x < (px[j] - px[i]) * (z - pz[i]) / (pz[j] - pz[i]) + px[i])) {
                inside = !inside;
            }
        }
        return inside;
    }
}
