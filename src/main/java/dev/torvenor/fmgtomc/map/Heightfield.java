package dev.torvenor.fmgtomc.map;

import dev.torvenor.fmgtomc.FMGtoMC;

import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;

/**
 * A smooth elevation raster built from the irregular Voronoi heights, then
 * optionally carved by a hardness-weighted stream-power <em>landscape evolution
 * model</em> (LEM) so valleys end up where water flows rather than along
 * Voronoi cell borders.
 *
 * <p>Pipeline: rasterize (heights in metres) → enforce oceans → stamp lakes →
 * LEM erosion → coastal cliffs. Units are metres. Sampling bilinearly
 * interpolates the field; nodes at {@code <= 0} m are water.</p>
 *
 * <h3>LEM</h3>
 * Each iteration: (periodically) route D8 flow on a depression-filled copy of
 * the surface and accumulate drainage area A, then erode each node implicitly
 * with {@code h = (h + K*A^m*dt/dx * h_receiver) / (1 + K*A^m*dt/dx)}, route the
 * eroded sediment downstream with capacity-limited deposition, and finally relax
 * and diffuse the surface. Erodibility K is derived from a value-noise rock
 * field combined with elevation strata.
 */
public final class Heightfield {

    /** Soft cap on raster nodes so LEM stays responsive on huge maps. */
    private static final int NODE_BUDGET = 4_000_000;
    /** Smoothing kernel radius in cell-spacings (used only for the initial field). */
    private static final double KERNEL_RADIUS_SPACING = 1.2;

    // --- LEM parameters (metre units, dt = 1000 yr) ---
    /** Stream-power erodibility. Higher → more incision. */
    private static final double K_ERODE = 2.5e-5;
    /** Drainage-area exponent in E = K·A^m·S. */
    private static final double M_AREA = 0.5;
    /** Implicit LEM step (years). */
    private static final double DT = 1000.0;
    /** Diffusive (talus) relaxation strength. */
    private static final double DIFFUSION = 0.06;
    /** LEM iterations (each = erosion, sediment routing, then relaxation/diffusion). */
    private static final int ITERATIONS = 48;
    /** Re-route flow every N iterations. */
    private static final int ROUTING_EVERY = 6;
    /** Discharge-equivalent bonus per node from rasterized rivers. */
    private static final double RIVER_BONUS = 0.5;
    /** Box-blur radius (nodes) for the low-pass relief signal. */
    private static final int LP_RADIUS = 4;
    /** Fraction of the smoothed-relief signal re-injected to keep relief alive. */
    private static final double RELAX_LP = 0.10;

    // --- Geology / erodibility ---
    private static final double STRATA_WAVELENGTH_M = 55.0;
    /**
     * The two weights sum to 1, so hard01 stays within 0..1.
     */
    private static final double ROCK_WEIGHT = 0.65;
    private static final double STRATA_WEIGHT = 0.35;

    // --- Fluvial landform coefficients ---
    /** Transport capacity T = K_CAPACITY·A^m·S·dt/dx per iteration. */
    private static final double K_CAPACITY = 6e-5;
    /** Fraction of supply above capacity deposited. */
    private static final double SETTLE = 0.5;
    /** Per-node deposition cap (m) for stability. */
    private static final double DEP_MAX = 2.0;
    /** Fraction of sediment deposited at a node draining into sea or lake (rest is passed on). */
    private static final double DELTA_SETTLE = 0.8;

    /** Grid spacing in blocks (resolution decimation for huge maps). */
    private final int step;
    private final int nx;
    private final int nz;
    private final double minX;
    private final double minZ;
    /** Final elevation in metres at the (nx, nz) grid nodes. */
    private final float[] field;
    private final float maxLandMeters;

