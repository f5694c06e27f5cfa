package sellerio.reportdesigner.report;

/**
 * Token literal values and constants.
 */
public interface NewFormulaParserConstants {

	/** End of File. */
	int EOF = 0;
	/** RegularExpression Id. */
	int SINGLE_LINE_COMMENT = 6;
	/** RegularExpression Id. */
	int AGGREGATION = 7;
	/** RegularExpression Id. */
	int FUNCTION = 8;
	/** RegularExpression Id. */
	int AND = 9;
	/** RegularExpression Id. */
	int OR = 10;
	/** RegularExpression Id. */
	int NOT = 11;
	/** RegularExpression Id. */
	int THIS = 12;
	/** RegularExpression Id. */
	int ID = 13;
	/** RegularExpression Id. */
	int REPORTELEMENT = 14;
	/** RegularExpression Id. */
	int REPORTELEMENT_2 = 15;
	/** RegularExpression Id. */
	int CALENDARFIELD = 16;
	/** RegularExpression Id. */
	int NULL = 17;
	/** RegularExpression Id. */
	int NUMCONSTANT = 18;
	/** RegularExpression Id. */
	int FLOAT = 19;
	/** RegularExpression Id. */
	int INTEGER = 20;
	/** RegularExpression Id. */
	int DECIMAL = 21;
	/** RegularExpression Id. */
	int EXPONENT = 22;
	/** RegularExpression Id. */
	int STRCONSTANT = 23;
	/** RegularExpression Id. */
	int BOOLCONSTANT = 24;
	/** RegularExpression Id. */
	int DATE = 25;
	/** RegularExpression Id. */
	int TIME = 26;
	/** RegularExpression Id. */
	int TIMESTAMP = 27;
	/** RegularExpression Id. */
	int DIGIT = 28;
	/** RegularExpression Id. */
	int PLUS = 29;
	/** RegularExpression Id. */
	int MINUS = 30;
	/** RegularExpression Id. */
	int MULTIPLY = 31;
	/** RegularExpression Id. */
	int DIVIDE = 32;
	/** RegularExpression Id. */
	int ASSIGN = 33;
	/** RegularExpression Id. */
	int GT = 34;
	/** RegularExpression Id. */
	int LT = 35;
	/** RegularExpression Id. */
	int EQ = 36;
	/** RegularExpression Id. */
	int NE = 37;
	/** RegularExpression Id. */
	int LE = 38;
	/** RegularExpression Id. */
	int GE = 39;
	/** RegularExpression Id. */
	int SUB = 40;
	/** RegularExpression Id. */
	int COLUMN = 41;
	/** RegularExpression Id. */
	int ROW = 42;
	/** RegularExpression Id. */
	int COLUMNFIELD = 43;
	/** RegularExpression Id. */
	int COLUMNFIELD_2 = 44;
	/** RegularExpression Id. */
	int ROWSPECIFIC = 45;
	/** RegularExpression Id. */
	int ROWSPECIFIC_2 = 46;
	/** RegularExpression Id. */
	int IDENTIFIER = 47;
	/** RegularExpression Id. */
	int LETTER = 48;
	/** RegularExpression Id. */
	int QUERYPARAM = 49;
	/** RegularExpression Id. */
	int OLDQUERYPARAM = 50;
	/** RegularExpression Id. */
	int FORMULAPARAM = 51;
	/** RegularExpression Id. */
	int FORMULA = 52;
	/** RegularExpression Id. */
	int LPAREN = 53;
	/** RegularExpression Id. */
	int RPAREN = 54;
	/** RegularExpression Id. */
	int LBRACE = 55;
	/** RegularExpression Id. */
	int RBRACE = 56;
	/** RegularExpression Id. */
	int LBRACKET = 57;
	/** RegularExpression Id. */
	int RBRACKET = 58;
	/** RegularExpression Id. */
	int COMMA = 59;

	/** Lexical state. */
	int DEFAULT = 0;

	/** Literal token values. */
	String[] tokenImage = { "<EOF>", "\" \"", "\"\\t\"", "\"\\n\"",
			"\"\\r\"", "\"\\f\"", "<SINGLE_LINE_COMMENT>", "<AGGREGATION>",
			"<FUNCTION>", "\"and\"", "\"or\"", "\"not\"", "<THIS>", "<ID>",
			"<REPORTELEMENT>", "<REPORTELEMENT_2>", "<CALENDARFIELD>",
			"\"null\"", "<NUMCONSTANT>", "<FLOAT>", "<INTEGER>", "<DECIMAL>",
			"<EXPONENT>", "<STRCONSTANT>", "<BOOLCONSTANT>", "<DATE>",
			"<TIME>", "<TIMESTAMP>", "<DIGIT>", "\"+\"", "\"-\"", "\"*\"",
			"\"/\"", "\"=\"", "\">\"", "\"<\"", "\"==\"", "\"<>\"", "\"<=\"",
			"\">=\"", "<SUB>", "<COLUMN>", "\"ROW\"", "<COLUMNFIELD>",
			"<COLUMNFIELD_2>", "<ROWSPECIFIC>", "\".getScriptValue(\"",
			"<IDENTIFIER>", "<LETTER>", "<QUERYPARAM>", "<OLDQUERYPARAM>",
			"<FORMULAPARAM>", "<FORMULA>", "\"(\"", "\")\"", "\"{\"", "\"}\"",
			"\"[\"", "\"]\"", "\",\"", };

}
