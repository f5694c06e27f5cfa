/*
 * Text area in which an UndoManager records every edit made to its document. Ctrl+Z and Ctrl+Y are
 * bound through the input and action maps to actions that undo or redo one edit, and do nothing
 * when none is left.
 */
package sellerio.common.swing;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * Text area that remembers its edits: Ctrl+Z undoes the last one and Ctrl+Y redoes it.
 */
public class UndoTextArea extends JTextArea
{
    /**
     * One manager per area, holding the edits in the order they were made.
     */
    private UndoManager undoManager = new UndoManager();

    public UndoTextArea()
    {
        // Every constructor ends in the three-argument one, so the listener and key bindings are
        // set up exactly once.
        this(null, 0, 0);
    }

    public UndoTextArea(String text)
    {
        this(text, 0, 0);
    }

    public UndoTextArea(int rows, int columns)
    {
        this(null, rows, columns);
    }

    public UndoTextArea(String text, int rows, int columns)
    {
        super(text, rows, columns);
        // Only the document present now is listened to; edits to a document set later are not
        // recorded.
        getDocument().addUndoableEditListener(undoManager);

        // getInputMap() is the map used while the area has focus, so the keys work only then.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
        getActionMap().put("undo", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Throws CannotUndoException when no edit is left, caught below.
                    undoManager.undo();
                }
                catch (CannotUndoException ex)
                {
                    // nothing left to undo
                }
            }
        });
        getActionMap().put("redo", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Throws CannotRedoException when nothing has been undone, caught below.
                    undoManager.redo();
                }
                catch (CannotRedoException ex)
                {
                    // nothing left to redo
                }
            }
        });
    }
}
