/*
 * Shows a caller-supplied component in a dialog with a right-aligned OK button below it. The
 * dialog is sized to fit its contents, and pressing OK disposes it.
 */
package sellerio.common.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class AboutDialog extends QbDialog implements ActionListener
{

    public AboutDialog(Frame f, Component c, String title)
    {
        super(f, title, true);

        JPanel p;
        ((JPanel)getContentPane()).setLayout(new BorderLayout());
        setBackground(Color.white);

        p = new JPanel();

        JButton b1 = new JButton("OK");

        p.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        p.add(b1);
        b1.addActionListener(this);

        ((JPanel)getContentPane()).add("South", p);
        ((JPanel)getContentPane()).add("Center", c);
        // pack runs after both regions are filled, so the size fits the given component and the
        // button row.
        pack();
    }

    public void actionPerformed(ActionEvent e)
    {
        dispose();
    }
}