    Heightfield(FMGMap map, long seed, boolean erosion) {
        long t0 = System.nanoTime();
        this.minX = map.minX;
        this.minZ = map.minZ;

        double wBlocks = map.maxX - map.minX;
        double hBlocks = map.maxZ - map.minZ;
        int s = 4;
        while (((long) (wBlocks / s) + 1) * ((long) (hBlocks / s) + 1) > NODE_BUDGET) s *= 2;
        this.step = s;
        this.nx = (int) (wBlocks / s) + 1;
        this.nz = (int) (hBlocks / s) + 1;
        this.field = new float[nx * nz];
        int[] nearestCell = new int[nx * nz];

        rasterize(map, nearestCell);
        // Oceans go first, then lakes, then erosion, so the LEM sees every water node at or below
        // 0 m and treats it as an outlet. Cliffs come last so erosion cannot soften them.
        enforceOceanWater(map, nearestCell);
        stampLakes(map);                                        // lakes become permanent pools before erosion
        if (erosion) lem(map, seed);
        coastalCliffs();                                       // vertical coastal cliff faces (steep shore)

        float max = 0f;
        for (float v : field) if (v > max) max = v;
        // The floor keeps the peak positive even when every node is water.
        this.maxLandMeters = Math.max(0.001f, max);
        FMGtoMC.LOGGER.info("[FMG-to-MC] Heightfield {}x{} @ {} blocks/node ({} nodes), peak {} m, built in {} ms (LEM erosion={})",
                nx, nz, step, nx * nz, (int) maxLandMeters, (System.nanoTime() - t0) / 1_000_000, erosion);
    }

    /** Node spacing in blocks. */
    public int step() { return step; }

    public double maxLandMeters() { return maxLandMeters; }

    // --- initial raster -----------------------------------------------------

    private void rasterize(FMGMap map, int[] nearestCell) {
        // Mean cell spacing: a 10,000 × 10,000-block map with 10,000 cells gives 100 blocks, a
        // 120-block kernel radius, 120-block buckets and rb = 2.
        double spacing = Math.sqrt((map.maxX - map.minX) * (map.maxZ - map.minZ) / map.cellCount);
        double radius = KERNEL_RADIUS_SPACING * spacing;
        int bs = Math.max(64, (int) radius);
        // The +2 leaves room for a centroid lying exactly on maxX or maxZ.
        int gw = (int) ((map.maxX - map.minX) / bs) + 2;
        int gh = (int) ((map.maxZ - map.minZ) / bs) + 2;
        int[] count = new int[gw * gh];
        for (int c = 0; c < map.cellCount; c++) count[bucket(map, c, bs, gw)]++;
        int[] start = new int[gw * gh + 1];
        for (int i = 0; i < gw * gh; i++) start[i + 1] = start[i] + count[i];
        int[] items = new int[map.cellCount];
        int[] cursor = start.clone();
        for (int c = 0; c < map.cellCount; c++) items[cursor[bucket(map, c, bs, gw)]++] = c;
        // Buckets are at least the radius wide, so rb buckets around a node cover every centroid
        // within the kernel.
        int rb = (int) (radius / bs) + 1;

        for (int iz = 0; iz < nz; iz++) {
            double z = minZ + (double) iz * step;
            int zb = (int) ((z - minZ) / bs);
            for (int ix = 0; ix < nx; ix++) {
                double x = minX + (double) ix * step;
                int xb = (int) ((x - minX) / bs);
                double num = 0, den = 0, bestD = Double.MAX_VALUE, bestH = -500; int bestC = -1;
                for (int qz = Math.max(0, zb - rb); qz <= Math.min(gh - 1, zb + rb); qz++) {
                    for (int qx = Math.max(0, xb - rb); qx <= Math.min(gw - 1, xb + rb); qx++) {
                        int b = qz * gw + qx;
                        for (int k = start[b]; k < start[b + 1]; k++) {
                            int c = items[k];
                            double dx = map.centroidX[c] - x, dz = map.centroidZ[c] - z;
                            double d = Math.sqrt(dx * dx + dz * dz);
                            if (d < bestD) { bestD = d; bestH = map.heightMeters[c]; bestC = c; }
                            if (d < radius) {
                                // The weight is 1 at the centre and falls smoothly to 0 at the
                                // radius. At t = 0.5 it is 0.0625 × 3 = 0.1875.
                                double t = d / radius, w = (1 - t) * (1 - t) * (1 - t) * (1 - t) * (4 * t + 1);
                                num += w * map.heightMeters[c]; den += w;
                            }
                        }
                    }
                }
                // With no centroid inside the radius, the nearest cell's height is used. If no
                // cell was found at all, the value is -500 and nearestCell is -1.
                field[iz * nx + ix] = (float) (den > 0 ? num / den : bestH);
                nearestCell[iz * nx + ix] = bestC;
            }
        }
    }

