/*
 * Checked exception that carries only a message string, handed straight to Exception.
 */
package sellerio.common.util.output.pdf.hyphenation;

public class HyphenationException extends Exception {

  public HyphenationException(String err) {
    super(err);
  }
}
