package dev.torvenor.fmgtomc.map;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.List;

/**
 * Spatial index over the rivers using coarse 32x32 buckets in the (x, z) space. For a query point it returns the
 * nearest river segment and the interpolated half-width there.
 */
public final class RiverIndex {
    private static final int BUCKET_SHIFT = 5; // 32 blocks
    private static final double BANK_MARGIN = 2.0;
    /** Blocks per unit of halfWidthBase, used for the bucket margins and the distance score. */
    private static final double MAX_WIDTH_SCALE = 80.0;

    public record Sample(double dist, double halfWidthBase, double waterMeters) {
    }

    private final List<RiverLine> rivers;

    private final Long2ObjectOpenHashMap<int[]> buckets = new Long2ObjectOpenHashMap<>();

    public RiverIndex(List<RiverLine> rivers, double minX, double minZ, double maxX, double maxZ) {
        this.rivers = rivers;
        Long2ObjectOpenHashMap<IntArrayList> tmp = new Long2ObjectOpenHashMap<>();
        for (int r = 0; r < rivers.size(); r++) {
            RiverLine line = rivers.get(r);
            for (int s = 0; s < line.x.length - 1; s++) {
                // The margin matches the rejection rule in nearest(), twice the half-width in
                // blocks plus 2, so any point that can pass lies in a bucket the segment was added
                // to. For example, a half-width of 0.05 gives 0.05·80·2 + 2 = 10 blocks.
                double margin = Math.max(line.halfWidthBase[s], line.halfWidthBase[s + 1]) * MAX_WIDTH_SCALE * 2
                        + BANK_MARGIN;
                double x0 = Math.min(line.x[s], line.x[s + 1]) - margin;
                double x1 = Math.max(line.x[s], line.x[s + 1]) + margin;
                double z0 = Math.min(line.z[s], line.z[s + 1]) - margin;
                double z1 = Math.max(line.z[s], line.z[s + 1]) + margin;
                // floor followed by an arithmetic shift divides by 32 rounding down, so -1 falls
                // in bucket -1, not bucket 0.
                int bx0 = (int) Math.floor(x0) >> BUCKET_SHIFT;
                int bx1 = (int) Math.floor(x1) >> BUCKET_SHIFT;
                int bz0 = (int) Math.floor(z0) >> BUCKET_SHIFT;
                int bz1 = (int) Math.floor(z1) >> BUCKET_SHIFT;
                // The river index sits in the upper 16 bits and the segment index in the lower 16.
                // Both must stay below 65536 to decode correctly with >>> 16 and & 0xFFFF.
                int packed = (r << 16) | s;
                for (int bz = bz0; bz <= bz1; bz++) {
                    for (int bx = bx0; bx <= bx1; bx++) {
                        tmp.computeIfAbsent(key(bx, bz), k -> new IntArrayList(4)).add(packed);
                    }
                }
            }
        }
        tmp.forEach((k, v) -> buckets.put((long) k, v.toIntArray()));
    }

    private static long key(int bx, int bz) {
        // bz is masked to 32 bits so a negative bz does not sign-extend over the bx half.
        return (((long) bx) << 32) ^ (bz & 0xFFFFFFFFL);
    }

    /**
     * Nearest segment to (x, z), measured as a distance margin against each river's width profile. Score = dist -
     * halfWidth (in blocks) prefers "inside some river's corridor" over "slightly closer to a corridor I'm not actually
     * in".
     */
    public Sample nearest(double x, double z) {
        // Only the query's own bucket is read. The build-time margins make every reachable segment
        // appear in it.
        int[] candidates = buckets.get(key((int) Math.floor(x) >> BUCKET_SHIFT, (int) Math.floor(z) >> BUCKET_SHIFT));
        if (candidates == null) {
            return null;
        }
        double bestScore = Double.MAX_VALUE;
        double bestDist = 0;
        double bestHalf = 0;
        double bestWater = 0;
        for (int packed : candidates) {
            RiverLine line = rivers.get(packed >>> 16);
            int s = packed & 0xFFFF;
            double ax = line.x[s];
            double az = line.z[s];
            double bx = line.x[s + 1];
            double bz = line.z[s + 1];
            double dx = bx - ax;
            double dz = bz - az;
            double len2 = dx * dx + dz * dz;
            // Clamping t to [0, 1] keeps the closest point on the segment. A zero-length segment
            // uses endpoint a.
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (z - az) * dz) / len2));
            double px = ax + t * dx;
            double pz = az + t * dz;
            double dist = Math.sqrt((x - px) * (x - px) + (z - pz) * (z - pz));
            double half = line.halfWidthBase[s] + t * (line.halfWidthBase[s + 1] - line.halfWidthBase[s]);
            // For example, 10 blocks from a river with half 0.1 (8 blocks) scores 2 and wins over
            // 5 blocks from one with half 0.01 (0.8 blocks), which scores 4.2.
            double score = dist - half * MAX_WIDTH_SCALE;
            if (score < bestScore) {
                bestScore = score;
                bestDist = dist;
                bestHalf = half;
                // Water height is interpolated at the same t. It is 0 when the river has no water
                // profile.
                bestWater = line.waterMeters == null ? 0
                        : line.waterMeters[s] + t * (line.waterMeters[s + 1] - line.waterMeters[s]);
            }
        }
        // Reject points farther from the river than twice its half-width in blocks.
        if (bestScore == Double.MAX_VALUE || bestDist > bestHalf * MAX_WIDTH_SCALE * 2) {
            return null;
        }
        return new Sample(bestDist, bestHalf, bestWater);
    }
}
