/*
 * Maps a world point to a cell index. The constructor files each cell under every 64-block bucket
 * its polygon's bounding box touches. query then tests only the polygons filed in the point's
 * bucket, and otherwise falls back to the nearest centroid found by widening square rings of
 * buckets. Bounds, polygons, centroids and the containment test all come from the FMGMap given,
 * which must already hold its polygons and bounds when the index is built.
 */
package dev.torvenor.fmgtomc.map;

import it.unimi.dsi.fastutil.ints.IntArrayList;

/**
 * Uniform spatial hash for point → cell lookup. Bucket size is a power of two
 * so coordinate → bucket is a shift, not a divide.
 */
final class CellIndex {
    private static final int BUCKET_SHIFT = 6; // 64-block buckets
    private final FMGMap map;
    private final int gridW, gridH;
    private final int originBX, originBZ;
    private final int[][] buckets;

    CellIndex(FMGMap map) {
        this.map = map;
        // Bucket coordinates are floor(coord) >> 6, and the arithmetic shift rounds toward
        // negative infinity, so -1 falls in bucket -1 and 63 in bucket 0. The grid counts buckets
        // inclusively from the min bound's bucket to the max bound's; e.g. x from 0 to 24576 gives
        // 385 columns.
        this.originBX = (int) Math.floor(map.minX) >> BUCKET_SHIFT;
        this.originBZ = (int) Math.floor(map.minZ) >> BUCKET_SHIFT;
        this.gridW = ((int) Math.ceil(map.maxX) >> BUCKET_SHIFT) - originBX + 1;
        this.gridH = ((int) Math.ceil(map.maxZ) >> BUCKET_SHIFT) - originBZ + 1;

        IntArrayList[] tmp = new IntArrayList[gridW * gridH];
        // A cell is listed in every bucket its box overlaps, with the range clipped to the grid. A
        // cell with no vertices keeps its inverted extremes, so bx0 exceeds bx1 and it is filed
        // nowhere.
        for (int c = 0; c < map.cellCount; c++) {
            double minX = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
            double[] px = map.polyX[c], pz = map.polyZ[c];
            for (int i = 0; i < px.length; i++) {
                if (px[i] < minX) minX = px[i];
                if (px[i] > maxX) maxX = px[i];
                if (pz[i] < minZ) minZ = pz[i];
                if (pz[i] > maxZ) maxZ = pz[i];
            }
            int bx0 = ((int) Math.floor(minX) >> BUCKET_SHIFT) - originBX;
            int bx1 = ((int) Math.floor(maxX) >> BUCKET_SHIFT) - originBX;
            int bz0 = ((int) Math.floor(minZ) >> BUCKET_SHIFT) - originBZ;
            int bz1 = ((int) Math.floor(maxZ) >> BUCKET_SHIFT) - originBZ;
            for (int bz = Math.max(0, bz0); bz <= Math.min(gridH - 1, bz1); bz++) {
                for (int bx = Math.max(0, bx0); bx <= Math.min(gridW - 1, bx1); bx++) {
                    int idx = bz * gridW + bx;
                    if (tmp[idx] == null) tmp[idx] = new IntArrayList(8);
                    tmp[idx].add(c);
                }
            }
        }
        // Lists become plain int arrays, and empty buckets get a zero-length array so lookups
        // never meet null.
        this.buckets = new int[tmp.length][];
        for (int i = 0; i < tmp.length; i++) {
            buckets[i] = tmp[i] == null ? new int[0] : tmp[i].toIntArray();
        }
    }

    /** Returns the containing cell, or the nearest centroid's cell if outside. */
    int query(double x, double z) {
        // A point off the grid, or on it but inside no filed polygon, goes to nearestCentroid.
        // Candidates are tested in ascending cell order, so where polygons overlap the lowest
        // index wins.
        int bx = ((int) Math.floor(x) >> BUCKET_SHIFT) - originBX;
        int bz = ((int) Math.floor(z) >> BUCKET_SHIFT) - originBZ;
        if (bx < 0 || bz < 0 || bx >= gridW || bz >= gridH) {
            return nearestCentroid(x, z, bx, bz);
        }

        int[] candidates = buckets[bz * gridW + bx];
        for (int c : candidates) {
            if (map.contains(c, x, z)) return c;
        }

        // Point not inside any cell polygon (map edges / gaps) -> nearest centroid.
        return nearestCentroid(x, z, bx, bz);
    }

    /**
     * Scans square rings of buckets outward from (bx, bz), where ring r holds the buckets exactly
     * r steps away in the larger axis and off-grid ones are skipped. It returns the closest
     * centroid from the first ring that holds any cell and searches no further. If no ring within
     * the larger grid dimension holds a cell, the result is -1.
     */
    private int nearestCentroid(double x, double z, int bx, int bz) {
        int best = -1;
        double bestD = Double.MAX_VALUE;
        for (int ring = 0; ring < Math.max(gridW, gridH); ring++) {
            boolean found = false;
            for (int dz = -ring; dz <= ring; dz++) {
                for (int dx = -ring; dx <= ring; dx++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    int qx = bx + dx, qz = bz + dz;
                    if (qx < 0 || qz < 0 || qx >= gridW || qz >= gridH) continue;
                    for (int c : buckets[qz * gridW + qx]) {
                        found = true;
                        double ddx = map.centroidX[c] - x, ddz = map.centroidZ[c] - z;
                        double d = ddx * ddx + ddz * ddz;
                        if (d < bestD) { bestD = d; best = c; }
                    }
                }
            }
            if (found && best >= 0) return best;
        }
        return best;
    }
}
