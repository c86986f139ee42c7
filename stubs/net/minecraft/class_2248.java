/* Stand-in for Minecraft 1.20.1's Block (class_2248): an id and whether it stops movement. */
package net.minecraft;

public class class_2248 {
	private final String id;
	final boolean blocksMovement;
	private final class_2680 defaultState;

	public class_2248(String id, boolean blocksMovement) {
		this.id = id;
		this.blocksMovement = blocksMovement;
		this.defaultState = new class_2680(this);
	}

	public class_2680 method_9564() {
		return defaultState;
	}

	@Override
	public String toString() {
		return id;
	}
}
