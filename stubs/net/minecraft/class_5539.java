/* Stand-in for Minecraft 1.20.1's HeightLimitView (class_5539). */
package net.minecraft;

public interface class_5539 {
	int method_31607();

	int method_31605();

	/** One above the highest Y. */
	default int method_31600() {
		return method_31607() + method_31605();
	}
}
