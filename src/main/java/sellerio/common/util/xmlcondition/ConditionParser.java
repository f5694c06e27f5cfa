/*
 * Turns the text of an XML query condition into a tree by recursive descent: next() reads one
 * token into kind and image, and condition, term and factor consume tokens by precedence, so AND
 * binds tighter than OR and both group to the left. Each comparison becomes an XMLConditionNode
 * for a field found by its display name, with its values converted to the field's data type or
 * resolved to a QueryInParam. Each AND or OR becomes an XMLOperatorNode with two children. The
 * Reader is used up as parsing goes, so each instance parses one condition.
 */
package sellerio.common.util.xmlcondition;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

import sellerio.common.paramquery.QueryInParam;
import sellerio.common.util.internal.SQL;
import sellerio.common.util.internal.XMLConditionNode;
import sellerio.common.util.internal.XMLDataTypeUtil;
import sellerio.common.util.internal.XMLDefaultTreeNode;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.common.util.internal.XMLOperatorNode;

/**
 * Parses the condition of an XML query, as the condition builder writes it, into a tree of
 * XMLOperatorNode and XMLConditionNode:
 * <pre>
 * condition ::= term ( "or" term )*
 * term      ::= factor ( "and" factor )*
 * factor    ::= "(" condition ")"
 *             | PATH ( "=" | "&lt;&gt;" | "&gt;" | "&gt;=" | "&lt;" | "&lt;=" ) value
 *             | PATH "in" "(" value ( "," value )* ")"
 *             | PATH "between" value "and" value
 * value     ::= QUOTEDSTR | INTEGER | DOUBLE | DATE | "true" | "false" | QUERYPARAM
 * </pre>
 * A PATH names a field as "/a/b" or "/a/b/@attr"; a QUERYPARAM (":name") a parameter of the
 * query. Keywords take any case. Each value is read as the data type of its field (string,
 * int, double, date in the field's date format, boolean).
 */
public class ConditionParser implements ConditionParserConstants {
	private final Reader in;
	/**
	 * -2 means no character is held back; -1 cannot serve because read() returns it at end of
	 * input.
	 */
	private int peekChar = -2;
	private int line = 1;
	private int column = 0;

	/**
	 * The current token: its kind constant and its exact text, with quotes, the leading colon and
	 * the original case kept; tokenLine and tokenColumn give the position of its first character.
	 */
	private int kind;
	private String image;
	private int tokenLine;
	private int tokenColumn;

	private XMLFieldInfo[] fields;
	private Vector params;

	public ConditionParser(Reader in) {
		this.in = in;
	}

	/**
	 * Parses the condition; fields are the fields it may name and params the parameters
	 * (QueryInParam) that its QUERYPARAMs may name.
	 */
	public XMLDefaultTreeNode parse(XMLFieldInfo[] fields, Vector params) throws ParseException {
		this.fields = fields;
		this.params = params;
		try {
			// Reads the first token, since every rule expects the current token to be read
			// already.
			next();
			XMLDefaultTreeNode root = condition();
			// Text left after a complete condition, such as a stray ')', is reported with no
			// expected token.
			if (kind != EOF) {
				throw unexpected(null);
			}
			return root;
		} catch (IOException ex) {
			throw new ParseException(ex.toString());
		}
	}

	private XMLDefaultTreeNode condition() throws ParseException, IOException {
		// Each OR operand is a whole term, so "p or q and r" gives OR(p, AND(q, r)), and "p or q
		// or r" folds to the left as OR(OR(p, q), r).
		XMLDefaultTreeNode left = term();
		while (kind == OR) {
			next();
			left = operator("OR", XMLOperatorNode.OR, left, term());
		}
		return left;
	}

	private XMLDefaultTreeNode term() throws ParseException, IOException {
		XMLDefaultTreeNode left = factor();
		while (kind == AND) {
			next();
			left = operator("AND", XMLOperatorNode.AND, left, factor());
		}
		return left;
	}

	private static XMLDefaultTreeNode operator(String name, int op, XMLDefaultTreeNode left,
			XMLDefaultTreeNode right) {
		XMLOperatorNode node = new XMLOperatorNode(name, op);
		node.add(left);
		node.add(right);
		return node;
	}

