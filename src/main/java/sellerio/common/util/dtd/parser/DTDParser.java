/*
 * Reads the element and attribute-list declarations of a DTD into a DTD by recursive descent over
 * a scanner of its own. next() fills kind, image and the start position with the next token. Each
 * grammar method starts with its first token already current, consumes tokens through next() or
 * expect(), and leaves the following token current. Errors are thrown as ParseException with the
 * line and column of the token.
 */
package sellerio.common.util.dtd.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import sellerio.common.util.dtd.elements.DTD;
import sellerio.common.util.dtd.elements.DTDAny;
import sellerio.common.util.dtd.elements.DTDAttribute;
import sellerio.common.util.dtd.elements.DTDChoice;
import sellerio.common.util.dtd.elements.DTDContainer;
import sellerio.common.util.dtd.elements.DTDElement;
import sellerio.common.util.dtd.elements.DTDEmpty;
import sellerio.common.util.dtd.elements.DTDEnumeration;
import sellerio.common.util.dtd.elements.DTDItem;
import sellerio.common.util.dtd.elements.DTDMixed;
import sellerio.common.util.dtd.elements.DTDName;
import sellerio.common.util.dtd.elements.DTDNotationList;
import sellerio.common.util.dtd.elements.DTDPCData;
import sellerio.common.util.dtd.elements.DTDSequence;

/**
 * Reads the element and attribute-list declarations of a DTD (the tokens of
 * DTDParserConstants; white space and comments between them are skipped) into a DTD:
 * <pre>
 * dtd         ::= ( "&lt;!ELEMENT" NAME content "&gt;" | "&lt;!ATTLIST" NAME attribute* "&gt;" )* EOF
 * content     ::= "EMPTY" | "ANY" | "(" "#PCDATA" ( "|" NAME )* ")" "*"? | group
 * group       ::= "(" particle ( ( "|" particle )+ | ( "," particle )+ )? ")" cardinal?
 * particle    ::= ( NAME | group ) cardinal?
 * attribute   ::= NAME ( CDATA | ID | IDREF | IDREFS | ENTITY | ENTITIES | NMTOKEN | NMTOKENS
 *                 | NOTATION "(" NAME ( "|" NAME )* ")" | "(" NAME ( "|" NAME )* ")" )
 *                 ( "#REQUIRED" | "#IMPLIED" | "#FIXED"? QUOTEDSTR )
 * </pre>
 */
public class DTDParser implements DTDParserConstants {
    /**
     * Kinds for the declaration openers and for punctuation, which the scanner sets itself; the
     * keyword kinds come from DTDParserConstants.
     */
    private static final int ELEMENT_DECL = 25;
    private static final int GT = 26;
    private static final int LPAREN = 27;
    private static final int BAR = 28;
    private static final int RPAREN = 29;
    private static final int STAR = 30;
    private static final int COMMA = 31;
    private static final int PLUS = 32;
    private static final int QUESTION = 33;
    private static final int ATTLIST_DECL = 34;

    private final Reader in;
    /**
     * One character read ahead by peek(). The value -2 means none is held, because -1 already
     * means end of input.
     */
    private int peekChar = -2;
    /**
     * Position of the last character read. The column resets to 0 at each newline, so the first
     * character of a line is column 1.
     */
    private int line = 1;
    private int column = 0;

    private int kind;
    private String image;
    private int tokenLine;
    private int tokenColumn;

    private DTDParser(Reader in) {
        this.in = in;
    }

    /** Parses the DTD in the stream, read as UTF-8. */
    public static DTD parse(InputStream stream) throws ParseException, IOException {
        // A new parser is built for each call because the scanner state lives in the instance; the
        // stream is not closed here.
        DTDParser parser = new DTDParser(new InputStreamReader(stream, "UTF-8"));
        return parser.dtd();
    }

    private DTD dtd() throws ParseException, IOException {
        DTD dtd = new DTD();
        next();
        while (kind != EOF) {
            if (kind == ELEMENT_DECL) {
                next();
                // The element comes from dtd.getElement for the name. A later ELEMENT declaration
                // for the same name calls setContent again.
                DTDElement elt = dtd.getElement(expect(NAME));
                elt.setContent(content());
                expect(GT);
            } else if (kind == ATTLIST_DECL) {
                next();
                DTDElement elt = dtd.getElement(expect(NAME));
                // Reads attributes up to '>'. At end of input attribute() throws in expect(NAME),
                // so this loop cannot spin. addAttribute keeps the first declaration of a name.
                while (kind != GT) {
                    elt.addAttribute(attribute());
                }
                next();
            } else {
                throw unexpected();
            }
        }
        dtd.findRootElement();
        return dtd;
    }

