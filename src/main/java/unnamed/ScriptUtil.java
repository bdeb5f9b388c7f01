package unnamed;

import Engine.Midlet;

// Script helpers: numbers, last-match search and operand values.
final class ScriptUtil {
	// 1 once the message with that id was shown
	public static int[] messageFlags = new int[100];

	public static final int parseInt(String text, int start, int end) {
		// end is exclusive, and a non-numeric slice throws NumberFormatException.
		return Integer.parseInt(text.substring(start, end));
	}

	// Last occurrence of target at or after from (CLDC has no lastIndexOf(String)).
	public static final int lastIndexOf(String source, String target, int from) {
		int found = -1;
		for (int i = source.indexOf(target, from); i != -1; i = source.indexOf(target, i + 1)) {
			found = i;
		}
		return found;
	}

	// "mem[i]" is memory slot i of the running game; any other token is a number.
	public static final int evalValue(String token) {
		if (token.startsWith("mem[")) {
			// The first ']' ends the index, so for mem[mem[1]] the slice is "mem[1" and parsing
			// fails. The caller must resolve inner slots first.
			return Midlet.canvas.data.memory[parseInt(token, 4, token.indexOf(']'))];
		}
		return Integer.parseInt(token);
	}
}
