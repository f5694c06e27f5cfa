/*
 * Modal dialog for composing a text condition over the fields of an XML source. The left pane
 * shows a tree of elements and attributes, either built here from a DTD or taken from the caller.
 * Double-clicking a field, the INSERT button or any operator button puts text into the condition
 * area on the right. Test and OK both run the text through ConditionParser against every field in
 * the tree and the current parameter set, and OK closes the dialog only when parsing succeeds.
 * Initialize parameter also parses, then opens a parameters dialog and stores its result in inSet
 * and the query node; the owner reads isModified, getCondition, getInSet and isCancel afterwards.
 */
package sellerio.datasourcemanager.manager.xmlbuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import sellerio.common.paramquery.EnterInParamDialog;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.swing.UndoTextArea;
import sellerio.common.util.dtd.elements.DTD;
import sellerio.common.util.dtd.elements.DTDAttribute;
import sellerio.common.util.dtd.elements.DTDElement;
import sellerio.common.util.dtd.elements.XSObjectWrapper;
import sellerio.common.util.internal.DTDUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.XMLDefaultTreeNode;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.common.util.xmlcondition.ConditionParser;
import sellerio.common.util.xmlcondition.ParseException;
import sellerio.datasourcemanager.manager.DTDTreeCellRenderer;
import sellerio.datasourcemanager.manager.DefaultDataSourceNode;
import sellerio.datasourcemanager.manager.XMLFileNode;
import sellerio.datasourcemanager.manager.XMLParametersDialog;
import sellerio.datasourcemanager.manager.XMLQueryNode;

public class XMLConditionBuilderDialog extends JDialog implements    ActionListener  {
    JButton okButton;
    
    JButton cancelButton;
    JButton insertButton;
    JButton testButton;
    JButton resetButton;
    JButton initParamButton;
    
    UndoTextArea conditionText;
    /**
     * Holds the condition passed in, and is replaced by the accepted text when OK succeeds.
     */
    String condition;
    
    /**
     * Parameter values for the condition; taken from the query node and replaced after the
     * parameters dialog changes them.
     */
    QueryInParamSet inSet=null;
    /**
     * Set only when OK accepts a condition that parses.
     */
    boolean isModified=false;
    
    private JDialog parent = null;
    /**
     * Field tree; either supplied by the second constructor or built from dtd in getDTDTreePane.
     */
    private JTree dtdTree = null;
    
    /**
     * dtd, rootElt and elements are set only on the DTD path; the selection listener checks dtd
     * before building subtrees from them.
     */
    private DTD dtd = null;
    private DTDElement rootElt;
    private Hashtable elements;    
    private DefaultDataSourceNode parentNode;
    private XMLQueryNode xmlQueryNode;
    private JPanel mainPanel;    
    /**
     * True only when the last action opened the parameters dialog and that dialog was cancelled;
     * every action resets it first.
     */
    private boolean isCancel = false;
         
    /** Creates the condition builder dialog with a tree built from the given DTD. */
    public XMLConditionBuilderDialog(JDialog aParent, DefaultDataSourceNode parentNode, XMLQueryNode queryNode, String condition, DTD dtd) {
        super(aParent, LanguageEncoder.getText("XML Condition Builder..."), true);
        this.parent=aParent;
        this.parentNode=parentNode;
        this.xmlQueryNode=queryNode;
        this.condition=condition;
        if (xmlQueryNode!= null) {
            this.inSet=xmlQueryNode.getInSet();
        }
        this.dtd=dtd;
        init();
        setPosition();
    }
    
    /**
     * Uses the given tree as is and leaves dtd null, so no nodes are built on selection and
     * setPosition does not expand the tree.
     */
    public XMLConditionBuilderDialog(JDialog aParent, DefaultDataSourceNode parentNode, XMLQueryNode queryNode, String condition, JTree tree) {
        super(aParent, LanguageEncoder.getText("XML Condition Builder..."), true);
        this.parent=aParent;
        this.parentNode=parentNode;
        this.xmlQueryNode=queryNode;
        this.condition=condition;
        if (xmlQueryNode!= null) {
            this.inSet=xmlQueryNode.getInSet();
        }        
        this.dtdTree=tree;
        init();
        setPosition();
    }    
    /**
     * Builds the layout: the condition area sits on the right of a split pane with the field tree
     * on the left, the operator toolbar below, and OK and Cancel at the bottom. It must run before
     * setPosition, which packs these components.
     */
    private void init() {
        setBackground(Color.lightGray);
        JPanel panel=new JPanel();
        panel.setLayout(new BorderLayout());
        JScrollPane scrollPane=new JScrollPane();
        // Pre-filled with the incoming condition so an existing condition can be edited.
        conditionText=new UndoTextArea();
        if (condition!=null)
            conditionText.setText(condition);
        conditionText.setLineWrap(true);
        scrollPane.getViewport().add(conditionText);
        
        JScrollPane treePane = null;
        treePane = getDTDTreePane();
        
        JSplitPane splitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
        Dimension d=scrollPane.getPreferredSize();
        // Only the width is fixed, at 400 pixels; the height keeps the scroll pane's own
        // preference.
        scrollPane.setPreferredSize(new Dimension(400, (int)d.getHeight()));
        splitPane.setRightComponent(scrollPane);
        splitPane.setLeftComponent(treePane);
        
        panel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        panel.add(splitPane,"Center");
        panel.add(getToolBar(),"South");
        
        okButton=new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
        cancelButton=new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);
        