    /**
     * The token after '(' decides between mixed content, which starts with #PCDATA, and a group of
     * elements.
     */
    private DTDItem content() throws ParseException, IOException {
        if (kind == EMPTY) {
            next();
            return new DTDEmpty();
        }
        if (kind == ANY) {
            next();
            return new DTDAny();
        }
        expect(LPAREN);
        // For "(#PCDATA|a|b)*" this gives a DTDMixed of [#PCDATA, a, b] with ZEROMANY. "(#PCDATA)"
        // without '*' keeps NONE.
        if (kind == PCDATA) {
            next();
            DTDMixed mixed = new DTDMixed();
            mixed.add(new DTDPCData());
            while (kind == BAR) {
                next();
                mixed.add(new DTDName(expect(NAME)));
            }
            expect(RPAREN);
            if (kind == STAR) {
                next();
                mixed.setCardinal(DTDItem.ZEROMANY);
            }
            return mixed;
        }
        return groupRest();
    }

    // the rest of a group whose "(" has been read
    private DTDItem groupRest() throws ParseException, IOException {
        // The token after the first particle picks the group type: '|' makes a choice and anything
        // else a sequence, so "(a)" becomes a one-item sequence.
        DTDItem first = particle();
        DTDContainer group;
        if (kind == BAR) {
            group = new DTDChoice();
        } else {
            group = new DTDSequence();
        }
        group.add(first);
        // Only the first separator is allowed after that. In "(a, b | c)" the loop stops at '|'
        // and expect(RPAREN) throws there.
        if (kind == BAR || kind == COMMA) {
            int separator = kind;
            while (kind == separator) {
                next();
                group.add(particle());
            }
        }
        expect(RPAREN);
        group.setCardinal(cardinal());
        return group;
    }

    /**
     * A nested group is parsed by recursion once its '(' is consumed here; otherwise the particle
     * is a name with its own occurrence.
     */
    private DTDItem particle() throws ParseException, IOException {
        if (kind == LPAREN) {
            next();
            return groupRest();
        }
        DTDName name = new DTDName(expect(NAME));
        name.setCardinal(cardinal());
        return name;
    }

    /**
     * Consumes '?', '*' or '+'. Any other token stays current and NONE is returned.
     */
    private int cardinal() throws ParseException, IOException {
        int cardinal = DTDItem.NONE;
        if (kind == QUESTION) {
            cardinal = DTDItem.OPTIONAL;
        } else if (kind == STAR) {
            cardinal = DTDItem.ZEROMANY;
        } else if (kind == PLUS) {
            cardinal = DTDItem.ONEMANY;
        } else {
            return cardinal;
        }
        next();
        return cardinal;
    }

    private DTDAttribute attribute() throws ParseException, IOException {
        DTDAttribute attr = new DTDAttribute(expect(NAME));
        // Keyword types are kept as their text. ANY and EMPTY are ruled out even if their kind
        // codes fall between CDATA and NMTOKENS.
        if (kind >= CDATA && kind <= NMTOKENS && kind != ANY && kind != EMPTY) {
            attr.setType(image);
            next();
        } else if (kind == NOTATION) {
            next();
            DTDNotationList list = new DTDNotationList();
            names(list);
            attr.setType(list);
        } else if (kind == LPAREN) {
            DTDEnumeration list = new DTDEnumeration();
            names(list);
            attr.setType(list);
        } else {
            throw unexpected();
        }
        // #REQUIRED and #IMPLIED stand alone. Otherwise a quoted default must follow, after an
        // optional #FIXED.
        if (kind == REQUIRED || kind == IMPLIED) {
            attr.setDecl(image);
            next();
        } else {
            if (kind == FIXED) {
                attr.setDecl(image);
                next();
            }
            String value = expect(QUOTEDSTR);
            // The token keeps its quotes, so they are cut off here: 'yes' becomes yes.
            attr.setDefaultValue(value.substring(1, value.length() - 1));
        }
        return attr;
    }

    private void names(DTDNotationList list) throws ParseException, IOException {
        expect(LPAREN);
        list.add(expect(NAME));
        while (kind == BAR) {
            next();
            list.add(expect(NAME));
        }
        expect(RPAREN);
    }

    /**
     * Takes the text before next() overwrites image. On a mismatch it throws and names the
     * expected token by its tokenImage entry.
     */
    private String expect(int expected) throws ParseException, IOException {
        if (kind != expected) {
            throw new ParseException("Encountered " + describe() + " at line " + tokenLine
                    + ", column " + tokenColumn + ". Was expecting " + tokenImage[expected]);
        }
        String value = image;
        next();
        return value;
    }

    private ParseException unexpected() {
        return new ParseException("Encountered " + describe() + " at line " + tokenLine
                + ", column " + tokenColumn);
    }

    private String describe() {
        return kind == EOF ? "<EOF>" : "\"" + image + "\"";
    }

    // ---- the tokens

