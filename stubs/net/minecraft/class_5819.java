/* Stand-in for Minecraft 1.20.1's Random (class_5819). */
package net.minecraft;

public interface class_5819 {
	static class_5819 method_43049(long seed) {
		return new class_5820(seed);
	}

	int method_43048(int bound);

	long method_43055();

	void method_43052(long seed);
}
