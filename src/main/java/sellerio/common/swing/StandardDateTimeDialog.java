package sellerio.common.swing;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.swing.JFrame;

import sellerio.util.DateTimeFormat;

/**
 * Modal editor of a standard date/time format for the chart designer; the report designer's
 * dialog does the work on a report format holding the same settings. getFormat gives the edited
 * format after OK, and those settings unchanged after Cancel.
 */
public class StandardDateTimeDialog extends sellerio.reportdesigner.designer.StandardDateTimeDialog
{
    public StandardDateTimeDialog(JFrame frame, String title, DateTimeFormat dtf, boolean showDate,
                                  boolean showTime, boolean showHide)
    {
        // The dialog edits a new report format, never dtf itself; fields that refer to objects
        // still share those objects.
        super(frame, title, copy(dtf), showDate, showTime, showHide);
    }

    /**
     * A report format with the settings, the public fields, of dtf.
     */
    private static sellerio.reportdesigner.util.DateTimeFormat copy(DateTimeFormat dtf)
    {
        sellerio.reportdesigner.util.DateTimeFormat copy = new sellerio.reportdesigner.util.DateTimeFormat();
        try
        {
            // Copies every public non-static field of DateTimeFormat, inherited ones included;
            // static fields are left alone.
            for (Field f : DateTimeFormat.class.getFields())
                if (!Modifier.isStatic(f.getModifiers()))
                    f.set(copy, f.get(dtf));
        }
        catch (IllegalAccessException ex)
        {
            // An inaccessible field is rethrown as an unchecked exception.
            throw new IllegalStateException(ex);
        }
        return copy;
    }
}
