/*
 * A Swing editor for a language XML file, loaded through LanguageEncoder into a product list and a
 * shared map from original text to translation. Products and their files fill a tree, and the
 * chosen node's texts fill a two-column table where translations are edited. Each time the tree
 * selection moves, the table's rows are first written back into the map, and then the table is
 * refilled for the new node. Save rewrites the whole file from the product list. Edits written
 * back set changeDetected, a successful save clears it, and close uses it to decide whether to ask
 * about saving.
 */
package sellerio.internationalization;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.WriteDataFile;

public class TranslateWizard extends JFrame implements ActionListener, TreeSelectionListener {
    /**
     * Default file name and encoding, replaced by the constructor only when the given value is
     * non-null.
     */
    private String filename = "Language.xml";
    private String enc = "Cp1252";
    /**
     * Keys are original texts and values are their translations; saveCurrentData removes an entry
     * whose translation is emptied, so a missing key means the text is untranslated.
     */
    private Hashtable translationTable;
    private Vector products;
    /**
     * True while the map holds edits not yet written by save; close asks to save only when this is
     * set.
     */
    private boolean changeDetected = false;
    private JTree tree;
    private JButton saveButton, closeButton;
    private TranslationTable table;
    private static final String[] TABLE_HEADERS = {"Original Text", "Translation"};

    public static void main(String[] args) {
        try {
            QbUtil.setWindowsLAF();
            ServerMessage.useServer = false;

            String filename = null;
            String enc = null;
            // Options are matched by prefix in any order, a repeated option overwrites the earlier
            // one, and unknown arguments are ignored; for example "-enc:UTF-8" drops the
            // five-character prefix and leaves "UTF-8".
            for (String arg : args) {
                if (arg.startsWith("-file:")) {
                    filename = arg.substring(6);
                } else if (arg.startsWith("-enc:")) {
                    enc = arg.substring(5);
                }else if(arg.startsWith("-serverOn:")){
                     // Any value other than "true", in any letter case, turns server mode off.
                     ServerMessage.useServer = arg.substring(10).equalsIgnoreCase("true");
                }
            }

            TranslateWizard wizard = new TranslateWizard(filename, enc);
            wizard.setVisible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * If loading fails, the JVM exits with status 1 before any window is built.
     */
    public TranslateWizard(String filename, String enc) {
        if (filename != null) this.filename = filename;
        if (enc != null) this.enc = enc;

        translationTable = new Hashtable();
        products = new Vector();

        try {
            LanguageEncoder.load(this.filename, this.enc, products, translationTable);
        } catch (Exception e) {
            System.err.println("Failed to load " + this.filename);
            e.printStackTrace();
            System.exit(1);
        }

        init();
    }

    private void init() {
        setTitle("Translate Wizard");
        // Closing the window is routed through close(), which may cancel the close when the user
        // chooses Cancel or a save fails.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { close(); }
        });

        tree = createTree();
        JScrollPane treePane = new JScrollPane(tree);
        table = new TranslationTable();
        JScrollPane tablePane = new JScrollPane(table);

        JSplitPane mainPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, tablePane);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        getContentPane().add("Center", mainPanel);

