/*
 * Numbers each token kind of a condition grammar (keywords, literals, names, comparison operators,
 * punctuation) and maps each number back to a printable image.
 */
package sellerio.common.util.xmlcondition;

public interface ConditionParserConstants
{
   int EOF       =0;
   int AND       =6;
   int OR        =7;
   int BETWEEN   =8;
   int IN        =9;
   int BOOLCONSTANT =10;
   int TRUE      =11;
   int FALSE     =12;
   int LETTER    =13;
   int INTEGER   =14;
   int DIGIT     =15;
   int DOUBLE    =16;
   int DATE      =17;
   int OP        =18;
   int NAMECHAR  =19;
   int NAME      =20;
   int PATH      =21;
   int QUOTEDSTR =22;
   int QUERYPARAM =23;
   int GT        =24;
   int LT        =25;
   int EQ        =26;
   int NE        =27;
   int LE        =28;
   int GE        =29;
   int LPAREN    =30;
   int RPAREN    =31;
   int COMMA     =32;
   int DATESEP   =33;

   int DEFAULT   =0;

   /**
    * Indexed by token kind, so tokenImage[AND] (6) is the quoted "and". Entries 1 to 5 are
    * whitespace characters that have no named constant. Quoted entries are literal text;
    * angle-bracketed entries name a token class.
    */
   String[] tokenImage = {
      "<EOF>",
      "\" \"",
      "\"\\t\"",
      "\"\\n\"",
      "\"\\r\"",
      "\"\\f\"",
      "\"and\"",
      "\"or\"",
      "\"between\"",
      "\"in\"",
      "<BOOLCONSTANT>",
      "\"true\"",
      "\"false\"",
      "<LETTER>",
      "<INTEGER>",
      "<DIGIT>",
      "<DOUBLE>",
      "<DATE>",
      "<OP>",
      "<NAMECHAR>",
      "<NAME>",
      "<PATH>",
      "<QUOTEDSTR>",
      "<QUERYPARAM>",
      "\">\"",
      "\"<\"",
      "\"=\"",
      "\"<>\"",
      "\"<=\"",
      "\">=\"",
      "\"(\"",
      "\")\"",
      "\",\"",
      "<DATESEP>",
   };
}
