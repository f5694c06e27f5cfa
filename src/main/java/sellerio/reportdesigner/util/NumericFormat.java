package sellerio.reportdesigner.util;

import java.util.StringTokenizer;

import sellerio.reportdesigner.util.internal.FormatUtil;

/**
 * NumericFormat can be used to format the numeric information. According to the settings of this
 * object, different parameters can be set for the representation(numeric information) to be
 * displayed. The representation is based on localizable currency symbol, symbol position for a page
 * or per value, decimal value places, rounding places, the position of the negative value, the
 * decimal separator, 1000s separator and use of digits between '0.' and '1.','-0.' and '1.'.
 * <p>
 * To print numbers in the US locale with a currency symbol at the beginning, one comma separating
 * thousands, a decimal point and up to two places after the decimal: float f =10021.346f;
 * NumericFormat nf = new NumericFormat(); nf. oneSymPerPage = true;
 * nf.currencySymbol='$'; nf.currencyPos=0; nf.negative=0; nf.decimal=2; nf.rounding = 1;
 * nf.decimalSep='.'; nf.leadingZero=false; nf. thousandSep=','; this method returns:
 * "$10,021.35".
 * <p>
 * The state is reset to the default state by calling setDefault(). Default currency representation
 * is<br>
 * currency-symbol: {blank} firstcurrency: false Symbol place: 0 decimal places: 2 rounding places:
 * 1 negative value position: 0 decimal separator: "." 1000's separator: "," leading zero: true
 * (used between "0." and ".1", "-0." and "-.1")
 * 
 * 
 * 
 * @see java.text.NumberFormat
 * @see sellerio.reportdesigner.util.IFormat
 * 
 */
public class NumericFormat implements IFormat {
  /**
   * Sets the representation to Scientific representation(if true) or to a User-defined/Default
   * numeric value representation (if false).
   */
  public boolean sciExp;
  /**
   * char to be represented with the numeric information.
   */
  public char currencySymbol;
  /**
   * Boolean to set the currency symbol representation.
   * 
   * @deprecated
   */
  @Deprecated
  public boolean oneSymPerPage;
  /**
   * int to set which currency symbol and representation is required.
   */
  public int currencyPos;
  /**
   * the decimal places to be represented with the numeric information.
   */
  public int decimal;
  /**
   * the rounding places for the numberic value
   */
  public int rounding;
  /**
   * int to set which Negative number representation(Either of <code>"######-"</code> or
   * <code>"- ######"</code> or (###### <code>") "</code>)is required (where "#" is a non zero
   * number)
   */
  public int negative;
  /**
   * char to be represented as decimal separator with the numeric information.
   */
  public char decimalSep;
  /**
   * char to be represented as thousand's separator of the numeric information.
   */
  public char thousandSep;
  /**
   * boolean zero to be represented with the numeric information.
   */
  public boolean leadingZero;

  public NumericFormat() {
    setDefault();
  }

  /**
   * Gets format type
   * 
   * @return format type (IFormat.NUMERIC)
   */
  public int getFormatType() {
    return 1;
  }

  /**
   * Formats an object to produce a string (human readable).
   * <p>
   * Note-If Obj is null, the formatter creates localized textual presentation of the default null
   * Object in default locale. The returned String is often, though not necessarily, the same for
   * any null objects.
   * 
   * @param obj
   * @return formatted String
   */
  public String format(Object obj) {
    if (obj == null) {
      obj = FormatUtil.nullNumeric;
    }

    if (obj instanceof Number) {
      if (obj instanceof Double) {
        Double d = (Double) obj;
        if (d.isNaN())
          return FormatUtil.nullNumeric.toString();
      } else if (obj instanceof Float) {
        Float f = (Float) obj;
        if (f.isNaN())
          return FormatUtil.nullNumeric.toString();
      }
      return output(((Number) obj).doubleValue());
    } else
      return obj.toString();
  }

