/* Stand-in for Minecraft 1.20.1's BlockState (class_2680): a block without properties. */
package net.minecraft;

public class class_2680 {
	private final class_2248 block;

	class_2680(class_2248 block) {
		this.block = block;
	}

	public class_2248 method_26204() {
		return block;
	}

	public boolean method_26215() {
		return block == class_2246.field_10124;
	}

	public boolean method_51366() {
		return block.blocksMovement;
	}

	@Override
	public String toString() {
		return block.toString();
	}
}
