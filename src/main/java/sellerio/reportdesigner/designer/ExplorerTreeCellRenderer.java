/*
 * Renders nodes of the report explorer tree. The type of each node's user object picks the text
 * and icon. Elements whose script object equals the given script get an asterisk, and elements
 * hidden according to ReportExplorer are greyed out. One label instance is reconfigured for each
 * cell and then painted by a custom paint, so the selection background covers only the text and
 * not the icon.
 */
package sellerio.reportdesigner.designer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportDocument;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.Script;

public class ExplorerTreeCellRenderer 
	extends JLabel
	implements TreeCellRenderer 
{

	private static final Logger LOGGER = Logger.getLogger(ExplorerTreeCellRenderer.class.getName());
	                
    private ImageIcon sectionIcon = ReportIcons.getIcon( ReportIcons.EXP_COLLSECTION );
    private ImageIcon sectionIconExpanded = ReportIcons.getIcon( ReportIcons.EXP_EXPSECTION );
    private ImageIcon columnIcon = ReportIcons.getIcon( ReportIcons.EXP_COLUMN );
    private ImageIcon formulaIcon = ReportIcons.getIcon( ReportIcons.EXP_FORMULA );
    private ImageIcon reportChartObjectIcon = ReportIcons.getIcon( ReportIcons.EXP_REPORT_CHART_OBJECT );
    private ImageIcon reportLineIcon = ReportIcons.getIcon( ReportIcons.EXP_REPORT_LINE );
    private ImageIcon reportRectangleIcon = ReportIcons.getIcon( ReportIcons.EXP_REPORT_RECTACTANGLE );
    private ImageIcon reportImageIcon = ReportIcons.getIcon( ReportIcons.EXP_REPORT_IMAGE );
    private ImageIcon reportDocumentIcon = ReportIcons.getIcon( ReportIcons.EXP_REPORT_DOCUMENT );
    private ImageIcon subReportObjectIcon = ReportIcons.getIcon( ReportIcons.EXP_SUB_REPORT_OBJECT );
    private ImageIcon reportRTFObjectIcon = ReportIcons.getIcon( ReportIcons.EXP_REPORT_RTF_OBJECT );
    private ImageIcon labelIcon = ReportIcons.getIcon( ReportIcons.EXP_LABEL );
    private ImageIcon rootIcon = ReportIcons.getIcon( ReportIcons.EXP_ROOT );
    private ImageIcon columnHeaderIcon = ReportIcons.getIcon( ReportIcons.EXP_COLUMN_HEADER );
    
    /**
     * Compared with each element's script object to decide whether an asterisk is added.
     */
    private Script script;
    
    public ExplorerTreeCellRenderer( Script script ) {
    	this.script = script;
    }

    /**
     * Returns 0 when the section icon could not be loaded.
     */
    public int getIconHeight() {
        if( sectionIcon == null ) return 0;
        return sectionIcon.getIconHeight();
    }

    private void setSectionIcon(DefaultMutableTreeNode node, boolean expanded){
        // Nodes at level 0 do not get a section icon.
        if( node.getLevel() > 0 )
            setIcon(expanded ? sectionIconExpanded : sectionIcon );
    }

    public Component getTreeCellRendererComponent(
                JTree tree,
                Object value,
                boolean selected,
                boolean expanded,
                boolean leaf,
                int row,
                boolean hasFocus) {

		// A String user object is the root caption; tables and sections get section icons; any
		// other object is cast to ReportCell.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		
		if( node.getUserObject() instanceof String ) {
			setText( (String)node.getUserObject() );
			setIcon( this.rootIcon );
		}
		else if( node.getUserObject() instanceof ReportTable ){
			ReportTable elt = (ReportTable)node.getUserObject();
			setText( getName(elt, script) );
			setSectionIcon(node, expanded);
		} else if( node.getUserObject() instanceof ReportSection ) {
			ReportSection elt = (ReportSection)node.getUserObject();
			setText( getName(elt, script) );
			setSectionIcon(node, expanded);
		} else if( node.getUserObject() instanceof ReportColumn ) {
			ReportColumn elt = (ReportColumn)node.getUserObject();
			setText( getName(elt, script) );
			setIcon( this.columnIcon );
		} else {
			ReportCell elt = (ReportCell)node.getUserObject();
			setText( getName(elt, script) );
			setIcon(getIcon(elt));
		}

		if (selected) {
		  // A temporary text field supplies the look-and-feel's text-selection colours, so
		  // selected nodes match selected text.
		  JTextField label = new JTextField("TEMP");
		  setForeground(label.getSelectedTextColor());
		  setBackground(label.getSelectionColor());
		}
		else {
			// Elements that ReportExplorer reports as not visible are drawn in light gray on the
			// tree's background.
			boolean visibleElt = ReportExplorer.isVisible(node);
			if (visibleElt) {
				setForeground(tree.getForeground());
				setBackground(tree.getBackground());
			}
			else {
				setForeground(Color.lightGray);
				setBackground(tree.getBackground());
			}
		}

		// The same label is returned for every cell, so each call must set the text, icon and
		// colours again.
		return this;
	}

	private static String getName(ReportElement elt) {
		// A non-empty custom ID is shown in place of the generated ID.
		if( !elt.getCustomID().equals("") ){ 
			return elt.getCustomID();
		} else {
			return elt.getID();
		}
 
	}
	
    private static String getName(ReportElement elt, Script script) {
    	// Appends "*" when the element's script object equals the renderer's script, for example
    	// "Label3*".
    	if( elt.getScriptObj() != null && elt.getScriptObj().equals(script) ){
    		return getName(elt) + "*";
    	} else {
    		return getName(elt);
    	}
     }

	private Icon getIcon(ReportCell cell) {
	
		// ColumnHeader is checked first, so it keeps its own icon even when it has a formula. For
		// other cells, a formula or a formula name selects the formula icon before the type is
		// looked at.
		if( cell instanceof ColumnHeader ) {
			return this.columnHeaderIcon;
		}
		else if( cell.getFormula() == null && cell.getFormulaName() == null ) {
			if( cell instanceof ReportChartObject )
				return this.reportChartObjectIcon;
			else if( cell instanceof ReportLine )
				return this.reportLineIcon;
			else if( cell instanceof ReportGrid )
				return this.reportRectangleIcon;
			else if( cell instanceof ReportImage )
				return this.reportImageIcon;
			else if( cell instanceof ReportDocument )
				return this.reportDocumentIcon;
			else if( cell instanceof SubReportObject )
				return this.subReportObjectIcon;
			else if( cell instanceof ReportRTFObject )
				return this.reportRTFObjectIcon;

			else
				return this.labelIcon;
		}
		else
			return this.formulaIcon;
	}
	
	/**
	 * Draws the icon at the left, fills only the area behind the text with the background, then
	 * draws the text vertically centred. With a height of 20 and an ascent of 12, the baseline is
	 * at (20 + 12) / 2 = 16.
	 */
	public void paint(Graphics g) {
		int textstart = 0;
		Icon icon;
		if ((icon = getIcon()) != null) {
		  textstart = getIcon().getIconWidth() + getIconTextGap();
		}

		int textwidth = getSize().width - textstart;
		if (icon != null) {
		  icon.paintIcon(this, g, 0, 0);
		}
		g.setColor(getBackground());
		g.fillRect(textstart, 0,
					textwidth, getSize().height);
		g.setColor(getForeground());
		g.drawString(getText(), textstart,
						(getSize().height + g.getFontMetrics().getAscent()) / 2);
	}
}
