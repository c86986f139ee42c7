/*
 * Holds the world-generation settings as a record and decodes them through CODEC. Only map is
 * required; every other field falls back to the default written beside it, e.g. sea level 63 and
 * height unit ft. Two derived methods convert map size and elevation scale into block units.
 */
package dev.torvenor.fmgtomc.gen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record FMGSettings(
        String map,
        double distanceScale,
        int mapWidthPx,
        double blocksPerKm,
        double blocksPerKmElevation,
        int autoPeakY,
        double oceanDepthRatio,
        int seaLevel,
        String heightUnit,
        double riverWidthScale,
        double detailAmplitude
) {
    public static final Codec<FMGSettings> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("map").forGetter(FMGSettings::map),
            Codec.DOUBLE.optionalFieldOf("distance_scale", 3.0).forGetter(FMGSettings::distanceScale),
            Codec.INT.optionalFieldOf("map_width_px", 1024).forGetter(FMGSettings::mapWidthPx),
            Codec.DOUBLE.optionalFieldOf("blocks_per_km", 8.0).forGetter(FMGSettings::blocksPerKm),
            Codec.DOUBLE.optionalFieldOf("blocks_per_km_elevation", 60.0).forGetter(FMGSettings::blocksPerKmElevation),
            Codec.INT.optionalFieldOf("auto_peak_y", 400).forGetter(FMGSettings::autoPeakY),
            Codec.DOUBLE.optionalFieldOf("ocean_depth_ratio", 0.6).forGetter(FMGSettings::oceanDepthRatio),
            Codec.INT.optionalFieldOf("sea_level", 63).forGetter(FMGSettings::seaLevel),
            Codec.STRING.optionalFieldOf("height_unit", "ft").forGetter(FMGSettings::heightUnit),
            Codec.DOUBLE.optionalFieldOf("river_width_scale", 36.0).forGetter(FMGSettings::riverWidthScale),
            Codec.DOUBLE.optionalFieldOf("detail_amplitude", 1.5).forGetter(FMGSettings::detailAmplitude)
    ).apply(i, FMGSettings::new));

    /**
     * Width in blocks is pixels × distance scale × blocks per km, rounded to a long and then cast
     * to int; defaults give 1024 × 3.0 × 8.0 = 24576.
     */
    public int worldWidth() {
        return (int) Math.round(mapWidthPx * distanceScale * blocksPerKm);
    }

    /** Elevation scale in blocks per metre = blocksPerKmElevation / 1000. */
    public double blocksPerMeter() {
        // With the default 60 this is 0.06 blocks per metre, so 1000 m of height spans 60 blocks.
        return blocksPerKmElevation / 1000.0;
    }
}