  /**
   * Sets the NumericFormat representation as per the configuration object about to be rendered.
   * 
   */
  public void setDefault() {
    this.sciExp = false;
    this.currencySymbol = ' ';
    this.oneSymPerPage = false;
    this.currencyPos = 0;
    this.decimal = 2;
    this.rounding = 1;
    this.negative = 0;
    this.decimalSep = '.';
    this.thousandSep = ',';
    this.leadingZero = true;
  }

  /**
   * To set the NumericFormat representation as <b>Scientific representation style</b> with
   * <code></code>decimal places value
   */
  public void setScientifExp(int deci_len) {
    this.sciExp = true;
    this.decimal = deci_len;
    if (this.decimal <= 0)
      this.decimal = 1;
  }

  /**
   * Sets the NumericFormat representation as per the configuration object about to be rendered.
   * currencySymbol : ' ' char to be represented with the numeric information, the currency style. if
   * it is ' ', currency will not show in the output string. oneSymPerPage : stored only, it is not
   * used when formatting. currencyPos: 0 integer to set where the currency symbol is placed
   * currencyPos = 0 : before the leading negative sign currencyPos = 1 : after the leading negative
   * sign currencyPos = 2 : after the number, before the trailing negative sign currencyPos = 3 : at
   * the end decimal: 2 int the decimal places of the numerical value rounding:1 int the round off
   * position counted back from the last decimal place; 1 rounds at the last decimal place, 2 one
   * place before it. negative :0 int the style of the negative format. 0: -########.## 1:
   * ########.##- 2: ( ########.##) decimalSep: '.' char the decimal separator thousandSep: ',' char
   * the thousands separator, 'N' for none leadingZero: true true: show leading zero for the decimal
   * false: do not show leading zero for the decimal
   */
  public void setFormat(char currSymInit, boolean oneSymPerPageInit, int currencyPosInit,
      int decimalInit, int roundingInit, int negativeInit, char decimalSepInit, char thousandSepInit,
      boolean leadingZeroInit) {
    this.sciExp = false;
    this.currencySymbol = currSymInit;
    this.oneSymPerPage = oneSymPerPageInit;
    this.currencyPos = currencyPosInit;
    this.decimal = decimalInit;
    this.rounding = roundingInit;
    this.negative = negativeInit;
    this.decimalSep = decimalSepInit;
    this.thousandSep = thousandSepInit;
    this.leadingZero = leadingZeroInit;
  }

