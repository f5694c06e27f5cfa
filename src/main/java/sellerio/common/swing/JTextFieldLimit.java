package sellerio.common.swing;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field document that holds at most limit characters; an insert that would go past the
 * limit is refused whole.
 */
public class JTextFieldLimit extends PlainDocument
{
    private int limit;

    public JTextFieldLimit(int limit)
    {
        this.limit = limit;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException
    {
        // A null insert is ignored.
        if (str == null)
            return;
        // The limit counts the whole document. With limit 5 and 3 characters present, inserting
        // "ab" is accepted and "abc" is dropped entirely.
        if (getLength() + str.length() <= limit)
            super.insertString(offset, str, attr);
    }
}
