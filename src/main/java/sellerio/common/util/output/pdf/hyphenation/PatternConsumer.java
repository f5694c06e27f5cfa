/*
 * Callback contract that takes three kinds of entries: character groups, exception words paired
 * with a Vector, and patterns paired with a value string.
 */
package sellerio.common.util.output.pdf.hyphenation;

import java.util.Vector;

public interface PatternConsumer {
  public void addClass(String chargroup);

  public void addException(String word, Vector hyphenatedword);

  public void addPattern(String pattern, String ivalue);
}