  /**
   * Returns the String representation of parameter d based on the desired numeric style set by the
   * user.
   * 
   * @param d
   *            - Double value to be represented with the given numeric style.
   */
  public String output(double d) {
    if (Double.isNaN(d))
      d = 0;

    boolean isNegative = false;
    boolean nNegIsZero = false;
    String res = "";
    if (d < 0) {
      isNegative = true;
      d = -d;
    }
    double dd = d;
    if (Double.valueOf(dd).isInfinite()) {
      char minusChar = '-';
      char noChar = '\u0000';
      char parenChar = '(';
      java.text.NumberFormat nf = java.text.NumberFormat.getNumberInstance();
      if (sciExp)
        return nf.format(dd);
      if (currencySymbol != ' ') {
        if (currencyPos == 0) {
          res += currencySymbol;
        }
      }
      if (isNegative) {
        if (negative == 0) {
          res += minusChar;
        } else if (negative == 1) {
          if (noChar != '\u0000') {
            res += noChar;
          }
        } else {
          if (parenChar != '\u0000') {
            res += parenChar;
          }
        }
      }
      if (currencySymbol != ' ') {
        if (currencyPos == 1) {
          res += currencySymbol;
        }
      }
      res += nf.format(dd);
      noChar = '-';
      parenChar = ')';
      if (currencySymbol != ' ') {
        if (currencyPos == 2) {
          res += currencySymbol;
        }
      }
      if (isNegative) {
        if (negative == 1) {
          res += noChar;
        } else if (negative == 2) {
          res += parenChar;
        }
      }
      if (currencySymbol != ' ') {
        if (currencyPos == 3) {
          res += currencySymbol;
        }
      }
      return res;
    }

    int nIntDigits = 0;
    java.math.BigDecimal bigDecimal = new java.math.BigDecimal((d + ""));

    while (dd >= 1.0) {
      dd = dd / 10;
      bigDecimal = bigDecimal.movePointLeft(1);
      nIntDigits++;
    }
    int nNegative = 0;
    // 0.001234
    if (nIntDigits == 0) {
      if (sciExp) {
        if (dd != 0.0) {
          while (dd < 1.0) {
            dd *= 10;
            nNegative++;
          }
          bigDecimal = bigDecimal.movePointRight(nNegative - 1);
          if (--nNegative == 0)
            nNegIsZero = true; // if (nNegative==0) constraints will be
          // fulfilled
        }
      } else {
        nIntDigits = 1;
        bigDecimal = bigDecimal.movePointLeft(1);
      }
    }

    int n;
    if (sciExp) {
      n = decimal + 2;
    } else {
      n = nIntDigits + decimal + 1;
    }
    int digits[] = new int[n];

    int i = 0;

    // fill digits[]
    for (i = 0; i < n; i++) {
      bigDecimal = bigDecimal.movePointRight(1);
      int tmp = bigDecimal.intValue();
      bigDecimal = bigDecimal.subtract(new java.math.BigDecimal(tmp));
      digits[i] = (char) tmp;
    }

    char noSym = 'N'; // thousandSep value meaning no thousands separator

    if (sciExp) {
      if (digits[decimal + 1] >= 5) {
        for (i = decimal; i >= 0; i--)
          if (digits[i] != 9) {
            digits[i] += 1;
            break;
          } else
            digits[i] = 0;

        if (i == -1) {
          for (i = n - 1; i > 0; i--) {
            digits[i] = digits[i - 1];
          }

          nIntDigits++;
          digits[0] = 1;
        }
      }

      if (isNegative)
        res += '-';
      res += digits[0];
      res += '.';
      for (i = 0; i < decimal; i++)
        res += digits[i + 1];
      if ((nIntDigits != 0) || (nNegative != 0) || (nNegIsZero)) {
        res += 'E';
        // Constraints: exponent>0 && <=99
        if ((nNegative == 0) && (!nNegIsZero)) {
          res += '+';
          res += (nIntDigits - 1) / 10;
          res += (nIntDigits - 1) % 10;
        } else {
          res += '-';
          res += (nNegative + 1) / 10;
          res += (nNegative + 1) % 10;
        }
      }
      return res;
    }

    // not sciExp
    int rDigit = nIntDigits + decimal - rounding;

    if (rDigit < 0)
      rDigit = 0;

    if (rDigit + 1 < digits.length)
      if (digits[rDigit + 1] >= 5) {
        for (i = rDigit; i >= 0; i--) {
          if (digits[i] != 9) {
            digits[i] += 1;
            break;
          } else
            digits[i] = 0;
        }
        if (i == -1) {
          for (i = rDigit; i > 0; i--) {
            digits[i] = digits[i - 1];
          }
          nIntDigits++;
          digits[0] = 1;
        }
      }
    for (i = rDigit + 1; i < (nIntDigits + decimal); i++)
      digits[i] = 0;

    char minusChar = '-';
    char noChar = '\u0000';
    char parenChar = '(';
    if (currencySymbol != ' ') {
      if (currencyPos == 0) {
        res += currencySymbol;
      }
    }
    if (isNegative) {
      if (negative == 0) {
        res += minusChar;
      } else if (negative == 1) {
        if (noChar != '\u0000') {
          res += noChar;
        }
      } else {
        if (parenChar != '\u0000') {
          res += parenChar;
        }
      }
    }
    if (currencySymbol != ' ') {
      if (currencyPos == 1) {
        res += currencySymbol;
      }
    }
    if ((leadingZero) || (nIntDigits != 1) || (digits[0] != 0))
      for (i = 0; i < nIntDigits; i++) {
        int tempn = nIntDigits - 1 - i;
        res += digits[i];
        if ((thousandSep != noSym) && (tempn % 3 == 0) && (tempn != 0))
          res += thousandSep;
      }
    if (decimal != 0)
      res += decimalSep;
    for (i = 0; i < decimal; i++)
      res += digits[i + nIntDigits];
    noChar = '-';
    parenChar = ')';
    if (currencySymbol != ' ') {
      if (currencyPos == 2) {
        res += currencySymbol;
      }
    }
    if (isNegative) {
      if (negative == 1) {
        res += noChar;
      } else if (negative == 2) {
        res += parenChar;
      }
    }
    if (currencySymbol != ' ') {
      if (currencyPos == 3) {
        res += currencySymbol;
      }
    }
    return res;
  }

