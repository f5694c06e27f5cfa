/*
 * Turns formula or script text into a tree of Operand objects. start stores the reference vectors,
 * reads the whole Reader and has scan split the text into tokens that always end with one T_EOF
 * token. The recursive-descent methods, from parseExpression down to parsePrimary, then consume
 * those tokens by advancing pos, each level building left-nested Expression nodes. Formula and
 * parameter references are looked up in the vectors that start stored, so start must run before
 * parseExpression, and expectEnd must run last to refuse leftover text. Subclasses change the
 * grammar through relationalAssign and namedOperand.
 */
package sellerio.reportdesigner.report;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sellerio.util.IFunctionConstants;

/**
 * The scanner and the expression grammar that the formula parser and the script parser share.
 * <pre>
 * expression := and ("or" and)*
 * and        := not ("and" not)*
 * not        := "not" not | relation
 * relation   := sum (("==" | "=" | "&lt;&gt;" | "&lt;" | "&lt;=" | "&gt;" | "&gt;=") sum)?
 * sum        := product (("+" | "-") product)*
 * product    := unary (("*" | "/") unary)*
 * unary      := ("-" | "+") unary | primary
 * primary    := number | "string" | 'string' | true | false | null | calendar field
 *             | MM/dd/yyyy | HH:mm:ss | MM/dd/yyyy HH:mm:ss
 *             | "(" expression ")" | "[" expression ("," expression)* "]"
 *             | element | "@"formula | ":"query parameter | "?"formula parameter
 *             | name "(" (expression ("," expression)*)? ")"
 * element    := ("COL(" integer ")" | "{"column"}" | "{"table.column"}" | "ID(" id ")" | "this" ["()"])
 *               ("[" row expression "]")? ("." attribute | ".getScriptValue()")?
 *             | "SUB"n"." (element | "@"formula)
 * </pre>
 * In a row expression ROW is the current row. Keywords are matched without regard to case.
 */
abstract class NewParserBase {

	/**
	 * Kinds of Tok; scan ends every token list with exactly one T_EOF token, which the lookahead
	 * methods rely on.
	 */
	static final int T_EOF = 0;
	static final int T_NUMBER = 1;
	static final int T_STRING = 2;
	static final int T_NAME = 3;
	static final int T_SYMBOL = 4;
	static final int T_COLUMNFIELD = 5;
	static final int T_FORMULA = 6;
	static final int T_QUERYPARAM = 7;
	static final int T_FORMULAPARAM = 8;
	/** The date, time and timestamp constants (DATE, TIME, TIMESTAMP of NewFormulaParserConstants). */
	static final int T_DATE = 9;
	static final int T_TIME = 10;
	static final int T_TIMESTAMP = 11;
	/**
	 * Tried before numbers, so 12/31/2020 scans as one date token rather than 12 / 31 / 2020; a
	 * bare HH:mm:ss is a time.
	 */
	private static final Pattern DATE_TIME = Pattern
			.compile("\\d{1,2}/\\d{1,2}/\\d{4}( \\d{2}:\\d{2}:\\d{2})?|\\d{2}:\\d{2}:\\d{2}");

	/**
	 * One scanned token; line and column are 1-based and give its first character, and image drops
	 * the quotes of strings and the sigil of @, : and ? references.
	 */
	static class Tok {
		int kind;
		String image;
		int line;
		int column;

		Tok(int kind, String image, int line, int column) {
			this.kind = kind;
			this.image = image;
			this.line = line;
			this.column = column;
		}
	}

	private final Reader in;
	/**
	 * pos is the index of the next unread token; next does not move it past the T_EOF token.
	 */
	List<Tok> tokens;
	int pos;

	/**
	 * Set by start and read only when references are resolved, by formulaReference and parameter.
	 */
	Vector formulas;
	Vector queryParams;
	Vector formulaParams;
	String name;

	NewParserBase(Reader in) {
		this.in = in;
	}

