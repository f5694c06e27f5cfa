package sellerio.common.util.dtd.parser;

/**
 * Token literal values and constants.
 */
public interface DTDParserConstants {

    /** End of File. */
    int EOF = 0;
    /** RegularExpression Id. */
    int FIXED = 1;
    /** RegularExpression Id. */
    int IMPLIED = 2;
    /** RegularExpression Id. */
    int REQUIRED = 3;
    /** RegularExpression Id. */
    int PCDATA = 4;
    /** RegularExpression Id. */
    int CDATA = 5;
    /** RegularExpression Id. */
    int ANY = 6;
    /** RegularExpression Id. */
    int EMPTY = 7;
    /** RegularExpression Id. */
    int ID = 8;
    /** RegularExpression Id. */
    int IDREF = 9;
    /** RegularExpression Id. */
    int IDREFS = 10;
    /** RegularExpression Id. */
    int ENTITY = 11;
    /** RegularExpression Id. */
    int ENTITIES = 12;
    /** RegularExpression Id. */
    int NMTOKEN = 13;
    /** RegularExpression Id. */
    int NMTOKENS = 14;
    /** RegularExpression Id. */
    int NOTATION = 15;
    /** RegularExpression Id. */
    int NAME = 16;
    /** RegularExpression Id. */
    int NAMECHAR = 17;
    /** RegularExpression Id. */
    int LETTER = 18;
    /** RegularExpression Id. */
    int DIGIT = 19;
    /** RegularExpression Id. */
    int QUOTEDSTR = 20;

    /** Lexical state. */
    int DEFAULT = 0;

    /** Literal token values. */
    String[] tokenImage = {
            "<EOF>",
            "\"#FIXED\"",
            "\"#IMPLIED\"",
            "\"#REQUIRED\"",
            "\"#PCDATA\"",
            "\"CDATA\"",
            "\"ANY\"",
            "\"EMPTY\"",
            "\"ID\"",
            "\"IDREF\"",
            "\"IDREFS\"",
            "\"ENTITY\"",
            "\"ENTITIES\"",
            "\"NMTOKEN\"",
            "\"NMTOKENS\"",
            "\"NOTATION\"",
            "<NAME>",
            "<NAMECHAR>",
            "<LETTER>",
            "<DIGIT>",
            "<QUOTEDSTR>",
            "<token of kind 21>",
            "<token of kind 22>",
            "<token of kind 23>",
            "<token of kind 24>",
            "\"<!ELEMENT\"",
            "\">\"",
            "\"(\"",
            "\"|\"",
            "\")\"",
            "\"*\"",
            "\",\"",
            "\"+\"",
            "\"?\"",
            "\"<!ATTLIST\"",
    };

}