	private XMLDefaultTreeNode factor() throws ParseException, IOException {
		if (kind == LPAREN) {
			next();
			XMLDefaultTreeNode node = condition();
			expect(RPAREN);
			return node;
		}
		if (kind != PATH) {
			throw unexpected("a field path");
		}
		// The field is looked up while the path is still the current token, so an unknown-field
		// error points at the path itself.
		XMLFieldInfo field = findField(image);
		String text = image;
		next();
		int type;
		Vector values = new Vector();
		// Operator codes passed to XMLConditionNode: 0 =, 1 <>, 2 >, 3 >=, 4 <, 5 <=, 6 in, 7
		// between.
		switch (kind) {
		case EQ:
			type = 0;
			break;
		case NE:
			type = 1;
			break;
		case GT:
			type = 2;
			break;
		case GE:
			type = 3;
			break;
		case LT:
			type = 4;
			break;
		case LE:
			type = 5;
			break;
		case IN:
			type = 6;
			break;
		case BETWEEN:
			type = 7;
			break;
		default:
			throw unexpected("an operator");
		}
		// The stored condition text is only the path and operator as written, for example "/a/b
		// >="; the values are kept separately.
		text += " " + image;
		next();
		if (type == 6) {
			expect(LPAREN);
			values.addElement(value(field));
			while (kind == COMMA) {
				next();
				values.addElement(value(field));
			}
			expect(RPAREN);
		} else if (type == 7) {
			values.addElement(value(field));
			// BETWEEN consumes its own AND here, so in "/a between 1 and 5 and /b = 2" the second
			// AND is left for term() as a conjunction.
			expect(AND);
			values.addElement(value(field));
		} else {
			values.addElement(value(field));
		}
		XMLConditionNode node = new XMLConditionNode(field.getDisplayName(), field.getPath(),
				field.getAttributeName(), type, values);
		node.setXMLFieldInfo(field);
		node.setCondition(text);
		return node;
	}

	/**
	 * Compares the path text exactly with each field's display name and returns the first match; a
	 * null field array makes every path unknown.
	 */
	private XMLFieldInfo findField(String path) throws ParseException {
		for (int i = 0; fields != null && i < fields.length; i++) {
			if (path.equals(fields[i].getDisplayName())) {
				return fields[i];
			}
		}
		throw new ParseException("Unknown field " + path + " at line " + tokenLine
				+ ", column " + tokenColumn);
	}

	private Object value(XMLFieldInfo field) throws ParseException, IOException {
		// An attribute field is typed by its attribute data type, any other field by its element
		// data type.
		String dataType = field.getXMLType() == SQL.XML_TYPE_ATTRIBUTE ? field.getAttributeDataType()
				: field.getElementDataType();
		Object value;
		if (kind == QUERYPARAM) {
			value = null;
			String name = image.substring(1);
			// There is no break, so when several parameters share a name the last one wins; the
			// node keeps the QueryInParam itself, not a value.
			for (int i = 0; params != null && i < params.size(); i++) {
				if (name.equals(((QueryInParam) params.elementAt(i)).getParamName())) {
					value = params.elementAt(i);
				}
			}
			if (value == null) {
				throw new ParseException("Unknown parameter " + image + " at line " + tokenLine
						+ ", column " + tokenColumn);
			}
		} else if ("int".equals(dataType) && kind == INTEGER) {
			value = Integer.valueOf(image);
		} else if ("double".equals(dataType) && (kind == INTEGER || kind == DOUBLE)) {
			value = Double.valueOf(image);
		} else if ("boolean".equals(dataType) && (kind == TRUE || kind == FALSE)) {
			value = Boolean.valueOf(image.toLowerCase());
		} else if ("date".equals(dataType) && (kind == DATE || kind == QUOTEDSTR)) {
			// A date may be written bare, as 2003-01-31, or quoted; quotes are stripped and the
			// text is parsed with the field's date format, and a null result counts as a wrong
			// type.
			String date = kind == QUOTEDSTR ? image.substring(1, image.length() - 1) : image;
			value = XMLDataTypeUtil.getDate(date, field.getDateFormat(), java.sql.Types.DATE);
			if (value == null) {
				throw wrongType(dataType);
			}
		} else if (kind == QUOTEDSTR && (dataType == null || !("int".equals(dataType)
				|| "double".equals(dataType) || "boolean".equals(dataType)))) {
			value = image.substring(1, image.length() - 1);
		} else {
			throw wrongType(dataType);
		}
		// Only an accepted value is consumed; on error the offending token stays current for the
		// message.
		next();
		return value;
	}

	private ParseException wrongType(String dataType) {
		return new ParseException("Wrong data type: \"" + image + "\" at line " + tokenLine
				+ ", column " + tokenColumn + " is no " + dataType + " value");
	}

	private void expect(int expected) throws ParseException, IOException {
		if (kind != expected) {
			throw unexpected(tokenImage[expected]);
		}
		next();
	}

	private ParseException unexpected(String expected) {
		return new ParseException("Encountered " + (kind == EOF ? "<EOF>" : "\"" + image + "\"")
				+ " at line " + tokenLine + ", column " + tokenColumn
				+ (expected == null ? "" : ". Was expecting " + expected));
	}

	// ---- the tokens

	private int read() throws IOException {
		int c;
		// A character held back by peek() is returned first, so it is delivered once and counted
		// in line and column only once.
		if (peekChar != -2) {
			c = peekChar;
			peekChar = -2;
		} else {
			c = in.read();
		}
		if (c == '\n') {
			line++;
			column = 0;
		} else {
			column++;
		}
		return c;
	}

