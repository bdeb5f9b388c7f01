/*
 * Evaluates script text as numbers and conditions. evaluate parses boolean conditions with an
 * operator-precedence parser over two IntStacks, reading each operand through getElemValue as a
 * game query or number. expandTemplate and assign compute integers with a recursive-descent parser
 * (parseSum, parseProduct, parseFactor) that shares the static expression and position cursor.
 * Every entry point first rewrites "mem[...]" references or escapes into numbers, then resets
 * position, so calls must not overlap. The static buffers and cursor are shared by all instances.
 */
package unnamed;

public final class ConditionEvaluator {
	private MainCanvas host;
	private IntStack operatorStack = new IntStack(20);
	private IntStack valueStack = new IntStack(20);
	/**
	 * The index of a character here selects the precedenceTable row (operator on the stack) and
	 * column (incoming character); '#' marks both the bottom of the stack and the end of input.
	 */
	private final String operators = "><=&|!()#";

	// Operator precedence: '<' shift, '=' pop matching pair, '>' reduce, 'E' syntax error
	private final byte[][] precedenceTable = { { '>', '>', '>', '>', '>', '<', '<', '>', '>' }, { '>', '>', '>', '>', '>', '<', '<', '>', '>' },
			{ '<', '<', '>', '>', '>', '<', '<', '>', '>' }, { '<', '<', '<', '>', '>', '<', '<', '>', '>' }, { '<', '<', '<', '>', '>', '<', '<', '>', '>' },
			{ '>', '>', '>', '>', '>', '>', '<', '>', '>' }, { '<', '<', '<', '<', '<', '<', '<', '=', 'E' }, { '>', '>', '>', '>', '>', '>', 'E', '>', '>' },
			{ '<', '<', '<', '<', '<', '<', '<', 'E', '=' } };

	/**
	 * Text being parsed, shared by evaluate, the arithmetic parser and resolveMemory, which
	 * overwrites it.
	 */
	private static String expression;
	private static StringBuffer workBuffer = new StringBuffer();
	private static int position;
	private int lastIndex;

	/**
	 * Escapes 0 to 7 address attackerSlots and 8 upward defenderSlots at escape minus slotCount;
	 * eventEscape yields the event id instead.
	 */
	private static int slotCount = 8;
	public static int eventEscape = 18;

	private static int[] attackerSlots = new int[slotCount];
	private static int[] defenderSlots = new int[slotCount];
	private static int eventValue = 0;

	public ConditionEvaluator(MainCanvas owner) {
		try {
			host = owner;
		} catch (Exception err) {
			MainCanvas.ignore(err);
		}
	}