    private int read() throws IOException {
        int c;
        // A held peek character is used before the stream is read. The position moves only here,
        // because peek() never moves it.
        if (peekChar != -2) {
            c = peekChar;
            peekChar = -2;
        } else {
            c = in.read();
        }
        // End of input also counts as one column.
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

    /**
     * The c >= 0 test keeps end of input from counting as a name character.
     */
    private static boolean isNameChar(int c) {
        return c >= 0 && (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' || c == ':');
    }

    private void next() throws ParseException, IOException {
        int c = read();
        while (true) {
            while (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
                c = read();
            }
            // A '<' without '!' falls to the default case and is rejected because it is not a name
            // character.
            if (c == '<' && peek() == '!') {
                read();
                StringBuilder buf = new StringBuilder("<!");
                // "<!-" must be followed by a second '-'. After a comment the loop starts again,
                // so runs of comments and white space are all skipped.
                if (peek() == '-') {
                    read();
                    if (read() != '-') {
                        throw new ParseException("Bad comment at line " + line);
                    }
                    skipComment();
                    c = read();
                    continue;
                }
                tokenLine = line;
                // The column has moved onto '!', so one less is the column of '<'.
                tokenColumn = column - 1;
                // Only "<!ELEMENT" and "<!ATTLIST" are accepted; "<!ENTITY" stops the parse with a
                // lexical error.
                while (Character.isLetter(peek())) {
                    buf.append((char) read());
                }
                image = buf.toString();
                if (image.equals("<!ELEMENT")) {
                    kind = ELEMENT_DECL;
                } else if (image.equals("<!ATTLIST")) {
                    kind = ATTLIST_DECL;
                } else {
                    throw new ParseException("Lexical error at line " + tokenLine + ", column "
                            + tokenColumn + ": \"" + image + "\"");
                }
                return;
            }
            break;
        }
        tokenLine = line;
        tokenColumn = column;
        if (c == -1) {
            kind = EOF;
            image = "";
            return;
        }
        switch (c) {
        case '>':
            setPunct(GT, c);
            return;
        case '(':
            setPunct(LPAREN, c);
            return;
        case '|':
            setPunct(BAR, c);
            return;
        case ')':
            setPunct(RPAREN, c);
            return;
        case '*':
            setPunct(STAR, c);
            return;
        case ',':
            setPunct(COMMA, c);
            return;
        case '+':
            setPunct(PLUS, c);
            return;
        case '?':
            setPunct(QUESTION, c);
            return;
        // A string runs to the next quote of the same kind, so "it's" is one token. The image
        // keeps both quotes, and end of input before the closing quote throws.
        case '"':
        case '\'':
            StringBuilder str = new StringBuilder().append((char) c);
            int d;
            while ((d = read()) != c) {
                if (d == -1) {
                    throw new ParseException("Unterminated string at line " + tokenLine);
                }
                str.append((char) d);
            }
            image = str.append((char) c).toString();
            kind = QUOTEDSTR;
            return;
        // Looks the word up among the kinds FIXED to PCDATA, comparing against tokenImage entries,
        // which are quoted. An unknown word such as #FOO is a lexical error.
        case '#':
            StringBuilder key = new StringBuilder("#");
            while (Character.isLetter(peek())) {
                key.append((char) read());
            }
            image = key.toString();
            for (int k = FIXED; k <= PCDATA; k++) {
                if (tokenImage[k].equals("\"" + image + "\"")) {
                    kind = k;
                    return;
                }
            }
            throw new ParseException("Lexical error at line " + tokenLine + ", column "
                    + tokenColumn + ": \"" + image + "\"");
        default:
            if (!isNameChar(c)) {
                throw new ParseException("Lexical error at line " + tokenLine + ", column "
                        + tokenColumn + ": \"" + (char) c + "\"");
            }
            // A name whose text matches a keyword from CDATA to NOTATION takes that keyword's
            // kind, so a word such as EMPTY is always read as the keyword.
            StringBuilder name = new StringBuilder().append((char) c);
            while (isNameChar(peek())) {
                name.append((char) read());
            }
            image = name.toString();
            kind = NAME;
            for (int k = CDATA; k <= NOTATION; k++) {
                if (tokenImage[k].equals("\"" + image + "\"")) {
                    kind = k;
                }
            }
        }
    }

    private void setPunct(int k, int c) {
        kind = k;
        image = String.valueOf((char) c);
    }

    /**
     * The comment ends at the first '>' that follows at least two dashes, and any other character
     * resets the count, so "<!-- a -- b -->" ends at the last '>'.
     */
    private void skipComment() throws ParseException, IOException {
        int dashes = 0;
        while (true) {
            int c = read();
            if (c == -1) {
                throw new ParseException("Unterminated comment");
            }
            if (c == '>' && dashes >= 2) {
                return;
            }
            dashes = c == '-' ? dashes + 1 : 0;
        }
    }
}
