/*
 * Parses a report script into three vectors: declared variables, declared arrays and executable
 * statements. parse resets the two name tables, then reads statements until end of input, and
 * parseStatement picks a form from its first one or two tokens. Declarations add names to the
 * tables. Later assignments and namedOperand, which the inherited expression parser calls for each
 * name it meets, look names up there, so a name must be declared before it is used. Constant
 * initialisers become the variable's initial value, and any other initialiser becomes an
 * assignment placed at the declaration's position.
 */
package sellerio.reportdesigner.report;

import java.io.Reader;
import java.util.Vector;

/**
 * Parses the text of a report script into its variables, arrays and statements. Expressions
 * follow the formula grammar (NewParserBase); the statements are:
 * <pre>
 * statement := type ("[]")? name ("=" expression)? ";"         declaration
 *            | name "=" expression ";"                          assignment
 *            | name "[" expression "]" "=" expression ";"       array element
 *            | attribute "=" expression ";"                     cell attribute (Script.CELLATTR)
 *            | "if" "(" expression ")" block ("else" (if statement | block))?
 *            | "while" "(" expression ")" block
 *            | ";"
 * block     := "{" statement* "}" | statement
 * type      := Number | String | Boolean | DateVar | Time | DateTime
 * </pre>
 */
public class NewScriptParser extends NewParserBase implements NewScriptParserConstants {

	/**
	 * typeOf returns a word's position in this array, which is the type code given to Variable and
	 * ArraySet, so reordering it changes every declared type (e.g. "String" gives 1).
	 */
	private static final String[] TYPES = { "Number", "String", "Boolean", "DateVar", "Time", "DateTime" };

	/**
	 * Searched linearly and case-sensitively by findVariable; parseDeclaration keeps a name from
	 * being both a variable and an array.
	 */
	private Vector variables;
	private Vector arrays;

	public NewScriptParser(Reader stream) {
		super(stream);
	}

	/**
	 * @return the variables, the arrays and the statements of the script
	 */
	public Vector[] parse(Vector formulas, Vector queryParams, Vector formulaParams, String name,
			Report report) throws ParseException {
		start(formulas, queryParams, formulaParams, name);
		// Fresh tables on each call, so names declared in an earlier parse are not visible.
		variables = new Vector();
		arrays = new Vector();
		Vector statements = new Vector();
		while (peek().kind != T_EOF)
			parseStatement(statements);
		return new Vector[] { variables, arrays, statements };
	}

	private void parseStatement(Vector statements) throws ParseException {
		Tok t = peek();
		if (acceptSymbol(";"))
			return;
		// A braced block is flattened into the enclosing list, so braces give no scope and names
		// declared inside stay visible afterwards.
		if (isSymbol(t, "{")) {
			statements.addAll(parseBlock());
			return;
		}
		if (t.kind != T_NAME)
			throw error(t, "<IDENTIFIER>");
		int type = typeOf(t.image);
		// A type word starts a declaration only when a name or "[]" follows, so "Number = 5;"
		// falls through and is treated as an assignment to something named Number.
		if (type >= 0 && (peek(1).kind == T_NAME || isSymbol(peek(1), "[]"))) {
			next();
			parseDeclaration(type, statements);
		} else if (t.image.equals("if") && isSymbol(peek(1), "(")) {
			statements.addElement(parseIf());
		} else if (t.image.equals("while") && isSymbol(peek(1), "(")) {
			next();
			expectSymbol("(");
			Operand cnd = parseExpression();
			expectSymbol(")");
			statements.addElement(new WhileStatement(cnd, parseBlock()));
		} else {
			next();
			Variable var = findVariable(t.image);
			ArraySet array = findArray(t.image);
			// An array name without "[" fails here, finds no variable and, unless it matches an
			// attribute, is reported as undeclared.
			if (array != null && isSymbol(peek(), "[")) {
				next();
				Operand index = parseExpression();
				expectSymbol("]");
				expectSymbol("=");
				statements.addElement(new AssignStmt(array, index, parseExpression()));
			} else if (var != null) {
				expectSymbol("=");
				statements.addElement(new AssignStmt(var, parseExpression()));
			} else if (isAttribute(t.image)) {
				expectSymbol("=");
				statements.addElement(new CellAttrAssignStmt(t.image, parseExpression()));
			} else {
				throw new ParseException("Variable " + t.image + " is not declared at line "
						+ t.line + ", column " + t.column + ".");
			}
			expectSymbol(";");
		}
	}