    /**
     * Stamps each FMG lake cell ({@code waterType == 2}) into the heightfield as
     * a depression at the cell's own {@code heightMeters}, but at least 1.5 m
     * below sea level so even a shallow lake reads as water. Every node inside
     * the lake polygon is lowered to that depth; a lake too small to contain any
     * node lowers the node at its centroid instead.
     */
    private void stampLakes(FMGMap map) {
        for (int c = 0; c < map.cellCount; c++) {
            if (map.waterType[c] != FMGMap.LAKE) continue;
            // A lake cell at +20 m is stamped at -1.5 m; one already at -3 m keeps -3 m.
            float depth = (float) Math.min(-1.5, map.heightMeters[c]);

            // Node span covered by this cell's bounding box (cheap prefilter).
            double minPX = Double.MAX_VALUE, maxPX = -Double.MAX_VALUE;
            double minPZ = Double.MAX_VALUE, maxPZ = -Double.MAX_VALUE;
            for (double v : map.polyX[c]) { if (v < minPX) minPX = v; if (v > maxPX) maxPX = v; }
            for (double v : map.polyZ[c]) { if (v < minPZ) minPZ = v; if (v > maxPZ) maxPZ = v; }
            int ix0 = Math.max(0, (int) ((minPX - minX) / step));
            // The +1 takes in the node just past the box's far edge.
            int ix1 = Math.min(nx - 1, (int) ((maxPX - minX) / step) + 1);
            int iz0 = Math.max(0, (int) ((minPZ - minZ) / step));
            int iz1 = Math.min(nz - 1, (int) ((maxPZ - minZ) / step) + 1);

            boolean any = false;
            for (int iz = iz0; iz <= iz1; iz++) {
                for (int ix = ix0; ix <= ix1; ix++) {
                    double x = minX + (double) ix * step;
                    double z = minZ + (double) iz * step;
                    if (map.contains(c, x, z)) {
                        int i = iz * nx + ix;
                        // Stamping only lowers, so overlapping lakes or earlier ocean depths are
                        // never raised.
                        if (field[i] > depth) field[i] = depth;
                        any = true;
                    }
                }
            }
            if (!any) {                               // sliver lake: stamp the centroid node
                int ix = Math.max(0, Math.min(nx - 1, (int) ((map.centroidX[c] - minX) / step)));
                int iz = Math.max(0, Math.min(nz - 1, (int) ((map.centroidZ[c] - minZ) / step)));
                int i = iz * nx + ix;
                if (field[i] > depth) field[i] = depth;
            }
        }
    }

    /**
     * Seas are defined by FMG's own ocean cells, not by depressed terrain: any
     * node whose nearest cell is ocean ({@code waterType == 1}) is pushed down to
     * at least {@code MIN_DEPTH} so it renders as open water and the LEM skips it.
     */
    private void enforceOceanWater(FMGMap map, int[] nearestCell) {
        float MIN_DEPTH = -0.6f;
        for (int i = 0; i < field.length; i++) {
            int c = nearestCell[i];
            // Nodes with no nearest cell are left as they are.
            if (c < 0) continue;
            if (map.waterType[c] == FMGMap.OCEAN && field[i] > MIN_DEPTH)
                field[i] = MIN_DEPTH;
        }
    }

    private static int bucket(FMGMap map, int c, int bs, int gw) {
        int bx = (int) ((map.centroidX[c] - map.minX) / bs);
        int bz = (int) ((map.centroidZ[c] - map.minZ) / bs);
        return bz * gw + bx;
    }

    // --- LEM ----------------------------------------------------------------

