/* Stand-in for Minecraft 1.20.1's ServerCommandSource (class_2168): who runs a command, where; feedback to stdout, errors to stderr. */
package net.minecraft;

import java.util.function.Supplier;

public class class_2168 {
	private final class_3218 world;
	private final class_243 position;
	private final int permissionLevel;

	public class_2168(class_3218 world, class_243 position, int permissionLevel) {
		this.world = world;
		this.position = position;
		this.permissionLevel = permissionLevel;
	}

	public boolean method_9259(int level) {
		return permissionLevel >= level;
	}

	public class_3218 method_9225() {
		return world;
	}

	public class_243 method_9222() {
		return position;
	}

	public void method_9213(class_2561 message) {
		System.err.println(message.getString());
	}

	public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) {
		System.out.println(feedbackSupplier.get().getString());
	}
}