	private IfStatement parseIf() throws ParseException {
		next();
		expectSymbol("(");
		Operand cnd = parseExpression();
		expectSymbol(")");
		Vector thenStmts = parseBlock();
		Vector elseStmts = null;
		// An "else if" is stored as a one-element else list holding the nested IfStatement; with
		// no else the list stays null.
		if (isKeyword(peek(), "else") && peek().image.equals("else")) {
			next();
			if (peek().image.equals("if") && isSymbol(peek(1), "(")) {
				elseStmts = new Vector();
				elseStmts.addElement(parseIf());
			} else {
				elseStmts = parseBlock();
			}
		}
		return new IfStatement(cnd, thenStmts, elseStmts);
	}

	private Vector parseBlock() throws ParseException {
		Vector stmts = new Vector();
		// Without braces the block is exactly one statement, which may add nothing (";" or a
		// constant-initialised declaration).
		if (acceptSymbol("{")) {
			while (!isSymbol(peek(), "}")) {
				if (peek().kind == T_EOF)
					throw error(peek(), "\"}\"");
				parseStatement(stmts);
			}
			next();
		} else {
			parseStatement(stmts);
		}
		return stmts;
	}

	private void parseDeclaration(int type, Vector statements) throws ParseException {
		boolean isArray = acceptSymbol("[]");
		Tok t = next();
		if (t.kind != T_NAME)
			throw error(t, "<IDENTIFIER>");
		if (findVariable(t.image) != null || findArray(t.image) != null)
			throw new ParseException("Variable " + t.image + " is declared twice at line " + t.line
					+ ", column " + t.column + ".");
		if (isArray) {
			// The array is registered before its initialiser is parsed.
			ArraySet array = new ArraySet(t.image, type);
			arrays.addElement(array);
			if (acceptSymbol("=")) {
				Tok at = peek();
				Operand init = parseExpression();
				// Only an ArraySet initialiser passes; one with size() 0 but operandSize() above 0
				// is rejected, while one with both 0 gives an empty value list.
				if (!(init instanceof ArraySet) || ((ArraySet) init).size() == 0
						&& ((ArraySet) init).operandSize() > 0)
					throw error(at, "[ constants ]");
				Vector values = new Vector();
				for (int i = 0; i < ((ArraySet) init).size(); i++)
					values.addElement(((ArraySet) init).getElement(i));
				// The same copied Vector becomes both the initial and the current value.
				array.setInitValue(values);
				array.setValue(values);
			}
		} else {
			Variable var = new Variable(type, t.image);
			variables.addElement(var);
			if (acceptSymbol("=")) {
				Operand init = parseExpression();
				// A non-constant initialiser such as "Number n = a + 1;" becomes an AssignStmt at
				// this point in the statement order.
				if (init instanceof Constant) {
					var.setInitValue(init);
					var.setExpression(init);
				} else {
					statements.addElement(new AssignStmt(var, init));
				}
			}
		}
		expectSymbol(";");
	}

	@Override
	Operand namedOperand(Tok t) throws ParseException {
		// Variables are checked before arrays; null tells the inherited parser that the name is
		// not a script name.
		Variable var = findVariable(t.image);
		if (var != null)
			return var;
		ArraySet array = findArray(t.image);
		if (array != null) {
			if (acceptSymbol("[")) {
				Operand index = parseExpression();
				expectSymbol("]");
				return new ArrayElement(array, index);
			}
			return array;
		}
		return null;
	}

	private Variable findVariable(String varName) {
		for (int i = 0; i < variables.size(); i++) {
			Variable var = (Variable) variables.elementAt(i);
			if (var.getName().equals(varName))
				return var;
		}
		return null;
	}

	private ArraySet findArray(String arrayName) {
		for (int i = 0; i < arrays.size(); i++) {
			ArraySet array = (ArraySet) arrays.elementAt(i);
			if (array.getName().equals(arrayName))
				return array;
		}
		return null;
	}

	private static int typeOf(String word) {
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i].equals(word))
				return i;
		return -1;
	}

	/**
	 * Matches, ignoring case, any name in the three Script attribute lists, or VALIGN.
	 */
	private static boolean isAttribute(String word) {
		for (String a : Script.CELLATTR)
			if (a.equalsIgnoreCase(word))
				return true;
		for (String a : Script.TABLEATTR)
			if (a.equalsIgnoreCase(word))
				return true;
		for (String a : Script.SECTIONATTR)
			if (a.equalsIgnoreCase(word))
				return true;
		return word.equalsIgnoreCase("VALIGN");
	}
}