  /**
   * Prints all NumericFormat for all fields
   * 
   * @return string of all info about NumericFormat
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("<< NumericFormat >>\n");
    sb.append("sciExp\t\t= ").append(this.sciExp);
    sb.append("currencySymbol\t= ").append(this.currencySymbol);
    sb.append("oneSymPerPage\t= ").append(this.oneSymPerPage);
    sb.append("currencyPos\t= ").append(this.currencyPos);
    sb.append("decimal\t= ").append(this.decimal);
    sb.append("rounding\t= ").append(this.rounding);
    sb.append("negative\t= ").append(this.negative);
    sb.append("decimalSep\t= ").append(this.decimalSep);
    sb.append("thousandSep\t= ").append(this.thousandSep);
    sb.append("leadingZero\t= ").append(this.leadingZero);
    return sb.toString();
  }

  /**
   * Gets descriptive string representing options for this format. The first token of a returned
   * string is a number representing a type of this format as defined in IFormat interface. The other
   * tokens (if any) denote options as described in given implementation of this class.
   * <p>
   * (for example, see source code of sellerio.reportdesigner.util.NumericFormat)
   * 
   * @return a textual format of this NumericFormat.
   * 
   * @see getFormatType
   */
  public String getTextFormat() {
    String sep = ":";
    String tmp = 1 + sep + (int) this.currencySymbol + sep;
    tmp += (this.oneSymPerPage ? "T" : "F") + sep;
    tmp += this.currencyPos + sep;
    tmp += this.decimal + sep;
    tmp += this.rounding + sep;
    tmp += this.negative + sep;
    tmp += (int) this.decimalSep + sep;
    tmp += (int) this.thousandSep + sep;
    tmp += (this.leadingZero ? "T" : "F") + sep;

    tmp += (this.sciExp ? "T" : "F");

    return tmp;
  }

  /**
   * Creates an instance of NumericFormat for given textual representation of this format. An
   * instance of this class can be used to format multiple values consistently.
   * 
   * @param text
   *            - String descriptive description of the format (see getTextFormat())
   * 
   * @return an instance of the NumericFormat
   * 
   * @exception Exception
   *                - on error
   * 
   */
  public static NumericFormat createFormat(String text) throws Exception {
    StringTokenizer st = new StringTokenizer(text, ":");
    st.nextToken();
    NumericFormat nf = new NumericFormat();
    int decilen;
    nf.setFormat((char) Integer.parseInt(st.nextToken()), st.nextToken().equals("T"), Integer
        .parseInt(st.nextToken()), decilen = Integer.parseInt(st.nextToken()), Integer.parseInt(st
        .nextToken()), Integer.parseInt(st.nextToken()), (char) Integer.parseInt(st.nextToken()),
        (char) Integer.parseInt(st.nextToken()), st.nextToken().equals("T")
            ? true
            : false);
    boolean bSci = st.nextToken().equals("T");
    if (bSci)
      nf.setScientifExp(decilen);

    return nf;
  }

}