	/** Reads the text and splits it into tokens. */
	void start(Vector formulas, Vector queryParams, Vector formulaParams, String name) throws ParseException {
		this.formulas = formulas;
		this.queryParams = queryParams;
		this.formulaParams = formulaParams;
		this.name = name;
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[1024];
		try {
			// Reads until read returns no characters, so the whole text is scanned at once.
			for (int n; (n = in.read(buf)) > 0;)
				sb.append(buf, 0, n);
		} catch (IOException ex) {
			// An I/O failure is reported as a ParseException carrying the IOException's message.
			throw new ParseException(ex.getMessage());
		}
		tokens = scan(sb.toString());
		// Resets the cursor so a new parse starts at the first token.
		pos = 0;
	}

	// ---------------------------------------------------------------- scanner

	private static List<Tok> scan(String s) throws ParseException {
		List<Tok> list = new ArrayList<Tok>();
		// lineStart is the index of the current line's first character; in "a\n  b" the b has i 4
		// and lineStart 2, so column 3.
		int i = 0, line = 1, lineStart = 0, n = s.length();
		while (true) {
			// white space and // comments
			while (i < n) {
				char c = s.charAt(i);
				if (c == '\n') {
					line++;
					lineStart = i + 1;
					i++;
				} else if (c == ' ' || c == '\t' || c == '\r' || c == '\f') {
					i++;
				} else if (c == '/' && i + 1 < n && s.charAt(i + 1) == '/') {
					// Stops before the newline, so the next pass of the loop still counts the
					// line.
					while (i < n && s.charAt(i) != '\n')
						i++;
				} else {
					break;
				}
			}
			int col = i - lineStart + 1;
			if (i >= n) {
				// The end token takes the position just after the last character, so errors at the
				// end point there.
				list.add(new Tok(T_EOF, "<EOF>", line, col));
				return list;
			}
			char c = s.charAt(i);
			int start = i;
			// The region starts at i and lookingAt anchors the match there, so a date is
			// recognised only where a token begins.
			Matcher m = DATE_TIME.matcher(s).region(i, n);
			if (m.lookingAt()) {
				i = m.end();
				String image = m.group();
				// No ':' means DATE, no '/' means TIME, both means TIMESTAMP, as in "1/2/2020
				// 10:00:00".
				list.add(new Tok(image.indexOf(':') < 0 ? T_DATE : image.indexOf('/') < 0 ? T_TIME : T_TIMESTAMP,
						image, line, col));
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
				while (i < n && Character.isDigit(s.charAt(i)))
					i++;
				// A fraction is taken only when a digit follows the dot, so "3.x" gives the number
				// 3, then "." and the name x.
				if (i < n && s.charAt(i) == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1))) {
					i++;
					while (i < n && Character.isDigit(s.charAt(i)))
						i++;
				}
				// An exponent is taken only if digits follow, so "1e-3" is one number while "2e"
				// is the number 2 followed by the name e.
				if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
					int j = i + 1;
					if (j < n && (s.charAt(j) == '+' || s.charAt(j) == '-'))
						j++;
					if (j < n && Character.isDigit(s.charAt(j))) {
						i = j;
						while (i < n && Character.isDigit(s.charAt(i)))
							i++;
					}
				}
				list.add(new Tok(T_NUMBER, s.substring(start, i), line, col));
			} else if (c == '"' || c == '\'') {
				// The opening quote character also closes the string, so the other quote kind is
				// kept literally, as in 'say "hi"'.
				StringBuilder sb = new StringBuilder();
				i++;
				while (true) {
					if (i >= n || s.charAt(i) == '\n')
						throw lexicalError(line, col, "unterminated string");
					char d = s.charAt(i);
					if (d == c) {
						i++;
						break;
					}
					if (d == '\\' && i + 1 < n) {
						char e = s.charAt(i + 1);
						// \n, \t and \r become control characters; any other escaped character is
						// kept as is, so \" yields " and \\ yields \.
						sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e);
						i += 2;
					} else {
						sb.append(d);
						i++;
					}
				}
				Tok t = new Tok(T_STRING, sb.toString(), line, col);
				list.add(t);
			} else if (Character.isLetter(c) || c == '_') {
				while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_'))
					i++;
				list.add(new Tok(T_NAME, s.substring(start, i), line, col));
			} else if ((c == '@' || c == ':' || c == '?') && i + 1 < n
					&& (Character.isLetterOrDigit(s.charAt(i + 1)) || s.charAt(i + 1) == '_')) {
				i++;
				while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_'))
					i++;
				// The image drops the sigil: "@Total" gives a T_FORMULA token "Total".
				list.add(new Tok(c == '@' ? T_FORMULA : c == ':' ? T_QUERYPARAM : T_FORMULAPARAM,
						s.substring(start + 1, i), line, col));
			} else if (c == '{' && isColumnField(s, i)) {
				int end = s.indexOf('}', i);
				// isColumnField has checked that a "}" exists, so end is not -1; "{ Orders.Price
				// }" gives "Orders.Price".
				list.add(new Tok(T_COLUMNFIELD, s.substring(i + 1, end).trim(), line, col));
				i = end + 1;
			} else {
				// Two-character operators are tried first, so "<=" is not split into "<" and "=".
				String two = i + 1 < n ? s.substring(i, i + 2) : "";
				if (two.equals("==") || two.equals("<>") || two.equals("<=") || two.equals(">=")
						|| two.equals("[]")) {
					list.add(new Tok(T_SYMBOL, two, line, col));
					i += 2;
				} else if ("+-*/=<>(){}[],;.".indexOf(c) >= 0) {
					list.add(new Tok(T_SYMBOL, String.valueOf(c), line, col));
					i++;
				} else {
					// Any other character, such as "#", is a lexical error at its position.
					throw lexicalError(line, col, "\"" + c + "\"");
				}
			}
		}
	}

	/**
	 * "{" opens a column field ({Price}, {Orders.Price}) when a "}" closes it on the same line with
	 * no ";" or "{" before it; else it opens a block of statements.
	 */
	private static boolean isColumnField(String s, int i) {
		int end = s.indexOf('}', i);
		if (end < 0)
			return false;
		String inner = s.substring(i + 1, end);
		// Blank braces, or an inner text with "=", such as {x=1}, also count as a block.
		return inner.trim().length() > 0 && inner.indexOf(';') < 0 && inner.indexOf('{') < 0
				&& inner.indexOf('\n') < 0 && inner.indexOf('=') < 0;
	}

	private static ParseException lexicalError(int line, int column, String what) {
		return new ParseException("Lexical error at line " + line + ", column " + column
				+ ". Encountered: " + what);
	}

	// ---------------------------------------------------------------- token helpers

	Tok peek() {
		return tokens.get(pos);
	}

	Tok peek(int ahead) {
		// Lookahead past the end is clamped to the last token, which is T_EOF, instead of
		// throwing.
		int i = Math.min(pos + ahead, tokens.size() - 1);
		return tokens.get(i);
	}

	Tok next() {
		Tok t = tokens.get(pos);
		// Repeated calls at the end keep returning the T_EOF token.
		if (t.kind != T_EOF)
			pos++;
		return t;
	}

	boolean isSymbol(Tok t, String symbol) {
		return t.kind == T_SYMBOL && t.image.equals(symbol);
	}

	boolean isKeyword(Tok t, String keyword) {
		return t.kind == T_NAME && t.image.equalsIgnoreCase(keyword);
	}

	boolean acceptSymbol(String symbol) {
		if (isSymbol(peek(), symbol)) {
			// Consumes the token only on a match, so callers can probe for optional symbols.
			pos++;
			return true;
		}
		return false;
	}

	void expectSymbol(String symbol) throws ParseException {
		if (!acceptSymbol(symbol))
			throw error(peek(), "\"" + symbol + "\"");
	}

	ParseException error(Tok t, String expected) {
		// String images are quoted again, so the message shows the text as written.
		String found = t.kind == T_EOF ? "<EOF>" : t.kind == T_STRING ? "\"" + t.image + "\"" : t.image;
		return new ParseException("Encountered \"" + found + "\" at line " + t.line + ", column "
				+ t.column + "." + (expected == null ? "" : "\nWas expecting: " + expected));
	}

	// ---------------------------------------------------------------- expressions

	Operand parseExpression() throws ParseException {
		Operand left = parseAnd();
		// Builds to the left: "a or b or c" becomes OR(OR(a, b), c); parseAnd binds tighter.
		while (isKeyword(peek(), "or")) {
			next();
			left = new Expression("OR", left, parseAnd());
		}
		return left;
	}

	private Operand parseAnd() throws ParseException {
		Operand left = parseNot();
		while (isKeyword(peek(), "and")) {
			next();
			left = new Expression("AND", left, parseNot());
		}
		return left;
	}

	private Operand parseNot() throws ParseException {
		// "not" followed by "(" is left to parseName as a function call; otherwise it is a prefix
		// that may repeat, as in "not not x".
		if (isKeyword(peek(), "not") && !isSymbol(peek(1), "(")) {
			next();
			Vector args = new Vector();
			args.addElement(parseNot());
			return new Function("not", args);
		}
		return parseRelation();
	}

	private Operand parseRelation() throws ParseException {
		Operand left = parseSum();
		Tok t = peek();
		if (t.kind == T_SYMBOL && (t.image.equals("==") || t.image.equals("<>") || t.image.equals("<")
				|| t.image.equals("<=") || t.image.equals(">") || t.image.equals(">=")
				|| (t.image.equals("=") && relationalAssign()))) {
			next();
			String op = t.image.equals("=") ? "==" : t.image;
			left = new Expression(op, left, parseSum());
		}
		return left;
	}

	/** Whether "=" in an expression compares (formulas) rather than ends it (scripts). */
	boolean relationalAssign() {
		// Formulas always compare with "="; a script parser overrides this.
		return true;
	}

	private Operand parseSum() throws ParseException {
		Operand left = parseProduct();
		// Left-nested, so "8 - 3 - 2" is (8 - 3) - 2, giving 3.
		while (isSymbol(peek(), "+") || isSymbol(peek(), "-")) {
			String op = next().image;
			left = new Expression(op, left, parseProduct());
		}
		return left;
	}

	private Operand parseProduct() throws ParseException {
		Operand left = parseUnary();
		while (isSymbol(peek(), "*") || isSymbol(peek(), "/")) {
			String op = next().image;
			left = new Expression(op, left, parseUnary());
		}
		return left;
	}

	private Operand parseUnary() throws ParseException {
		if (isSymbol(peek(), "-")) {
			next();
			Operand op = parseUnary();
			// A minus before a numeric constant folds into a constant with the negated value; any
			// other operand becomes the expression 0 - operand.
			if (op instanceof Constant && ((Constant) op).getValue() instanceof Double)
				return new Constant(0, "-" + op, -((Double) ((Constant) op).getValue()));
			return new Expression("-", new Constant(0, "0", Double.valueOf(0)), op);
		}
		if (isSymbol(peek(), "+")) {
			next();
			// Unary plus adds no node.
			return parseUnary();
		}
		return parsePrimary();
	}

	Operand parsePrimary() throws ParseException {
		Tok t = peek();
		switch (t.kind) {
		case T_NUMBER:
			next();
			// The scanner's digit, fraction and exponent rules make the image a valid Double text.
			return new Constant(0, t.image, Double.valueOf(t.image));
		case T_STRING:
			next();
			return new Constant(1, "\"" + t.image + "\"", t.image);
		case T_DATE:
		case T_TIME:
		case T_TIMESTAMP:
			next();
			try {
				// DATE, TIME and TIMESTAMP map in order to 3, 4 and 5; any exception from
				// createDateTime becomes a ParseException with its message.
				return new Constant(t.kind - T_DATE + 3, t.image, FormulaParser.createDateTime(t.image));
			} catch (Exception ex) {
				throw new ParseException(ex.getMessage());
			}
		case T_COLUMNFIELD:
			next();
			return parseElementSuffix(columnField(t.image));
		case T_FORMULA:
			next();
			// 0 selects the report's own formulas.
			return formulaReference(t, 0);
		case T_QUERYPARAM:
			next();
			return parameter(queryParams, t.image);
		case T_FORMULAPARAM:
			next();
			return parameter(formulaParams, t.image);
		case T_SYMBOL:
			if (t.image.equals("(")) {
				next();
				Operand op = parseExpression();
				expectSymbol(")");
				// Parentheses only group and leave no node in the tree.
				return op;
			}
			if (t.image.equals("[")) {
				next();
				return parseArray();
			}
			// Any other symbol, such as a stray ")", is unexpected here.
			throw error(t, null);
		case T_NAME:
			return parseName();
		default:
			throw error(t, null);
		}
	}

	/** [a, b, c]: constants become an array of values, else an array of operands. */
	Operand parseArray() throws ParseException {
		Vector ops = new Vector();
		if (!isSymbol(peek(), "]")) {
			do {
				ops.addElement(parseExpression());
			} while (acceptSymbol(","));
		}
		expectSymbol("]");
		boolean constants = true;
		for (int i = 0; i < ops.size(); i++)
			constants &= ops.elementAt(i) instanceof Constant;
		// When every item is a Constant the array holds their values, typed by the first item: [1,
		// 2] holds 1.0 and 2.0, while [1, x] holds operands.
		if (constants && ops.size() > 0) {
			Vector values = new Vector();
			for (int i = 0; i < ops.size(); i++)
				values.addElement(((Constant) ops.elementAt(i)).getValue());
			ArraySet array = new ArraySet(values);
			array.setDatatype(((Constant) ops.elementAt(0)).datatype);
			return array;
		}
		return new ArraySet(ops, true);
	}

	private Operand parseName() throws ParseException {
		Tok t = next();
		String word = t.image;
		// Whether the name is a call depends only on the token after it being "(".
		boolean call = isSymbol(peek(), "(");
		if (word.equalsIgnoreCase("true") || word.equalsIgnoreCase("false"))
			return new Constant(2, word, Boolean.valueOf(word.toLowerCase()));
		if (word.equalsIgnoreCase("null"))
			return new Constant(1, "null", null);
		if (word.equalsIgnoreCase("this")) {
			if (call) {
				next();
				expectSymbol(")");
			}
			return parseElementSuffix(new ScriptReportElement(true));
		}
		if (word.equalsIgnoreCase("COL") && call) {
			next();
			Tok n = next();
			// COL takes an integer literal only, so COL(2.5) is refused.
			if (n.kind != T_NUMBER || n.image.indexOf('.') >= 0)
				throw error(n, "<INTEGER>");
			expectSymbol(")");
			return parseElementSuffix(new ScriptReportElement(Integer.parseInt(n.image)));
		}
		if (word.equalsIgnoreCase("ID") && call) {
			next();
			Tok n = next();
			if (n.kind != T_STRING && n.kind != T_NAME && n.kind != T_NUMBER)
				throw error(n, "<ID>");
			expectSymbol(")");
			return parseElementSuffix(new ScriptReportElement(n.image));
		}
		// ROW without parentheses is the index of the current row.
		if (word.equalsIgnoreCase("ROW") && !call) {
			return new Function("getRowIndexOfCurrentTable", new Vector());
		}
		// SUB followed only by digits and then a dot names a sub-report: SUB2.@x refers to
		// sub-report 2; SUB alone or SUBx falls through to the cases below.
		if (word.length() > 3 && word.substring(0, 3).equalsIgnoreCase("SUB") && isDigits(word.substring(3))
				&& isSymbol(peek(), ".")) {
			next();
			return subReportReference(Integer.parseInt(word.substring(3)));
		}
		// Any other name followed by "(" is a function call with the name as written and its
		// comma-separated arguments.
		if (call) {
			next();
			Vector args = new Vector();
			if (!isSymbol(peek(), ")")) {
				do {
					args.addElement(parseExpression());
				} while (acceptSymbol(","));
			}
			expectSymbol(")");
			return new Function(word, args);
		}
		// The subclass hook is tried before calendar fields, so a declared name wins over a field
		// of the same spelling.
		Operand named = namedOperand(t);
		if (named != null)
			return named;
		for (String field : IFunctionConstants.CALENDAR_CONST) {
			if (field.equalsIgnoreCase(word))
				return new Constant(6, word, word);
		}
		throw error(t, null);
	}

	/** A name that the script declares; none in a formula. */
	Operand namedOperand(Tok t) throws ParseException {
		return null;
	}

	private static boolean isDigits(String s) {
		if (s.length() == 0)
			return false;
		for (int i = 0; i < s.length(); i++)
			if (!Character.isDigit(s.charAt(i)))
				return false;
		return true;
	}

	private ScriptReportElement columnField(String text) {
		// The last dot splits table from column: "a.b.c" gives table "a.b" and column "c"; a dot
		// first or last leaves the whole text as the column.
		int dot = text.lastIndexOf('.');
		if (dot > 0 && dot < text.length() - 1)
			return new ScriptReportElement(text.substring(0, dot).trim(), text.substring(dot + 1).trim());
		return new ScriptReportElement(null, text);
	}

	/** The row index ([expression]) and the attribute (.name or .getScriptValue()) of an element. */
	private Operand parseElementSuffix(ScriptReportElement elt) throws ParseException {
		// The row index comes before the attribute, as in {Price}[ROW - 1].visible.
		if (isSymbol(peek(), "[")) {
			next();
			elt.setRowIndex(parseExpression());
			expectSymbol("]");
		}
		// A dot is taken only when a name follows; getScriptValue must be followed by "()" and
		// marks the element, while any other attribute wraps it in an ArraySet.
		if (isSymbol(peek(), ".") && peek(1).kind == T_NAME) {
			next();
			Tok attr = next();
			if (attr.image.equals("getScriptValue")) {
				expectSymbol("(");
				expectSymbol(")");
				elt.setUseScriptedValue(true);
			} else {
				return new ArraySet(attr.image, elt);
			}
		}
		return elt;
	}

	/** SUBn.{column}, SUBn.COL(i), SUBn.@formula: n counts the sub-reports from 1. */
	private Operand subReportReference(int n) throws ParseException {
		Tok t = peek();
		if (t.kind == T_FORMULA) {
			next();
			return formulaReference(t, n);
		}
		// After SUBn. the primary must be an element, bare or inside an attribute ArraySet; its
		// index is stored from 0, so SUB1.{Price} gets 0.
		Operand op = parsePrimary();
		ScriptReportElement elt = op instanceof ScriptReportElement ? (ScriptReportElement) op
				: op instanceof ArraySet ? ((ArraySet) op).scriptRptElt : null;
		if (elt == null)
			throw error(t, "<COLUMNFIELD>");
		elt.setSubReportIndex(n - 1);
		return op;
	}

	/**
	 * @formula: the formula of that name of the report (n = 0) or of its sub-report n. A formula
	 * that is not yet known is looked up by name when it is computed.
	 */
	private Operand formulaReference(Tok t, int n) throws ParseException {
		// Only the report's own references are checked, so "@X" inside formula X is refused while
		// SUB1.@X is allowed.
		if (n == 0 && name != null && name.equals(t.image))
			throw new ParseException("Formula @" + t.image + " refers to itself at line " + t.line
					+ ", column " + t.column + ".");
		Formula found = null;
		Vector list = formulaList(n);
		for (int i = 0; list != null && i < list.size(); i++) {
			Object o = list.elementAt(i);
			// Formula names match with case, unlike parameter names.
			if (o instanceof Formula && t.image.equals(((Formula) o).getName())) {
				found = (Formula) o;
				break;
			}
		}
		if (n == 0)
			return found != null ? found : new Formula(t.image);
		// A sub-report reference is always a new Formula that carries the zero-based index and the
		// found formula, which may be null.
		Formula ref = new Formula(t.image);
		ref.setSubReportIndex(n - 1);
		ref.setFormula(found);
		return ref;
	}

	/** The formulas of the report (n = 0) or of its sub-report n. */
	private Vector formulaList(int n) {
		if (formulas == null || formulas.isEmpty())
			return null;
		// A vector of vectors is indexed by n: with [[a, b], [c]], n 1 gives [c] and n 2 gives
		// null; a flat vector serves only n 0.
		if (formulas.elementAt(0) instanceof Vector)
			return n < formulas.size() ? (Vector) formulas.elementAt(n) : null;
		return n == 0 ? formulas : null;
	}

	private Operand parameter(Vector params, String paramName) {
		for (int i = 0; params != null && i < params.size(); i++) {
			Object o = params.elementAt(i);
			// Parameter names match without regard to case; an unknown name becomes a new
			// Parameter.
			if (o instanceof Parameter && paramName.equalsIgnoreCase(((Parameter) o).name))
				return (Parameter) o;
		}
		return new Parameter(paramName);
	}

	void expectEnd() throws ParseException {
		// Leftover tokens are refused: "1 2" reports "2" and expects <EOF>.
		if (peek().kind != T_EOF)
			throw error(peek(), "<EOF>");
	}
}
