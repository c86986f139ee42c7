/*
 * Turns the loaded map into terrain one chunk at a time. First, fill places bedrock, stone or
 * deepslate, and water in each column using ColumnSampler. Then method_12110 replaces the top few
 * blocks, choosing them by water depth, height above sea level and the cell's biome. The height
 * and column queries rebuild the same layering without a chunk. Every entry point fetches the map
 * through MapCache, keyed by the settings' map name, world width and height unit. The settings and
 * the biome source are the only state, and CODEC carries both.
 */
package dev.torvenor.fmgtomc.gen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.torvenor.fmgtomc.map.FMGMap;
import dev.torvenor.fmgtomc.map.MapCache;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.class_1923;
import net.minecraft.class_1948;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_2893;
import net.minecraft.class_2902;
import net.minecraft.class_2919;
import net.minecraft.class_3233;
import net.minecraft.class_3532;
import net.minecraft.class_4543;
import net.minecraft.class_4966;
import net.minecraft.class_5138;
import net.minecraft.class_5539;
import net.minecraft.class_5820;
import net.minecraft.class_6673;
import net.minecraft.class_6748;
import net.minecraft.class_6880;
import net.minecraft.class_7138;

public class FMGChunkGenerator extends class_2794 {
    /**
     * Encodes the generator as two fields, biome_source and settings, and rebuilds it through the
     * public constructor; method_28506 hands this codec out.
     */
    public static final Codec<FMGChunkGenerator> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    class_1966.field_24713.fieldOf("biome_source").forGetter(g -> g.field_12761),
                    FMGSettings.CODEC.fieldOf("settings").forGetter(g -> g.settings)
            ).apply(instance, FMGChunkGenerator::new));

    private final FMGSettings settings;

    public FMGChunkGenerator(class_1966 biomeSource, FMGSettings settings) {
        super(biomeSource);
        this.settings = settings;
    }

    public FMGSettings settings() {
        return settings;
    }

    /**
     * Fetched on every call rather than stored, keyed by map name, worldWidth (24576 with default
     * settings, 1024 × 3.0 × 8.0) and height unit.
     */
    private FMGMap map() {
        return MapCache.get(settings.map(), settings.worldWidth(), settings.heightUnit());
    }

    @Override
    protected Codec<? extends class_2794> method_28506() {
        return CODEC;
    }

    @Override
    public CompletableFuture<class_2791> method_12088(Executor executor, class_6748 blender, class_7138 random, class_5138 structureManager, class_2791 chunk) {
        // Runs fill on the supplied executor and completes with the same chunk object it was
        // given; blender, random and structure manager are not used.
        return CompletableFuture.supplyAsync(() -> fill(chunk), executor);
    }

    private class_2791 fill(class_2791 chunk) {
        FMGMap map = map();
        // The sampler is built from the chunk's method_31607 and method_31605 values, and
        // method_31607 is also the minY the column loop starts from.
        ColumnSampler sampler = new ColumnSampler(map, settings, chunk.method_31607(), chunk.method_31605());
        class_2902 oceanFloor = chunk.method_12032(class_2902.class_2903.field_13195);
        class_2902 worldSurface = chunk.method_12032(class_2902.class_2903.field_13194);

        class_2680 bedrock = class_2246.field_9987.method_9564();
        class_2680 deepslate = class_2246.field_28888.method_9564();
        class_2680 stone = class_2246.field_10340.method_9564();
        class_2680 water = class_2246.field_10382.method_9564();

        class_1923 pos = chunk.method_12004();
        class_2338.class_2339 cursor = new class_2338.class_2339();
        int minY = chunk.method_31607();

        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = pos.method_8326() + dx;
                int z = pos.method_8328() + dz;
                ColumnSampler.Column col = sampler.sample(x, z);
                // top is the higher of solid ground and water, with a dry column using minY in
                // place of water; e.g. solidTop 70 and no water gives 70, while solidTop 40 under
                // waterTop 62 gives 62.
                int top = Math.max(col.solidTop(), col.hasWater() ? col.waterTop() : minY);

                for (int y = minY; y <= top; y++) {
                    class_2680 state;
                    // The minY test comes first, so the bottom layer is always bedrock, even when
                    // solidTop lies below minY. Solid blocks use deepslate below y 0 and stone
                    // from 0 up. Above the ground only water is written, and any other gap is
                    // skipped.
                    if (y == minY) {
                        state = bedrock;
                    } else if (y <= col.solidTop()) {
                        state = y < 0 ? deepslate : stone;
                    } else if (col.hasWater() && y <= col.waterTop()) {
                        state = water;
                    } else {
                        continue;
                    }
                    // Each placed block is also reported to both heightmaps at local (dx, dz).
                    // method_12110 later reads those heights back, so they must match the blocks.
                    cursor.method_10103(x, y, z);
                    chunk.method_12010(cursor, state, false);
                    oceanFloor.method_12597(dx, y, dz, state);
                    worldSurface.method_12597(dx, y, dz, state);
                }
            }
        }
        return chunk;
    }

    /**
     * Surface pass: for each column it reads back the heights fill recorded, picks a top and
     * filler pair, and writes the top block at the oceanFloor height with up to three filler
     * blocks beneath it.
     */
    @Override
    public void method_12110(class_3233 region, class_5138 structureManager, class_7138 random, class_2791 chunk) {
        FMGMap map = map();
        int sea = settings.seaLevel();
        class_1923 pos = chunk.method_12004();
        class_2338.class_2339 cursor = new class_2338.class_2339();

        class_2680 grass = class_2246.field_10219.method_9564();
        class_2680 dirt = class_2246.field_10566.method_9564();
        class_2680 sand = class_2246.field_10102.method_9564();
        class_2680 sandstone = class_2246.field_9979.method_9564();
        class_2680 gravel = class_2246.field_10255.method_9564();
        class_2680 snowBlock = class_2246.field_10491.method_9564();
        class_2680 mud = class_2246.field_37576.method_9564();
        class_2680 redSand = class_2246.field_10534.method_9564();
        class_2680 terracotta = class_2246.field_10415.method_9564();

        // lastCell carries the previous column's cell as a hint to cellAt, so neighbouring columns
        // in one cell skip the spatial index. A -1 result, meaning outside the map bounds, simply
        // acts as "no hint" and yields biome 0.
        int lastCell = -1;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = pos.method_8326() + dx;
                int z = pos.method_8328() + dz;
                int top = chunk.method_12005(class_2902.class_2903.field_13195, dx, dz);
                lastCell = map.cellAt(x + 0.5, z + 0.5, lastCell);
                int biome = lastCell >= 0 ? map.biome[lastCell] : 0;

                int surface = chunk.method_12005(class_2902.class_2903.field_13194, dx, dz); // the water's top, or top when dry
                class_2680 topBlock;
                class_2680 fillBlock;
                // Ground below the surface height means water stands over it. A floor within 6
                // blocks of the surface gets sand, deeper floors get gravel; e.g. with surface 63,
                // floor 58 is sand and floor 50 is gravel.
                if (top < surface) {
                    boolean shallow = top >= surface - 6;
                    topBlock = shallow ? sand : gravel;
                    fillBlock = topBlock;
                } else if (top <= sea + 1) {
                    topBlock = sand;
                    fillBlock = sandstone;
                } else {
                    // Only biome indices 1, 2, 11 and 12 get their own pairs; any other index,
                    // including 0 for points outside the map, gets grass over dirt.
                    switch (biome) {
                        case 1 -> { topBlock = sand; fillBlock = sandstone; }
                        case 2 -> { topBlock = redSand; fillBlock = terracotta; }
                        case 11 -> { topBlock = snowBlock; fillBlock = snowBlock; }
                        case 12 -> { topBlock = mud; fillBlock = dirt; }
                        default -> { topBlock = grass; fillBlock = dirt; }
                    }
                }

                // The filler loop covers y from top-1 down to top-3. It stops above method_31607,
                // so the bedrock layer fill placed at the bottom is never overwritten.
                chunk.method_12010(cursor.method_10103(x, top, z), topBlock, false);
                for (int y = top - 1; y >= top - 3 && y > chunk.method_31607(); y--) {
                    chunk.method_12010(cursor.method_10103(x, y, z), fillBlock, false);
                }
            }
        }
    }

    @Override
    public void method_12108(class_3233 region, long seed, class_7138 random, class_4543 biomeManager, class_5138 structureManager, class_2791 chunk, class_2893.class_2894 step) {
    }

    @Override
    public void method_12107(class_3233 region) {
        // Seeds a fresh random from the region's method_8412 value and the chunk's block origin.
        // It then passes that random to class_1948.method_8661, along with the biome found at the
        // chunk origin at y one below method_31600.
        class_1923 chunkPos = region.method_33561();
        class_6880<class_1959> biome = region.method_23753(chunkPos.method_8323().method_33096(region.method_31600() - 1));
        class_2919 random = new class_2919(new class_5820(class_6673.method_39001()));
        random.method_12661(region.method_8412(), chunkPos.method_8326(), chunkPos.method_8328());
        class_1948.method_8661(region, biome, chunkPos, random);
    }

    @Override
    public int method_12104() {
        return 512;
    }

    @Override
    public int method_16398() {
        return settings.seaLevel();
    }

    @Override
    public int method_33730() {
        return -64;
    }

    @Override
    public int method_16397(int x, int z, class_2902.class_2903 type, class_5539 level, class_7138 random) {
        // Builds the same kind of sampler as fill, but from the level's Y range instead of a
        // chunk's.
        ColumnSampler sampler = new ColumnSampler(map(), settings, level.method_31607(), level.method_31605());
        ColumnSampler.Column col = sampler.sample(x, z);
        // Types field_13200 and field_13195 ignore water and report solid ground only. Every other
        // type also counts water, and Integer.MIN_VALUE makes a dry column fall back to solidTop.
        int top = switch (type) {
            case field_13200, field_13195 -> col.solidTop();
            default -> Math.max(col.solidTop(), col.hasWater() ? col.waterTop() : Integer.MIN_VALUE);
        };
        // The result is one above the top block; e.g. solidTop 40 under water to 62 gives 41 for
        // the solid-only types and 63 otherwise.
        return top + 1;
    }

    @Override
    public class_4966 method_26261(int x, int z, class_5539 level, class_7138 random) {
        ColumnSampler sampler = new ColumnSampler(map(), settings, level.method_31607(), level.method_31605());
        ColumnSampler.Column col = sampler.sample(x, z);
        int minY = level.method_31607();
        int top = Math.max(col.solidTop(), col.hasWater() ? col.waterTop() : minY);
        // Mirrors fill's layering without a chunk: bedrock at minY, then deepslate or stone up to
        // solidTop, then water. No air branch is needed because top only exceeds solidTop when
        // water reaches it. The length is top - minY + 1, e.g. 127 for minY -64 and top 62, and
        // Math.max keeps it from going negative.
        class_2680[] states = new class_2680[Math.max(0, top - minY + 1)];
        for (int y = minY; y <= top; y++) {
            if (y == minY) {
                states[y - minY] = class_2246.field_9987.method_9564();
            } else if (y <= col.solidTop()) {
                states[y - minY] = (y < 0 ? class_2246.field_28888 : class_2246.field_10340).method_9564();
            } else {
                states[y - minY] = class_2246.field_10382.method_9564();
            }
        }
        return new class_4966(minY, states);
    }

    @Override
    public int method_12100(class_5539 level) {
        // Clamps sea level + 8 into the range from min Y + 8 to method_31600 - 8; with sea level
        // 63 and min Y -64 this is 71, unless the upper bound is lower.
        return class_3532.method_15340(method_16398() + 8, level.method_31607() + 8, level.method_31600() - 8);
    }

    @Override
    public void method_40450(List<String> info, class_7138 random, class_2338 pos) {
        // Adds one debug line describing the block centre's cell: index, biome, height in metres
        // and water type. If the map lookup throws, it reports the message as a line instead, and
        // -1 from cellAt is shown as outside the map bounds.
        try {
            FMGMap map = map();
            int cell = map.cellAt(pos.method_10263() + 0.5, pos.method_10260() + 0.5, -1);
            if (cell >= 0) {
                info.add(String.format("Azgaar cell=%d biome=%d h=%.1f water=%d",
                        cell, map.biome[cell], map.heightMeters[cell], map.waterType[cell]));
            } else {
                info.add("Azgaar: outside map bounds");
            }
        } catch (Exception e) {
            info.add("Azgaar: map not loaded (" + e.getMessage() + ")");
        }
    }
}