	private int peek() throws IOException {
		if (peekChar == -2) {
			peekChar = in.read();
		}
		return peekChar;
	}

	private static boolean isNameChar(int c) {
		return c >= 0 && (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' || c == ':');
	}

	private void next() throws ParseException, IOException {
		int c = read();
		while (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f') {
			c = read();
		}
		tokenLine = line;
		// Taken after the first character has been read, so this is the position of that
		// character.
		tokenColumn = column;
		StringBuilder buf = new StringBuilder();
		if (c == -1) {
			kind = EOF;
			image = "";
			return;
		}
		buf.append((char) c);
		switch (c) {
		case '(':
			set(LPAREN, buf);
			return;
		case ')':
			set(RPAREN, buf);
			return;
		case ',':
			set(COMMA, buf);
			return;
		case '=':
			set(EQ, buf);
			return;
		case '>':
			if (peek() == '=') {
				buf.append((char) read());
				set(GE, buf);
			} else {
				set(GT, buf);
			}
			return;
		case '<':
			// Calling peek() twice returns the same held character, so "<=" gives LE, "<>" gives
			// NE and a lone '<' gives LT.
			if (peek() == '=' || peek() == '>') {
				buf.append((char) read());
				set(buf.charAt(1) == '=' ? LE : NE, buf);
			} else {
				set(LT, buf);
			}
			return;
		case '"':
		case '\'':
			int d;
			// A string ends at the next quote of the same kind; there are no escapes, but the
			// other quote character may appear inside, as in "it's".
			while ((d = read()) != c) {
				if (d == -1) {
					throw new ParseException("Unterminated string at line " + tokenLine
							+ ", column " + tokenColumn);
				}
				buf.append((char) d);
			}
			buf.append((char) c);
			set(QUOTEDSTR, buf);
			return;
		case '/':
			// A path goes on while name characters, '/' or '@' follow, so "/a/b/@id" is one PATH
			// token.
			while (isNameChar(peek()) || peek() == '/' || peek() == '@') {
				buf.append((char) read());
			}
			set(PATH, buf);
			return;
		case ':':
			while (isNameChar(peek())) {
				buf.append((char) read());
			}
			if (buf.length() == 1) {
				throw lexical(buf);
			}
			set(QUERYPARAM, buf);
			return;
		}
		// A sign also starts a number; number() rejects a sign that has no digit after it.
		if (Character.isDigit(c) || c == '-' || c == '+') {
			number(buf);
			return;
		}
		if (Character.isLetter(c)) {
			while (isNameChar(peek())) {
				buf.append((char) read());
			}
			String word = buf.toString().toLowerCase();
			int k = NAME;
			// The lower-cased word is compared with the token images from AND to FALSE, so "And"
			// and "AND" both give AND; a word that matches none is a NAME, which no rule accepts.
			for (int i = AND; i <= FALSE; i++) {
				if (tokenImage[i].equals("\"" + word + "\"")) {
					k = i;
				}
			}
			set(k, buf);
			return;
		}
		throw lexical(buf);
	}

	// INTEGER, DOUBLE, or a DATE such as 2003-01-31 or 01/31/2003
	private void number(StringBuilder buf) throws ParseException, IOException {
		while (Character.isDigit(peek())) {
			buf.append((char) read());
		}
		if (!Character.isDigit(buf.charAt(buf.length() - 1))) {
			throw lexical(buf);
		}
		// A signed number is never a date. After the first digits, a '-' or '/' must be followed
		// by digits, then the same separator and digits again: "2003-01-31" and "01/31/2003" are
		// dates, while "2003-01/31" is a lexical error.
		if ((peek() == '-' || peek() == '/') && buf.charAt(0) != '-' && buf.charAt(0) != '+') {
			int sep = peek();
			for (int part = 0; part < 2; part++) {
				if (peek() != sep) {
					throw lexical(buf);
				}
				buf.append((char) read());
				if (!Character.isDigit(peek())) {
					throw lexical(buf);
				}
				while (Character.isDigit(peek())) {
					buf.append((char) read());
				}
			}
			set(DATE, buf);
			return;
		}
		// A decimal point makes a DOUBLE, even with no digits after it, as in "3.".
		if (peek() == '.') {
			buf.append((char) read());
			while (Character.isDigit(peek())) {
				buf.append((char) read());
			}
			set(DOUBLE, buf);
			return;
		}
		set(INTEGER, buf);
	}

	private void set(int k, StringBuilder buf) {
		kind = k;
		image = buf.toString();
	}

	private ParseException lexical(StringBuilder buf) {
		return new ParseException("Lexical error at line " + tokenLine + ", column " + tokenColumn
				+ ": \"" + buf + "\"");
	}
}