        JPanel buttonPanel = new JPanel();
        saveButton = new JButton("Save");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);
        closeButton = new JButton("Close");
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);
        getContentPane().add("South", buttonPanel);

        // The window is 70% of screen width by 70% of screen height, but the pane widths below are
        // fractions of the window height.
        Dimension screenSize = getToolkit().getScreenSize();
        int winWidth = (int) (screenSize.width * 0.7);
        int winHeight = (int) (screenSize.height * 0.7);
        setSize(winWidth, winHeight);

        // For a 1920x1080 screen the window is 1344x756, the tree gets a preferred width of 226
        // and the table a preferred width of 529 with a height of 1344.
        treePane.setPreferredSize(new Dimension((int) (winHeight * 0.3), 0));
        tablePane.setPreferredSize(new Dimension((int) (winHeight * 0.7), winWidth));

        this.setLocationRelativeTo(this.getParent());
    }

    private JTree createTree() {
        // Sorting in place also fixes the order in which save writes products, and the sort at the
        // file level below does the same for each product's files.
        Collections.sort(products);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        Iterator it = products.iterator();

        while (it.hasNext()) {
            Product product = (Product) it.next();
            // A product without files gets no tree node, but save still writes an empty Product
            // element for it.
            if (product.files == null) continue;

            DefaultMutableTreeNode productNode = new DefaultMutableTreeNode(product);
            root.add(productNode);

            Collections.sort(product.files);
            Iterator it2 = product.files.iterator();
            while (it2.hasNext()) {
                JavaFile javaFile = (JavaFile) it2.next();
                productNode.add(new DefaultMutableTreeNode(javaFile));
            }
        }

        JTree result = new JTree(root);
        // Hiding the root makes products the top-level nodes, and single selection means the table
        // only ever shows one node's texts.
        result.setRootVisible(false);
        result.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        result.addTreeSelectionListener(this);
        return result;
    }

    public void valueChanged(TreeSelectionEvent e) {
        Object o = ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent()).getUserObject();
        String[][] data;
        // The old table contents are written back before setData replaces the model; otherwise
        // edits made under the previous node would be lost. Nodes holding other objects leave the
        // table unchanged.
        if (o instanceof JavaFile) {
            saveCurrentData();
            data = getData((JavaFile) o);
            table.setData(data);
        } else if (o instanceof Product) {
            saveCurrentData();
            data = getData((Product) o);
            table.setData(data);
        }
    }

    private void saveCurrentData() {
        // Stopping the active editor commits text still being typed, so getValueAt below returns
        // it.
        if (table.getCellEditor() != null)
            table.getCellEditor().stopCellEditing();

        // Old "Hallo" with new "" removes the key, old null with new "Hi" adds it, old "Hi" with
        // new "Hey" replaces it, and old null with new "" changes nothing. The flag is set only
        // when the map actually changes.
        for (int i = 0; i < table.getRowCount(); i++) {
            Object key = table.getValueAt(i, 0);
            String newValue = (String) table.getValueAt(i, 1);
            String oldValue = (String) translationTable.get(key);
            // removing old translation
            if (oldValue != null && (newValue == null || newValue.length() == 0)) {
                translationTable.remove(key);
                changeDetected = true;
            }
            // adding new translation
            else if (oldValue == null && newValue != null && newValue.length() > 0) {
                translationTable.put(key, newValue);
                changeDetected = true;
            }
            // updating translation
            else if (oldValue != null && !oldValue.equals(newValue)) {
                translationTable.put(key, newValue);
                changeDetected = true;
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == saveButton) {
            save();
        } else if (e.getSource() == closeButton) {
            close();
        }
    }

    private String[][] getData(JavaFile javaFile) {
        // The TreeSet sorts the file's texts and drops duplicates.
        SortedSet set = new TreeSet(javaFile.getTexts());
        return getTranslationsForSet(set);
    }

    private String[][] getData(Product product) {
        // The union of all the product's files lists a text shared by several files only once.
        // Because the map is keyed by text alone, one edit changes the translation for every file
        // that uses that text.
        SortedSet set = new TreeSet();
        Vector javaFiles = product.getFiles();
        Iterator it = javaFiles.iterator();
        while (it.hasNext()) {
            JavaFile javaFile = (JavaFile) it.next();
            set.addAll(javaFile.getTexts());
        }
        return getTranslationsForSet(set);
    }

    private String[][] getTranslationsForSet(Set set) {
        // Rows follow the set's sorted order; the translation cell is null when the map has no
        // entry.
        String[][] data = new String[set.size()][2];
        int i = 0;
        Iterator it = set.iterator();
        while (it.hasNext()) {
            data[i][0] = (String) it.next();
            data[i][1] = (String) translationTable.get(data[i][0]);
            i++;
        }
        return data;
    }

    /**
     * Yes saves and closes only if the save cleared the flag, No closes and discards the edits,
     * and any other answer keeps the window open.
     */
    private void close() {
        saveCurrentData();
        if (changeDetected) {
            JMessageDialog dialog = new JMessageDialog(this, "Save",
            "Would you like to save your changes?", JMessageDialog.YES_NO_CANCEL_OPTION);
            int response = dialog.getResponse();
            if (response == JMessageDialog.YES_OPTION) {
                save();
                // The flag is still set only when save failed before clearing it, so the window
                // stays open.
                if (changeDetected) return;
            } else if (response != JMessageDialog.NO_OPTION) return;
        }
        setVisible(false);
        dispose();
    }

    /**
     * Each product becomes a Product element holding a File element per file and a CODE/TEXT pair
     * per text, with the text itself used as TEXT when it has no translation. With server mode on,
     * the output goes to a memory buffer that WriteDataFile then writes under the same file name.
     */
    private void save() {
        saveCurrentData();
        try {
            ByteArrayOutputStream outstream = new ByteArrayOutputStream(2048);
            PrintWriter writer;
            if (!ServerMessage.useServer) {
                writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename), enc));
            } else {
                writer = new PrintWriter(new OutputStreamWriter(outstream, enc));
            }
            Product product;
            JavaFile file;
            String original, translation;
            for (int i = 0; i < products.size(); i++) {
                product = (Product) products.elementAt(i);
                writer.println("<Product name=\"" + product.getName() + "\" dir=\"" + product.getDir() + "\">");
                if (product.getFiles() != null) {
                    for (int j = 0; j < product.getFiles().size(); j++) {
                        file = (JavaFile) product.getFiles().elementAt(j);
                        writer.println(" <File name=\"" + file.getName() + "\">");
                        for (int k = 0; k < file.getTexts().size(); k++) {
                            original = (String) file.getTexts().elementAt(k);
                            translation = (String) translationTable.get(original);
                            if (translation == null || translation.equals("")) translation = original;
                            writer.println("  <CODE>" + original + "</CODE>");
                            writer.println("  <TEXT>" + translation + "</TEXT>");
                        }
                        writer.println(" </File>");
                    }
                }
                writer.println("</Product>");
            }
            writer.flush();
            writer.close();
            // PrintWriter does not throw on write errors, so checkError is how a failure surfaces;
            // throwing here skips clearing changeDetected.
            if (writer.checkError()) throw new IOException("Write failed.");
            if (ServerMessage.useServer) {
                WriteDataFile wdf = new WriteDataFile();
                wdf.output(outstream.toByteArray(), filename);
            }
            changeDetected = false;
            new JMessageDialog(this, "Info", "Save successful.");
        } catch (Exception ex) {
            ex.printStackTrace();
            new JMessageDialog(this, LanguageEncoder.getText("Error"), "Error occured.\n" + ex.getLocalizedMessage());
        }
    }

    /**
     * Column 0 holds the original text and is read-only; column 1 holds the editable translation.
     */
    private class TranslationTable extends JTable {
        public TranslationTable() { super(new Object[0][0], TABLE_HEADERS); }

        /**
         * The tooltip shows the full text of the cell under the mouse, which helps when a long
         * text is cut off in the column.
         */
        public String getToolTipText(MouseEvent e){
            Point p = e.getPoint();
            int rowIndex = rowAtPoint(p);
            int colIndex = columnAtPoint(p);
            return (String)getValueAt(rowIndex, colIndex);
        }

        public boolean isCellEditable(int row, int column) {
            return column != 0;
        }

        public void setData(Object[][] data) {
            // A new model discards the old rows, so callers must read the edits back first, as
            // valueChanged does through saveCurrentData.
            setModel(new DefaultTableModel(data, TABLE_HEADERS));
        }
    }
}