    private void lem(FMGMap map, long seed) {
        int n = nx * nz;
        // Taken after oceans and lakes are stamped, so this copy already contains them.
        final float[] base = field.clone();                 // Voronoi-derived shape (for re-injection)
        final float[] riverBonus = snapRivers(map);         // permanent flow floors (discharge-equivalent)
        final float[] hard01 = new float[n];                // 0 = soft, 1 = hard (per node)
        final double[] kNode = new double[n];
        final ValueNoise rockNoise = new ValueNoise(seed * 31L + 99);
        for (int iz = 0; iz < nz; iz++) {
            for (int ix = 0; ix < nx; ix++) {
                int i = iz * nx + ix;
                // Three noise cycles always span the map, whatever the node count.
                double rock = rockNoise.fbm(ix / (double) nx * 3.0, iz / (double) nz * 3.0, 4);
                // The strata repeat every 55 m of original elevation, so layers follow contours.
                double strata = 0.5 + 0.5 * Math.sin(base[i] / STRATA_WAVELENGTH_M * 2.0 * Math.PI);
                // Hardness = smooth resistance; erodibility = 1/hardness only.
                double h01 = ROCK_WEIGHT * rock + STRATA_WEIGHT * strata * strata * strata;
                hard01[i] = (float) h01;
                // Hardness spans 0.3..8.3. K therefore ranges from about 8.3e-5 on the softest
                // rock down to about 3.0e-6 on the hardest, roughly 28×.
                double hardness = 0.3 + 8.0 * h01 * h01;
                kNode[i] = K_ERODE / hardness;              // bounded erodibility
            }
        }

        final float[] baseLp = boxBlur(base);
        final float[] hLp = new float[n];  // blurred current field
        final float[] tmp = new float[n];

        // These are the eight neighbours. Diagonal distance is step × √2.
        int[] nbDx = {-1, 0, 1, -1, 1, -1, 0, 1};
        int[] nbDz = {-1, -1, -1, 0, 0, 1, 1, 1};
        double[] nbDist = new double[8];
        for (int k = 0; k < 8; k++) nbDist[k] = Math.hypot(nbDx[k], nbDz[k]) * step;
        double cellArea = (double) step * step;

        int[] rcv = new int[n];
        double[] rdist = new double[n];
        int[] stack = new int[n];
        double[] area = new double[n];
        int[] ndon = new int[n];
        int[] donStart = new int[n + 1];
        int[] donors = new int[n];
        float[] filled = new float[n];
        boolean[] visited = new boolean[n];

        float[] before = new float[n];
        double[] flux = new double[n];
        int stackSize = 0;
        for (int it = 0; it < ITERATIONS; it++) {
            // With ROUTING_EVERY = 6, routing runs at iterations 0, 6, …, 42, eight times in all.
            // The iterations in between reuse those receivers and areas against a changing field.
            // It = 0 always routes, so stackSize is set before first use.
            if (it % ROUTING_EVERY == 0) {
                stackSize = route(rcv, rdist, stack, area, ndon, donStart, donors,
                        filled, visited, riverBonus, nbDx, nbDz, nbDist, cellArea);
            }
            // The pre-erosion snapshot lets step 2 measure how much each node lost this iteration.
            System.arraycopy(field, 0, before, 0, n);

            // 1) stream-power erosion, receiver-first (upstream reads lowered downstream).
            for (int idx = 0; idx < stackSize; idx++) {
                int i = stack[idx];
                int r = rcv[i];
                // Roots and water nodes are never eroded.
                if (r == i || field[i] <= 0f) continue;
                // The implicit update is stable for any f and lands between field[i] and field[r].
                // For example, f = 1, h = 10 and h_r = 2 gives 6. The 0.1 floor keeps eroded land
                // from turning into water.
                double f = kNode[i] * Math.pow(area[i], M_AREA) * DT / rdist[i];
                double v = (field[i] + f * field[r]) / (1.0 + f);
                field[i] = (float) Math.max(0.1, v);
            }

            // 2) downstream FLUVIAL ERODE-DEPOSIT: sediment routed donor→receiver.
            Arrays.fill(flux, 0.0);
            // Iterating the stack in reverse handles donors before their receiver, so a node's
            // incoming sediment has already arrived when it is processed.
            for (int idx = stackSize - 1; idx >= 0; idx--) {                 // donors before receiver
                int i = stack[idx];
                int r = rcv[i];
                // Only lowering counts as load; nodes raised by earlier deposition add nothing.
                flux[i] += Math.max(0f, before[i] - field[i]);               // erode this node's load
                if (r == i) continue;
                // The slope floor keeps capacity positive on flats and uphill receivers.
                double slope = Math.max(1e-4, (field[i] - field[r]) / rdist[i]);
                double capacity = K_CAPACITY * Math.pow(area[i], M_AREA) * slope * DT / rdist[i];
                if (field[r] <= 0f) {
                    double dep = Math.min(flux[i] * DELTA_SETTLE, DEP_MAX);  // coast/lake -> sedimentary delta shelf
                    // The deposit is removed from the flux even when the node is itself at or
                    // below 0 m and nothing is placed.
                    if (field[i] > 0f) field[i] += (float) dep;              // only shallows above sea level
                    flux[i] -= dep;
                } else if (flux[i] > capacity) {
                    double dep = Math.min((flux[i] - capacity) * SETTLE, DEP_MAX);
                    field[i] += (float) dep;
                    flux[i] -= dep;
                }
                // Flux is handed on and then cleared, so no load is counted twice. Roots keep
                // their flux until the next Arrays.fill.
                flux[r] += flux[i];                                          // forward the remainder
                flux[i] = 0.0;
            }

            // 3) gentle low-pass floor + diffusion (upland only - coast/sea pinned).
            System.arraycopy(field, 0, tmp, 0, n);
            blurInto(tmp, hLp);
            // Border rows and columns are never relaxed or diffused.
            for (int iz = 1; iz < nz - 1; iz++) {
                for (int ix = 1; ix < nx - 1; ix++) {
                    int i = iz * nx + ix;
                    // This checks the pre-LEM base, not the current field, so nodes that started
                    // as water or shore stay pinned for the whole run.
                    if (base[i] <= 0f) continue;             // coast/sea: never soften
                    float h = field[i];
                    // This pulls the large-scale shape back toward the original by 10% of the gap
                    // between the two low-pass fields.
                    h += (baseLp[i] - hLp[i]) * (float) RELAX_LP;
                    // Neighbours at i - 1 and i - nx have already been updated in this sweep,
                    // while i + 1 and i + nx have not.
                    float lap = field[i - 1] + field[i + 1] + field[i - nx] + field[i + nx] - 4f * field[i];
                    // harder rock diffuses less.
                    float soft = (float) Math.max(0.2, Math.min(1.3, 1.3 - hard01[i]));
                    h += (float) DIFFUSION * lap * soft;
                    field[i] = Math.max(0.1f, h);
                }
            }
        }
    }

