/*
 * Offers radio buttons for String, Image URL, Text URL and Bar code, and keeps one format object
 * for each kind. A format object is created the first time its kind is selected and kept
 * afterwards, so switching back restores earlier settings. The Format... button opens the string
 * or barcode dialog for the selected kind. Selection changes and closed dialogs are both reported
 * through fireEvent. getFormat returns the object for the selected kind. When a tabbed pane is
 * attached, tabs 1 and 2 are enabled for String and Text URL and disabled for Bar code and Image
 * URL.
 */
package sellerio.reportdesigner.designer;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.util.BarcodeFormat;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.ImageURLFormat;
import sellerio.reportdesigner.util.StringFormat;
import sellerio.reportdesigner.util.TextURLFormat;

@SuppressWarnings("serial")
public class StringPanel extends PanelAction implements ItemListener {
    private static final Logger LOGGER = Logger.getLogger(StringPanel.class.getName());

    JFrame frame;
    JButton btnFormat;
    StringFormat sf;
    BarcodeFormat bf;
    ImageURLFormat iuf;
    TextURLFormat tuf;
    ButtonGroup group;
    JRadioButton chkString, chkBarcode,  chkImageURL    , chkTextURL;
    /**
     * Null until setJTabbedPane is called, so selections made during init do not touch any tabs.
     * The pane needs at least three tabs, or setEnabledAt throws IndexOutOfBoundsException.
     */
    JTabbedPane parentTabbedPane;

    public StringPanel(JFrame frame, IFormat format) {
        this.frame = frame;
        init(format);
    }

    private void init(IFormat format) {
        this.setBorder(new javax.swing.border.TitledBorder(LanguageEncoder.getText("String Format")));
        // This two-row grid is replaced by a four-row grid before any row is added.
        this.setLayout(new GridLayout(2, 1, 5, 5));
        group = new ButtonGroup();

        JPanel plString = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Created already selected and before the listener is attached, so this default does not
        // fire an event.
        plString.add(chkString = new JRadioButton(LanguageEncoder.getText("String"), true));
        chkString.addItemListener(this);
        group.add(chkString);

        JPanel plBarcode = new JPanel(new FlowLayout(FlowLayout.LEFT));
        plBarcode.add(chkBarcode = new JRadioButton(LanguageEncoder.getText("Bar code"), false));
        chkBarcode.addItemListener(this);
        group.add(chkBarcode);

        JPanel plImageURL = new JPanel(new FlowLayout(FlowLayout.LEFT));
        plImageURL.add(chkImageURL = new JRadioButton(LanguageEncoder.getText("Image Url"), false));
        chkImageURL.addItemListener(this);
        group.add(chkImageURL);

        JPanel plTextURL = new JPanel(new FlowLayout(FlowLayout.LEFT));
        plTextURL.add(chkTextURL = new JRadioButton(LanguageEncoder.getText("Text Url"), false));
        chkTextURL.addItemListener(this);
        group.add(chkTextURL);        

        // The button sits in the bar code row but is also enabled for String, where it opens the
        // string dialog.
        plBarcode.add(btnFormat = new JButton(LanguageEncoder.getText("Format...")));
        btnFormat.addActionListener(this);

        this.setLayout(new GridLayout(4, 1));
        this.add(plString);        
        this.add(plImageURL);
        this.add(plTextURL);
        this.add(plBarcode);        
        // Selecting a button other than String fires itemStateChanged, which creates the missing
        // format objects and calls fireEvent. A StringFormat fires nothing, because String is
        // already selected. An unknown format leaves String selected with sf null.
        if (format instanceof StringFormat) {
            sf = (StringFormat) format;
            chkString.setSelected(true);
        } else if (format instanceof BarcodeFormat) {
            bf = (BarcodeFormat) format;
            chkBarcode.setSelected(true);
        } else if (format instanceof ImageURLFormat) {
            iuf = (ImageURLFormat) format;
            chkImageURL.setSelected(true);
        }else if (format instanceof TextURLFormat) {
            tuf = (TextURLFormat) format;
            chkTextURL.setSelected(true);
        }  else {
            LOGGER.warning("Unknown format");
        }
    }

    public void itemStateChanged(ItemEvent e) {
        // The group also sends DESELECTED for the button being cleared; ignoring it means each
        // switch is handled once.
        if (e.getStateChange() == ItemEvent.SELECTED) {

            if (chkString.isSelected()) {
                // Formats are created lazily, so a kind set up in init keeps the object that was
                // passed in.
                if (sf == null) {
                    sf = new StringFormat();
                }
                btnFormat.setEnabled(true);
                if (parentTabbedPane != null) {
                    parentTabbedPane.setEnabledAt(1, true);
                    parentTabbedPane.setEnabledAt(2, true);
                }
            } else if (chkBarcode.isSelected()) {
                if (bf == null) {
                    bf = new BarcodeFormat(0);
                }
                btnFormat.setEnabled(true);
                if (parentTabbedPane != null) {
                    parentTabbedPane.setEnabledAt(1, false);
                    parentTabbedPane.setEnabledAt(2, false);
                }
            } else if (chkImageURL.isSelected()) {
                if (iuf == null) {
                    iuf = new ImageURLFormat();
                }
                // Image URL and Text URL have no format dialog, so the button is disabled for
                // them.
                btnFormat.setEnabled(false);
                if (parentTabbedPane != null) {
                    parentTabbedPane.setEnabledAt(1, false);
                    parentTabbedPane.setEnabledAt(2, false);
                }
            } else if (chkTextURL.isSelected()) { 
                if (tuf == null) {
                    tuf = new TextURLFormat();
                }
                btnFormat.setEnabled(false);
                if (parentTabbedPane != null) {
                    parentTabbedPane.setEnabledAt(1, true);
                    parentTabbedPane.setEnabledAt(2, true);
                }
            }
            fireEvent(this, 0);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Fires after every dialog closes, even if the user cancelled, because StringDialog is
        // modal and setVisible returns only once it is closed.
        showFormatDialog();
        fireEvent(this, 0);
    }

    private void showFormatDialog() {
        if (chkString.isSelected()) {
            if (sf == null) {
                sf = new StringFormat();
            }
            StringDialog sd = new StringDialog(frame, LanguageEncoder.getText("String Format..."), sf);
            sd.setVisible(true);
            // On Cancel, StringDialog still holds the sf passed to it, so reassigning here keeps
            // the old format.
            sf = sd.getFormat();
        } else if (chkBarcode.isSelected()) {
            AlphanumericBarcodeDialog abd = new AlphanumericBarcodeDialog(frame, LanguageEncoder.getText("Barcode Format..."), bf);
            abd.setVisible(true);
            bf = abd.getFormat();
        }
    }

    public void setJTabbedPane(JTabbedPane pane) {
        this.parentTabbedPane = pane;

    }

    /**
     * Returns the format object for the selected kind. This can be null when init received an
     * unknown format and String has not produced one yet.
     */
    public IFormat getFormat() {
        if (chkString.isSelected()) {
            return sf;
        } else if (chkBarcode.isSelected()) {
            return bf;
        } else if (chkImageURL.isSelected()) {
            return iuf;
        }else if (chkTextURL.isSelected()) {
            return tuf;
        } else {
            return null;
        }
    }
}