	/**
	 * Operands go onto valueStack as integers; operators are shifted or reduced by the table until
	 * input is used up and only the '#' sentinel remains.
	 */
	public final boolean evaluate(String source) {
		int tempValue;
		int result = 0;
		expression = resolveMemory(source, 0);
		position = 0;
		lastIndex = expression.length() - 1;
		valueStack.size = 0;
		operatorStack.size = 0;
		operatorStack.push('#');
		while ((position <= lastIndex) || (operatorStack.peek() != '#')) {
			int operationPos;
			// Past the end a virtual '#' is read, which forces every pending operator to reduce.
			char ch = position <= lastIndex ? expression.charAt(position) : '#';
			if ((operationPos = operators.indexOf(ch)) < 0) {
				int start = position;
				// An operand is one run of letters, digits, brackets, commas and minus signs, so
				// "item[3,1]" or "-2" is read as a single token.
				while ((position <= lastIndex) && ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || (ch == '[') || (ch == ']') || (ch == ',') || (ch == '-'))) {
					if (++position <= lastIndex)
						ch = expression.charAt(position);
				}
				valueStack.push(getElemValue(expression, start, position));
			} else {
				// Example "a&b|c": with '&' on the stack and '|' incoming, row '&' column '|'
				// gives '>', so a&b is reduced before '|' is shifted, making '&' bind tighter.
				switch (precedenceTable[operators.indexOf(operatorStack.peek())][operationPos]) {
				case '<':
					operatorStack.push(ch);
					++position;
					break;
				// '=' pairs '(' with ')' and drops both without producing a value.
				case '=':
					operatorStack.pop();
					++position;
					break;
				case '>': {
					int operator = operatorStack.pop();
					tempValue = 0;
					// '!' is unary, so only one operand is popped for it.
					if (operator != '!') {
						tempValue = valueStack.pop();
					}
					result = valueStack.pop();
					switch (operator) {
					case '&':
						result = (result > 0) && (tempValue > 0) ? 1 : 0;
						break;
					case '|':
						result = (result > 0) || (tempValue > 0) ? 1 : 0;
						break;
					case '=':
						result = result == tempValue ? 1 : 0;
						break;
					case '>':
						result = result > tempValue ? 1 : 0;
						break;
					case '<':
						result = result < tempValue ? 1 : 0;
						break;
					case '!':
						result = result > 0 ? 0 : 1;
						break;
					default:
						break;
					}
					valueStack.push(result);
				}
					break;
				case 'E':
					return false;
				}
			}
		}
		// A condition is true when the final value is positive; '&', '|' and '!' likewise treat
		// any positive operand as true.
		return valueStack.pop() > 0;
	}

	// Value of an operand token spanning [start, end): a game query or a plain number
	private int getElemValue(String text, int start, int end) {
		// Each query is recognised only when its keyword starts exactly at start; anything else is
		// parsed as a plain number over [start, end).
		int index = start;
		if (text.indexOf("event[", index) == index) {
			index += 6;
			int eventId = ScriptUtil.parseInt(text, index, text.indexOf(']', index));
			return GameFlags.isEventDone(eventId) ? 1 : 0;
		} else if (text.indexOf("msg[", index) == index) {
			index += 4;
			int messageId = ScriptUtil.parseInt(text, index, text.indexOf(']', index));
			return ScriptUtil.messageFlags[messageId] == 1 ? 1 : 0;
		} else if (text.indexOf("item[", index) == index) {
			index += 5;
			int closePos = text.indexOf(']', index);
			int commaPos = text.indexOf(",", index);
			return GameFlags.hasItem(ScriptUtil.parseInt(text, index, commaPos), ScriptUtil.parseInt(text, commaPos + 1, closePos)) ? 1 : 0;
		} else if (text.indexOf("result", index) == index) {
			return host.data.result;
		} else if (text.indexOf("level[", index) == index) {
			index += 6;
			int memberId = ScriptUtil.parseInt(text, index, text.indexOf(']', index));
			return host.party.getLevel(memberId);
		} else if (text.indexOf("mem[", index) == index) {
			int memStart = index + "mem[".length();
			int slot = ScriptUtil.parseInt(text, memStart, text.indexOf(']', memStart));
			return host.data.memory[slot];
		} else if (text.indexOf("money", index) == index) {
			index += 5;
			// "money[50]" with 100 held yields 150, so a condition can test the total after a
			// change.
			if (index < end && text.charAt(index) == '[') {
				int amount = ScriptUtil.parseInt(text, index + 1, text.indexOf(']', index + 1));
				return amount + host.data.money;
			}
			return host.data.money;
		} else if (text.indexOf("magic[", index) == index) {
			index += 6;
			int closePos = text.indexOf(']', index);
			int commaPos = text.indexOf(",", index);
			int actorId = ScriptUtil.parseInt(text, index, commaPos);
			int skillId = ScriptUtil.parseInt(text, commaPos + 1, closePos);
			BaseScreen party = host.party;
			int size = party.game.data.members.size();
			// true if the party member with this id knows the given skill
			for (int i = 0; i < size; i++) {
				Actor actor = (Actor) party.game.data.members.elementAt(i);
				if (actor.id == actorId && actor.skills != null) {
					for (int j = 0; j < actor.skills.length; j++) {
						if (actor.skills[j] == skillId) {
							return 1;
						}
					}
				}
			}
			return 0;
		} else if (text.indexOf("status[", index) == index) {
			index += 7;
			int closePos = text.indexOf(']', index);
			int commaPos = text.indexOf(",", index);
			int memberId = ScriptUtil.parseInt(text, index, commaPos);
			int statusIndex = ScriptUtil.parseInt(text, commaPos + 1, closePos);
			// Status index 0 to 4 selects hp, maxHp, mp, maxMp or experience; any other index
			// yields -1.
			return statusIndex == 0 ? host.party.getMember(memberId).hp
					: statusIndex == 1 ? host.party.getMember(memberId).maxHp
					: statusIndex == 2 ? host.party.getMember(memberId).mp
					: statusIndex == 3 ? host.party.getMember(memberId).maxMp
					: statusIndex == 4 ? host.party.getMember(memberId).experience : -1;
		}
		return ScriptUtil.parseInt(text, index, end);
	}

	/**
	 * Loads eight getStat values from each actor, replaces "\N" escapes with them and returns the
	 * arithmetic value of the resulting text.
	 */
	public static int expandTemplate(String source, Actor attacker, Actor defender, int eventId) {
		StringBuffer buffer = new StringBuffer();
		position = 0;
		eventValue = eventId;
		attackerSlots[0] = attacker.getStat(6, 0);
		attackerSlots[1] = attacker.getStat(6, 3);
		attackerSlots[2] = attacker.getStat(7, 0);
		attackerSlots[3] = attacker.getStat(7, 3);
		attackerSlots[4] = attacker.getStat(8, 0);
		attackerSlots[5] = attacker.getStat(8, 3);
		attackerSlots[6] = attacker.getStat(9, 0);
		attackerSlots[7] = attacker.getStat(9, 3);
		defenderSlots[0] = defender.getStat(6, 0);
		defenderSlots[1] = defender.getStat(6, 3);
		defenderSlots[2] = defender.getStat(7, 0);
		defenderSlots[3] = defender.getStat(7, 3);
		defenderSlots[4] = defender.getStat(8, 0);
		defenderSlots[5] = defender.getStat(8, 3);
		defenderSlots[6] = defender.getStat(9, 0);
		defenderSlots[7] = defender.getStat(9, 3);
		int escape;
		// Replace "\N" escapes (one or two digits) with slot values, then evaluate
		for (int i = 0; i < source.length(); i++) {
			char ch;
			if ((ch = source.charAt(i)) == '\\') {
				// A backslash is assumed to be followed by at least one digit; a second digit
				// extends the escape, so "\12" is defenderSlots[4] and "\18" the event id.
				escape = source.charAt(i + 1) - '0';
				if ((i + 2 < source.length()) && ((ch = source.charAt(i + 2)) >= '0') && (ch <= '9')) {
					escape = (escape * 10) + (ch - '0');
					i++;
				}
				if (escape == eventEscape) {
					buffer.append(eventValue);
				} else {
					if (escape < slotCount) {
						buffer.append(attackerSlots[escape]);
					} else {
						buffer.append(defenderSlots[escape - slotCount]);
					}
				}
				// Skips the first digit; the extra increment above already skipped a second one.
				i++;
			} else {
				buffer.append(ch);
			}
		}
		expression = buffer.toString();
		return parseSum();
	}

	/**
	 * Stores the value of the text after "]=" into the memory slot whose index is written between
	 * "mem[" and the last ']' before '='; that index may itself contain mem references. Without
	 * '=', slot 0 is written and the expression starts at index 2.
	 */
	public final int assign(String source) {
		int splitPos = 0;
		int target = 0;
		position = 0;
		int cursor;
		if ((cursor = source.indexOf("=")) != -1) {
			splitPos = ScriptUtil.lastIndexOf(source.substring(0, cursor), "]", 0);
			target = ScriptUtil.evalValue(resolveMemory(source.substring(source.indexOf("mem[") + "mem[".length(), splitPos), 0));
		}
		expression = resolveMemory(source.substring(splitPos + 2), 0);
		host.data.memory[target] = parseSum();
		return 0;
	}

	/**
	 * Left-associative sum of products: "2+3*4" gives 2, then on '+' parses 3*4 = 12, giving 14.
	 * Any other character is stepped back over and ends the sum, which lets a caller consume a
	 * closing ')'.
	 */
	private static int parseSum() {
		try {
			char current;
			int operand = parseProduct();
			for (; position < expression.length();) {
				if (((current = expression.charAt(position++)) == '+') || (current == '-')) {
					int tempValue = parseProduct();
					operand = (current == '+') ? operand + tempValue : operand - tempValue;
				} else {
					position--;
					return operand;
				}
			}
			return operand;
		} catch (Exception e) {
			return 0;
		}
	}

	private static int parseProduct() {
		try {
			char current;
			int operand = parseFactor();
			for (; position < expression.length();) {
				if (((current = expression.charAt(position++)) == '*') || (current == '/') || (current == '%')) {
					int tempValue = parseFactor();
					if (current == '*') {
						operand *= tempValue;
					} else if (current == '/') {
						// Division by zero throws, and the catch below turns the whole product
						// into 0.
						operand /= tempValue;
					} else {
						operand %= tempValue;
					}
				} else {
					position--;
					return operand;
				}
			}
			return operand;
		} catch (Exception e) {
			return 0;
		}
	}

	private static int parseFactor() {
		char current;
		// A parenthesised group is parsed as a full sum, and the ++ afterwards skips its ')'.
		if ((current = expression.charAt(position++)) == '(') {
			int operand = parseSum();
			position++;
			return operand;
		}
		StringBuffer accumulator = new StringBuffer();
		// The first character is always kept, so a leading '-' stays part of the token passed to
		// evalValue.
		accumulator.append(current);
		while (position < expression.length()) {
			current = expression.charAt(position++);
			if (((current < '0') || (current > '9')) && ((current < 'a') || (current > 'z')) && ((current < 'A') || (current > 'Z')) && (current != '[') && (current != ']')) {
				position--;
				break;
			}
			accumulator.append(current);
		}
		return ScriptUtil.evalValue(accumulator.toString());
	}

	// Replaces every "mem[...]" reference with its current value
	private static String resolveMemory(String source, int origin) {
		// Reading from the last "mem[" with its first following ']' resolves a nested reference
		// like "mem[mem[2]]" from the inside out, one substitution per pass.
		workBuffer.append(source);
		int openPos;
		int closePos;
		String current;
		while ((openPos = ScriptUtil.lastIndexOf((current = workBuffer.toString()), "mem[", 0)) != -1) {
			closePos = current.indexOf("]", openPos + 1);
			String segment = current.substring(openPos, closePos + 1);
			int value = ScriptUtil.evalValue(segment);
			workBuffer.delete(openPos, closePos + 1);
			workBuffer.insert(openPos, value);
		}
		expression = workBuffer.toString();
		// Clears the shared buffer so the next call starts empty; expression keeps the result.
		workBuffer.delete(0, workBuffer.length());
		return expression;
	}
}