    /**
     * Fit the terrain to each river: along the centerline, nodes within the
     * bench (scaled by river width) are set just above the local water level,
     * and land nodes in the surrounding shoulder that stand above that level are
     * lowered toward it with a smoothstep falloff. The shoulder widens with the
     * measured local incision, so a deep gorge is cut wider. Sea nodes are left
     * alone.
     */
    public void fitRiverValleys(List<RiverLine> rivers) {
        // With halfBlocks = 3 and step = 4: bench = 10, BASE_SHOULDER = 48, incision 60 m gives a
        // 72-block shoulder, swath = 82 and reach = ceil(82 / 4) + 1 = 22 nodes.
        final double BENCH_LIP = 0.2;                 // banks rise this much above the water level
        // Shoulder width outside the bench: at least this, or wider where the
        // river is deeply incised below the surrounding land.
        final double BASE_SHOULDER = Math.max(3.0 * step, 48.0);
        final double INCISION_SHOULDER = 1.2;
        for (RiverLine line : rivers) {
            // Rivers without water levels are not fitted.
            if (line.waterMeters == null) continue;
            int m = line.x.length;
            for (int i = 0; i < m - 1; i++) {
                double segLen = Math.hypot(line.x[i + 1] - line.x[i], line.z[i + 1] - line.z[i]);
                int steps = Math.max(1, (int) (segLen / step));
                for (int sample = 0; sample <= steps; sample++) {
                    double t = (double) sample / steps;
                    double wx = line.x[i] + (line.x[i + 1] - line.x[i]) * t;
                    double wz = line.z[i] + (line.z[i + 1] - line.z[i]) * t;
                    double water = line.waterMeters[i] + (line.waterMeters[i + 1] - line.waterMeters[i]) * t;
                    // Samples at or below sea level are skipped.
                    if (water <= 0) continue;
                    double halfBlocks = (line.halfWidthBase[i]
                            + (line.halfWidthBase[i + 1] - line.halfWidthBase[i]) * t) * Meander.NOMINAL_WIDTH_SCALE;
                    final double bench = halfBlocks * 2.0 + 4.0;
                    // This reads the field while it is being edited, so cuts from earlier samples
                    // lower later incision estimates.
                    double centerTerrain = this.sampleMeters(wx, wz);   // local land level
                    // Depth of the water below the land at the centerline.
                    double incision = Math.max(0.0, centerTerrain - water);
                    double swath = bench + Math.max(BASE_SHOULDER, incision * INCISION_SHOULDER);
                    int reach = (int) Math.ceil(swath / step) + 1;

                    int cx = (int) ((wx - minX) / step);
                    int cz = (int) ((wz - minZ) / step);
                    float benchTarget = (float) (water + BENCH_LIP);
                    for (int dz = -reach; dz <= reach; dz++) {
                        for (int dx = -reach; dx <= reach; dx++) {
                            int ix = cx + dx, iz = cz + dz;
                            if (ix < 0 || iz < 0 || ix >= nx || iz >= nz) continue;
                            int idx = iz * nx + ix;
                            float terrain = field[idx];
                            if (terrain <= 0f) continue;        // the sea owns its own floor
                            double nodeX = minX + (double) ix * step;
                            double nodeZ = minZ + (double) iz * step;
                            double d = Math.hypot(nodeX - wx, nodeZ - wz);
                            if (d <= bench) {
                                // The bench is set unconditionally on land, so nodes below the
                                // target are raised to it.
                                field[idx] = benchTarget;       // flat bench just above the water level
                            } else if (d <= swath && terrain > benchTarget) {
                                double u = (d - bench) / (swath - bench);
                                double smooth = u * u * (3.0 - 2.0 * u);
                                float target = (float) (benchTarget + (terrain - benchTarget) * smooth);
                                // The shoulder only ever lowers terrain; the smoothstep runs from
                                // the bench target at the bench edge up to the untouched terrain
                                // at the swath edge.
                                if (target < field[idx]) field[idx] = target;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Carve a vertical coastal cliff where land meets the sea: any sub-sea node
     * (&lt;0 m) with a 4-neighbour higher than {@code CLIFF_LAND_M} is dropped
     * to {@code CLIFF_WATER_M}, making a sharp bluff face. Gentle coasts (low
     * neighbouring land) are left as a shallow shelf.
     */
    private void coastalCliffs() {
        final double CLIFF_LAND_M = 25.0;
        final float CLIFF_WATER_M = -8.0f;
        for (int iz = 1; iz < nz - 1; iz++) {
            for (int ix = 1; ix < nx - 1; ix++) {
                int i = iz * nx + ix;
                if (field[i] >= 0f) continue;
                float maxLand = 0f;
                if (field[i - 1] > maxLand) maxLand = field[i - 1];
                if (field[i + 1] > maxLand) maxLand = field[i + 1];
                if (field[i - nx] > maxLand) maxLand = field[i - nx];
                if (field[i + nx] > maxLand) maxLand = field[i + nx];
                // Only nodes between 0 and -8 m that touch land above 25 m are deepened. Deeper
                // water and gentle shores are left alone, and border nodes are never checked.
                if (maxLand > CLIFF_LAND_M && field[i] > CLIFF_WATER_M)
                    field[i] = CLIFF_WATER_M;
            }
        }
    }

    private float[] boxBlur(float[] src) {
        float[] out = new float[src.length];
        blurInto(src, out);
        return out;
    }

    /**
     * Separable box blur with a 9-node window. Near the edges only in-range samples are averaged,
     * so borders are not pulled toward zero.
     */
    private void blurInto(float[] src, float[] out) {
        int r = LP_RADIUS;
        float[] mid = new float[src.length];
        for (int iz = 0; iz < nz; iz++) {                                  // horizontal
            int rowOff = iz * nx;
            for (int ix = 0; ix < nx; ix++) {
                float sum = 0; int cnt = 0;
                for (int d = -r; d <= r; d++) {
                    int q = ix + d;
                    if (q < 0 || q >= nx) continue;
                    sum += src[rowOff + q]; cnt++;
                }
                mid[rowOff + ix] = sum / cnt;
            }
        }
        for (int ix = 0; ix < nx; ix++) {                                  // vertical
            for (int iz = 0; iz < nz; iz++) {
                float sum = 0; int cnt = 0;
                for (int d = -r; d <= r; d++) {
                    int q = iz + d;
                    if (q < 0 || q >= nz) continue;
                    sum += mid[q * nx + ix]; cnt++;
                }
                out[iz * nx + ix] = sum / cnt;
            }
        }
    }

    // --- flow routing and accumulation --------------------------------------

    /**
     * Depression-fill a <em>routing-only</em> surface (where local sinks drain to
     * spill points), then steepest-descent on it to get a loop-free receiver per
     * node, build a receiver-first stack, and accumulate drainage area
     * donors-first. Raw {@code field} stays the stream-power source.
     */
    private int route(int[] rcv, double[] rdist, int[] stack, double[] area,
                      int[] ndon, int[] donStart, int[] donors,
                      float[] filled, boolean[] visited, float[] riverBonus,
                      int[] nbDx, int[] nbDz, double[] nbDist, double cellArea) {
        int n = nx * nz;
        // 0) depression-fill on a ROUTING-ONLY copy of `field` (priority-flood,
        //    +eps slope): flow into any closed basin routes to its spill point.
        //    Only the receivers are computed from the filled surface; erosion still
        //    reads raw `field`, so sea-floor, lakes and cliffs keep their true bathymetry.
        System.arraycopy(field, 0, filled, 0, n);
        Arrays.fill(visited, false);
        PriorityQueue<Integer> pq = new PriorityQueue<>(
                (a, b) -> Float.compare(filled[a], filled[b]));
        for (int i = 0; i < n; i++) {
            int iz = i / nx, ix = i % nx;
            // Water nodes and the whole border seed the flood as outlets. Every basin therefore
            // drains either to water or off the map edge.
            if (field[i] <= 0f || iz == 0 || ix == 0 || iz == nz - 1 || ix == nx - 1) {
                visited[i] = true;                      // ocean / drainage openings outlet
                pq.add(i);
            }
        }
        final float eps = 0.001f;
        while (!pq.isEmpty()) {
            int i = pq.poll();
            int iz = i / nx, ix = i % nx;
            for (int k = 0; k < 8; k++) {
                int qz = iz + nbDz[k], qx = ix + nbDx[k];
                if (qz < 0 || qx < 0 || qz >= nz || qx >= nx) continue;
                int j = qz * nx + qx;
                if (visited[j]) continue;
                visited[j] = true;
                // Raising each newly reached node to at least its neighbour plus eps gives every
                // filled node a strictly lower path to an outlet. Without eps, flat pools would
                // leave nodes with no downhill neighbour, and they would become extra roots.
                if (filled[j] < filled[i] + eps) filled[j] = filled[i] + eps;
                pq.add(j);
            }
        }

        // 1) receivers: steepest descent on the FILLED surface (rdist = distance to receiver).
        for (int i = 0; i < n; i++) {
            rcv[i] = i; rdist[i] = step;
            if (field[i] <= 0f) continue;
            int iz = i / nx, ix = i % nx;
            // Starting at 0 requires a strictly positive slope. Water nodes and any node with no
            // lower filled neighbour stay their own receiver and act as roots.
            double best = 0;
            for (int k = 0; k < 8; k++) {
                int qz = iz + nbDz[k], qx = ix + nbDx[k];
                if (qz < 0 || qx < 0 || qz >= nz || qx >= nx) continue;
                int j = qz * nx + qx;
                double slope = (filled[i] - filled[j]) / nbDist[k];
                if (slope > best) { best = slope; rcv[i] = j; rdist[i] = nbDist[k]; }
            }
        }
        // 2) CSR donors.
        Arrays.fill(ndon, 0);
        // CSR layout: the donors of node c are donors[donStart[c]] up to donStart[c + 1],
        // exclusive.
        for (int i = 0; i < n; i++) if (rcv[i] != i) ndon[rcv[i]]++;
        donStart[0] = 0;
        for (int i = 0; i < n; i++) donStart[i + 1] = donStart[i] + ndon[i];
        int[] fillp = new int[n];
        System.arraycopy(donStart, 0, fillp, 0, n);
        for (int i = 0; i < n; i++) if (rcv[i] != i) donors[fillp[rcv[i]]++] = i;
        // 3) topological stack (roots first; donors after their receiver).
        int sp = 0;
        for (int i = 0; i < n; i++) {
            if (rcv[i] == i) {
                stack[sp++] = i;
                // The stack doubles as a breadth-first queue. Each root is followed by its donors,
                // then their donors, so every receiver precedes its donors. Strict descent on the
                // filled surface keeps the graph loop-free.
                for (int top = sp - 1; top < sp; ) {
                    int c = stack[top++];
                    for (int d = donStart[c]; d < donStart[c + 1]; d++) stack[sp++] = donors[d];
                }
            }
        }
        // 4) accumulate area (+ permanent river floor).
        for (int i = 0; i < n; i++) area[i] = cellArea + riverBonus[i];
        // Walking the stack backwards visits donors before their receiver, so each node's full
        // upstream area is final before it is added downstream.
        for (int idx = sp - 1; idx >= 0; idx--) {
            int i = stack[idx];
            if (rcv[i] != i) area[rcv[i]] += area[i];
        }
        return sp;
    }

    /** Per-node drainage-area bonus along each river, derived from its width. */
    private float[] snapRivers(FMGMap map) {
        float[] bonus = new float[nx * nz];
        double cellArea = (double) step * step;
        for (RawRiver river : map.rivers) {
            double[] xs = river.x(), zs = river.z(), hw = river.halfWidthBase();
            int m = xs.length;
            for (int i = 0; i < m - 1; i++) {
                double segLen = Math.hypot(xs[i + 1] - xs[i], zs[i + 1] - zs[i]);
                int steps = Math.max(1, (int) (segLen / step));
                for (int sample = 0; sample <= steps; sample++) {
                    double t = (double) sample / steps;
                    double x = xs[i] + (xs[i + 1] - xs[i]) * t, z = zs[i] + (zs[i + 1] - zs[i]) * t;
                    int ix = (int) ((x - minX) / step), iz = (int) ((z - minZ) / step);
                    if (ix < 0 || iz < 0 || ix >= nx || iz >= nz) continue;
                    double half = hw[i] + (hw[i + 1] - hw[i]) * t;
                    // Bonus grows with the square of the river width.
                    double widthBlocks = 2.0 * half * Meander.NOMINAL_WIDTH_SCALE;
                    // Keeping the per-node maximum rather than a sum stops overlapping samples
                    // from stacking. For example, a 10-block-wide river with step 4 gives 100 × 16
                    // × 0.05 = 80 block², five nodes' worth.
                    float b = (float) (widthBlocks * widthBlocks * cellArea * 0.05);
                    int idx = iz * nx + ix;
                    if (bonus[idx] < b) bonus[idx] = b;
                }
            }
        }
        return bonus;
    }

    // --- query --------------------------------------------------------------

    public double sampleMeters(double x, double z) {
        double gx = (x - minX) / step, gz = (z - minZ) / step;
        int x0 = (int) Math.floor(gx), z0 = (int) Math.floor(gz);
        // Points outside the grid, including those on its last row or column, return -500 (read as
        // deep water).
        if (x0 < 0 || z0 < 0 || x0 >= nx - 1 || z0 >= nz - 1) return -500;
        double fx = gx - x0, fz = gz - z0;
        double h00 = field[z0 * nx + x0],     h10 = field[z0 * nx + x0 + 1];
        double h01 = field[(z0 + 1) * nx + x0], h11 = field[(z0 + 1) * nx + x0 + 1];
        return h00 * (1 - fx) * (1 - fz) + h10 * fx * (1 - fz)
                + h01 * (1 - fx) * fz + h11 * fx * fz;
    }

    /**
     * This sums the absolute x and z differences across 4 × step. A sample falling off the grid
     * reads -500 and inflates the result.
     */
    public double slope(double x, double z) {
        double s = 2 * step;
        return (Math.abs(sampleMeters(x + s, z) - sampleMeters(x - s, z))
                + Math.abs(sampleMeters(x, z + s) - sampleMeters(x, z - s))) / (2 * s);
    }

    /** Deterministic seeded value noise for rock-hardness variation. */
    private static final class ValueNoise {
        private final long seed;
        ValueNoise(long seed) { this.seed = seed; }
        private double rand(int x, int y, int o) {
            long h = seed ^ ((long) x * 374761393L) ^ ((long) y * 668265263L) ^ ((long) o * 1442695040888963407L);
            h = (h ^ (h >>> 13)) * 1274126177L;
            // This returns the low 24 bits scaled to 0..1.
            return ((h ^ (h >>> 16)) & 0xFFFFFFL) / (double) 0xFFFFFFL;
        }
        double fbm(double x, double y, int octaves) {
            double sum = 0, amp = 1, tot = 0, f = 1;
            for (int o = 0; o < octaves; o++) {
                double xf = x * f, yf = y * f;
                int x0 = (int) Math.floor(xf), y0 = (int) Math.floor(yf);
                double fx = xf - x0, fy = yf - y0;
                double a = rand(x0, y0, o), b = rand(x0 + 1, y0, o);
                double c = rand(x0, y0 + 1, o), d = rand(x0 + 1, y0 + 1, o);
                sum += amp * (a * (1 - fx) * (1 - fy) + b * fx * (1 - fy)
                        + c * (1 - fx) * fy + d * fx * fy);
                tot += amp; amp *= 0.5; f *= 2;
            }
            // Dividing by the total amplitude (1.875 for four octaves) keeps the result in 0..1.
            return sum / tot;
        }
    }
}
