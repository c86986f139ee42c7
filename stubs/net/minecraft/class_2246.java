/* Stand-in for Minecraft 1.20.1's Blocks (class_2246): the blocks the mod places, and air. */
package net.minecraft;

/**
 * Only these fourteen blocks exist here, each just an id and a movement flag, unlike Minecraft's
 * Blocks with every vanilla block.
 */
public final class class_2246 {
	public static final class_2248 field_10124 = new class_2248("minecraft:air", false);
	public static final class_2248 field_9987 = new class_2248("minecraft:bedrock", true);
	public static final class_2248 field_28888 = new class_2248("minecraft:deepslate", true);
	public static final class_2248 field_10340 = new class_2248("minecraft:stone", true);
	public static final class_2248 field_10382 = new class_2248("minecraft:water", false);
	public static final class_2248 field_10219 = new class_2248("minecraft:grass_block", true);
	public static final class_2248 field_10566 = new class_2248("minecraft:dirt", true);
	public static final class_2248 field_10102 = new class_2248("minecraft:sand", true);
	public static final class_2248 field_9979 = new class_2248("minecraft:sandstone", true);
	public static final class_2248 field_10255 = new class_2248("minecraft:gravel", true);
	public static final class_2248 field_10491 = new class_2248("minecraft:snow_block", true);
	public static final class_2248 field_37576 = new class_2248("minecraft:mud", true);
	public static final class_2248 field_10534 = new class_2248("minecraft:red_sand", true);
	public static final class_2248 field_10415 = new class_2248("minecraft:terracotta", true);

	private class_2246() {
	}
}
