/*
 * A fixed-capacity int stack; pushing past capacity, or popping or peeking when empty, throws
 * ArrayIndexOutOfBoundsException.
 */
package unnamed;

// Fixed-size int stack for the condition evaluator.
final class IntStack {
	public int size;
	private int[] items;

	public IntStack(int capacity) {
		items = new int[capacity];
		size = 0;
	}

	public final void push(int value) {
		items[size++] = value;
	}

	public final int pop() {
		return items[--size];
	}

	public final int peek() {
		return items[size - 1];
	}
}