        JPanel okPanel=new JPanel();
        okPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        okPanel.add(okButton);
        okPanel.add(cancelButton);
        
        mainPanel = panel;    
        
        JPanel contentPane = (JPanel)getContentPane();
        contentPane.add("Center",panel);
        contentPane.add("South",okPanel);
    }
    
   private void setPosition() {
        // Expanding before pack lets the preferred size count the opened rows.
        if(dtd != null)
            expandAll(dtdTree);
        pack();
        
        Dimension screensize=getToolkit().getScreenSize();
        Dimension dim=getPreferredSize();
        // Limits the packed size to 7/8 of the screen width and 2/3 of its height. On a 1600x900
        // screen that caps the dialog at 1400x600.
        if (dim.getWidth()>screensize.getWidth() * 7/8)
            dim=new Dimension((int)(screensize.getWidth()* 7/8) , (int)dim.getHeight());
        if (dim.getHeight()>screensize.getHeight() * 2/3)
            dim=new Dimension((int)dim.getWidth(), (int)(screensize.getHeight()* 2/3) );
        
        setSize(dim);
        setLocationRelativeTo(getParent());
        
    }
   
    // add the dtd tree in this dialog.
    private JScrollPane getDTDTreePane() {
        // Without a DTD, the tree from the second constructor must already be set, since the code
        // below uses dtdTree in both cases.
        if(dtd != null ) {
            elements = dtd.getElements();
            rootElt = dtd.getRootElement();
            DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootElt);
            dtdTree = new JTree(DTDUtil.buildTree(rootElt, elements, root, true));
            // Single selection keeps getSelectedText working on exactly one node.
            dtdTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            dtdTree.setCellRenderer(new DTDTreeCellRenderer());
            dtdTree.setRootVisible(true);
            expandAll(dtdTree);
        }
        dtdTree.setVisibleRowCount(20);
        TreeSelectionListener slistener = new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent ev) {
                DefaultMutableTreeNode tnode = null;
                // The lead selection path is null when the selection is cleared, and then nothing
                // is built.
                if(ev.getNewLeadSelectionPath()!=null) {
                    tnode = (DefaultMutableTreeNode)ev.getNewLeadSelectionPath().getLastPathComponent();
                }
                // Subtrees are built lazily and only for a tree that came from a DTD. Selecting an
                // element leaf that is not yet expanded attaches its children, then the tree is
                // expanded again.
                if(dtd != null && tnode != null && buildSubTree(tnode)) {
                    tnode.add(DTDUtil.buildTree(rootElt, elements, tnode, true));
                    expandAll(dtdTree);
                }
            }
        };
        dtdTree.addTreeSelectionListener(slistener);
        
        dtdTree.addMouseListener(new MouseAdapter(){
                public void mousePressed(MouseEvent e){
                    int selRow = dtdTree.getRowForLocation(e.getX(), e.getY());
                    // getRowForLocation returns -1 when the press is not on a row, so clicks on
                    // empty space do nothing.
                    if(selRow != -1){
                        if(e.getClickCount() >= 2)
                            insertText(getSelectedText());//double click inserts the selected field into the condition text.
                    }
                }
        }) ;
        
        
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(dtdTree);
        Dimension d = scrollPane.getPreferredSize();
        // The width of the tree side is fixed at 200 pixels.
        scrollPane.setPreferredSize(new Dimension(200, (int)d.getHeight()));
        return scrollPane;
    }
    
    // Whether the node is a DTD element leaf whose subtree has not been built yet.
   private boolean buildSubTree(DefaultMutableTreeNode tnode) {
	   Object userObj = tnode.getUserObject();
	   if(userObj instanceof DTDElement) {
		    DTDElement elt = (DTDElement)userObj;
            return (tnode.isLeaf() && !elt.isExpand() );
            }
       return false;
    }
    
    private JPanel getToolBar(){
        JPanel panel=new JPanel();
        panel.setLayout(new GridLayout(4,1));
        JPanel panel1=new JPanel();
        panel1.setLayout(new FlowLayout(FlowLayout.CENTER));
        // Labels carry surrounding spaces, and actionPerformed inserts a label as is, so an
        // operator lands separated from its neighbouring tokens.
        panel1.add(newJButton(" = "));
        panel1.add(newJButton(" <> "));
        panel1.add(newJButton(" > "));
        panel1.add(newJButton(" < "));
        panel1.add(newJButton(" <= "));
        panel1.add(newJButton(" >= "));
        
        
        JPanel panel2=new JPanel();
        panel2.setLayout(new FlowLayout(FlowLayout.CENTER));
        panel2.add(newJButton(" ( "));
        panel2.add(newJButton(" ) "));
        panel2.add(newJButton(" AND "));
        panel2.add(newJButton(" OR "));
        // INSERT, Test, Clear and Initialize parameter are kept in fields so actionPerformed can
        // tell them apart from the operator buttons.
        panel2.add(insertButton=newJButton(" INSERT "));
        
        JPanel panel3=new JPanel();
        panel3.setLayout(new FlowLayout(FlowLayout.CENTER));
        panel3.add(testButton=newJButton(" Test "));
        panel3.add(resetButton=newJButton(" Clear "));
        panel3.add(initParamButton=newJButton("Initialize parameter"));
        
        panel.add(panel1);
        panel.add(panel2);
        panel.add(panel3);
        return panel;
    }
    
    /**
     * Every toolbar button shares this dialog as its listener.
     */
    private JButton newJButton(String str){
        JButton tmp=new JButton(str);
        tmp.addActionListener(this);
        return tmp;
    }
    
    private void insertText(String newStr) {
        if (newStr==null) return;
        // Replaces any selected text, or inserts at the caret when nothing is selected.
        conditionText.replaceSelection(newStr);
    }
    
    
    /**
     * Collects all row paths first, then expands them, because expanding a row inserts rows below
     * it and shifts the indexes of later rows. Only the rows present at the start are expanded;
     * rows revealed by this call are left as they are.
     */
    private void expandAll(JTree tree) {
        int rowCt = tree.getRowCount();
        
        TreePath[] path = new TreePath[rowCt];
        
        for ( int i=0; i<rowCt; i++ )
            path[i] = tree.getPathForRow(i);
        
        for ( int i=0; i<rowCt; i++ )
            tree.expandPath(path[i]);
    }
    
    
    
    boolean isModified(){
        return isModified;
    }
    
    /**
     * Reads the live text area rather than the condition field, so it reflects edits even when OK
     * was not pressed.
     */
    String getCondition(){
        return conditionText.getText();
    }
    
    QueryInParamSet getInSet() {
        return inSet;
    }
    
    /**
     * Returns null when the condition has no parameters or when any step fails. Otherwise it
     * builds a query info from the parent XMLFileNode and the owner's selected fields, keeps only
     * the parameters that appear in the condition, and asks for their values in a modal
     * EnterInParamDialog. parent must be an XMLQueryBuilderDialog and parentNode an XMLFileNode.
     */
    QueryInParamSet getParamSet() {
        try{
            if (!QueryParser.hasParameters(getCondition())) return null;
            
            QueryInParamSet tempParamSet= QueryParser.filterParameters(getCondition(), this.inSet);
                    
            XMLFieldInfo[] fields = DTDUtil.getXMLAllFields((DefaultMutableTreeNode)dtdTree.getModel().getRoot());
            
            XMLFileQueryInfo info = null;
            
            info = new XMLFileQueryInfo(
                                        ((XMLFileNode)this.parentNode).getFile(),
                                        ((XMLQueryBuilderDialog)parent).getSelectedFieldInfo(),
                                        getCondition(),
                                        fields,
                                        ((XMLFileNode)this.parentNode).getDTD(),
                                        ((XMLFileNode)this.parentNode).isVerify(),
                                        tempParamSet,
                                        ((XMLFileNode)this.parentNode).getDTDTreeFileName()
                                        );
        
            QueryXMLFileInfo qxfi = new QueryXMLFileInfo(info);
                  
            EnterInParamDialog eDialog=new EnterInParamDialog(this, qxfi, true, 0, null, null);
            eDialog.setVisible(true);
            QueryInParam[] param=eDialog.getInParamValue();
            return new QueryInParamSet(param);
        }
        catch(Exception e) {
            return null;
        }
    }
    
    /** Test whether the condition of this XML file is right or not.
     */
    String testSyntax(String text) {
        try {
            // A null result means success, and null or empty text counts as valid; any parse
            // failure or other Throwable becomes a formatted message.
            if (text == null || text.equals("")) return null;
            
            // The text is encoded to UTF-8 and decoded with the same charset, so the parser reads
            // exactly the typed characters.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8"));	
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            ConditionParser parser = new ConditionParser(inputStreamReader);
                    
            // Fields come from the whole tree, so a condition may name any field, not only the
            // selected ones; parameters come from the current inSet.
            XMLFieldInfo[] fields = DTDUtil.getXMLAllFields((DefaultMutableTreeNode)dtdTree.getModel().getRoot());
            
            Vector paramVec = new Vector();
            for(int i = 0; inSet != null && i < inSet.getParameter().length; i++)
                paramVec.addElement(inSet.getParameter()[i]);
            
            parser.parse(fields, paramVec);
        
            return null;
        }
        catch (ParseException ex) {
            return formatErrorMessage(text, ex.toString());
        }
        catch (Throwable t) {
            return formatErrorMessage(text, t.toString());
        }
    }
    

    /**
     * Each branch compares the event source with a stored button. The named buttons are checked
     * before the final generic JButton case, which inserts the button's label; moving that case
     * earlier would make OK, Test and the others insert their labels instead.
     */
    public void actionPerformed(ActionEvent e){
        isCancel = false;
        if (e.getSource()==insertButton)
            insertText(getSelectedText());
        else if (e.getSource()==okButton){
            String condit=conditionText.getText();
            String err=testSyntax(condit);
            // On a syntax error the dialog stays open with the text unchanged.
            if (err!=null){
                new JMessageDialog(this, LanguageEncoder.getText("Syntax Error"),  err);
                return;
            }
            
            this.condition=condit;
            
            // OK closes the dialog; the owner is expected to read isModified and
            // getCondition.
            isModified=true;
            setVisible(false);
            dispose();
            parent.repaint();
        }
        else if (e.getSource()==cancelButton){
            // Cancel leaves isModified and condition as they were.
            setVisible(false);
            dispose() ;
            parent.repaint();
        }
        
        else if (e.getSource()==resetButton){
            conditionText.setText("");
        }
        else if (e.getSource()==testButton){
            String text = conditionText.getText();
            String err = testSyntax(text);
            if (err == null) {
                new JMessageDialog(
                    this, LanguageEncoder.getText("Parsing result"),  LanguageEncoder.getText("The condition is syntactically correct!"));
            }
            else {
                new JMessageDialog(this, LanguageEncoder.getText("Syntax Error"),  err);
            }
        }
        else if(e.getSource()==initParamButton){
            // Parses first, so a syntax error is reported before any parameter dialog opens; the
            // resulting parse tree is then passed to XMLParametersDialog.
            String text = conditionText.getText();
            try{
                if (text == null || text.equals("")) return ;
                ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8"));	
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                ConditionParser parser = new ConditionParser(inputStreamReader);
                        
                XMLFieldInfo[] fields = DTDUtil.getXMLAllFields((DefaultMutableTreeNode)dtdTree.getModel().getRoot());
                
                Vector paramVec = new Vector();
                for(int i = 0; inSet != null && i < inSet.getParameter().length; i++)
                    paramVec.addElement(inSet.getParameter()[i]);
                
                XMLDefaultTreeNode conditionRoot = parser.parse(fields, paramVec);
        
                // A condition without parameters returns quietly after a successful parse.
                if(!QueryParser.hasParameters(text))return;
                
                QueryInParamSet tempParamSet= QueryParser.filterParameters(text, this.inSet);
                
                XMLFileQueryInfo info = null;
            
                info = new XMLFileQueryInfo(
                                            ((XMLFileNode)this.parentNode).getFile(),
                                            ((XMLQueryBuilderDialog)parent).getSelectedFieldInfo(),
                                            text,
                                            fields,
                                            ((XMLFileNode)this.parentNode).getDTD(),
                                            ((XMLFileNode)this.parentNode).isVerify(),
                                            tempParamSet,
                                            ((XMLFileNode)this.parentNode).getDTDTreeFileName()
                                            );
    
                // The prompt-sequence options are hidden when the owner reports forChart.
                boolean showPromptSequence=!((XMLQueryBuilderDialog)parent).forChart();
                
                XMLParametersDialog dialog = 
                    new XMLParametersDialog(this, info, conditionRoot, showPromptSequence);
                dialog.setVisible(true);
                
                // Only a confirmed and modified dialog replaces inSet and copies it to the query
                // node. A null parameter set raises an exception, which ends in the error message
                // below.
                if(!dialog.isCancel()){
                    if(dialog.isModified()){
                        tempParamSet = dialog.getQueryInParamSet();
                        if(tempParamSet == null)
                            throw new Exception(LanguageEncoder.getText("This query contains irrecoverable errors."));
                        
                        inSet = tempParamSet; 
                        if(xmlQueryNode != null)        
                            xmlQueryNode.setInSet(inSet);
                    } 
                }
                else
                    isCancel = true;
            }
            catch(Exception ex){
                ex.printStackTrace();
                new JMessageDialog(this, LanguageEncoder.getText("Syntax error"),
                                                        formatErrorMessage(text, ex.toString()));
                return;
            }
            
            
        }
        else if (e.getSource() instanceof JButton)
            insertText(((JButton)e.getSource()).getText());
    }
    
    /**
     * Returns null when nothing is selected and an empty string for a node that cannot be
     * inserted, such as an element with children; otherwise it returns the field's display name.
     */
    private String getSelectedText(){
        if (dtdTree.isSelectionEmpty()) return null;
        DefaultMutableTreeNode node = 
            (DefaultMutableTreeNode)dtdTree.getSelectionPath().getLastPathComponent();
        XMLFieldInfo field = DTDUtil.getXMLFieldInfo(node);        
        if(this.isAddEnabled(node) && field != null) 
            return field.getDisplayName();
        else
            return "";
    }
    
    /**
     * Element nodes qualify when they are tree leaves or mixed leaves, attributes always qualify,
     * and schema wrappers qualify when they are leaf or selectable; any other user object does
     * not.
     */
    private boolean isAddEnabled(DefaultMutableTreeNode tnode){
	    Object userObj = tnode.getUserObject();
        if(userObj instanceof DTDElement){
            if(tnode.isLeaf() || ((DTDElement)userObj).isMixedLeaf())
                return true;
        }
        else if(userObj instanceof DTDAttribute){
            return true;
        }
        else if(userObj instanceof XSObjectWrapper){
            XSObjectWrapper wrapper = (XSObjectWrapper)userObj;
            return (wrapper.isLeaf() || wrapper.isSelectable());
        }
        return false;
    }
    
    JPanel getMainPanel(){
        return mainPanel;
    }
    
    private String formatErrorMessage(String formulaStr, String exceptionStr) {
        try {
            StringBuffer errMsg = new StringBuffer("Syntax Error:\n");
            
            int lineIndex = exceptionStr.indexOf("line") + 5;
            int lineIndex2 = exceptionStr.indexOf(",", lineIndex);
            int line = Integer.parseInt(exceptionStr.substring(lineIndex, lineIndex2));
            
            int columnIndex = exceptionStr.indexOf("column") + 7;
            int columnIndex2 = exceptionStr.indexOf(".", columnIndex);
            int column = Integer.parseInt(exceptionStr.substring(columnIndex, columnIndex2));
            
            int startIndex = 0;
            int endIndex = -1;
            
            // Line numbers count from 1: each pass moves past one newline, and an endIndex of -1
            // means the line runs to the end of the text.
            for (int i = 0; i < line; i++) {
                startIndex = endIndex + 1;
                endIndex = formulaStr.indexOf("\n", startIndex);
            }
            
            String lineString;
            
            if (endIndex == -1)
                lineString = formulaStr.substring(startIndex);
            else
                lineString = formulaStr.substring(startIndex, endIndex);
                
            errMsg.append(lineString).append("\n");
            FontMetrics fm = getFontMetrics(new JLabel().getFont());
            
            // The column is clamped to the last character index, so a column past the end puts the
            // caret under the final character.
            int error = lineString.length() - 1 >= column ? column : lineString.length() - 1 ;
            int strlen = fm.stringWidth(lineString.substring(0, error));
                                                                 
            int spacelen = fm.charWidth(' ');
                        
            // The spaces only approximate the pixel offset in the label font, since integer
            // division drops the remainder.
            int numberOfSpaces = strlen /  spacelen;
            for (int i = 0; i < numberOfSpaces; i++)
                errMsg.append(' ');
            
            errMsg.append("^");
                
            return errMsg.toString();
        }
        catch (Exception e) {
            return exceptionStr;
        }
    }
    
    public boolean isCancel(){ return isCancel; }
}
