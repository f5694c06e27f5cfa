package sellerio.reportdesigner.designer;
import java.util.Vector;
import javax.swing.JPanel;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.Script;

public class ReportElementPanel extends JPanel {
	public ReportMain reportMain;
	ReportElement elt;
	public ReportElement selectedObject=null;
	int boundingX=0;
	int boundingY=0;
	int boundingWidth=0;
	int boundingHeight=0;

	public Vector<ReportElement> groupFormat;
	public Vector<Object> draggedObjects=new Vector<>();
	public void editElement() {
		ReportElement selected= reportMain.getSelectedObject();
		if (selected instanceof ReportLine || selected instanceof ReportGrid)
			return;
		reportMain.setEltText(this);
	}
	public void unselectAll() {
		unselectAll(true,null);
	}
	/**
	 * Applies the unselect to every visible element panel and repaints each from scratch; other
	 * visible panels are passed over.
	 */
	public void unselectAll(boolean clearExplorer,Vector<ReportElement> skip) {
		if(clearExplorer) clearExplorer();
		Vector<JPanel> panels=getVisiblePanels();
		for (JPanel jPanel : panels) {
			Object obj=jPanel;
			if (obj instanceof ReportElementPanel) {
				ReportElementPanel p=(ReportElementPanel) obj;
				unselectAll(p,skip);
				p.repaintFromScratch();
			}
		}
	}
	/**
	 * Clears the drag list, the group selection (except elements in skip, when given) and the
	 * selected object of one panel.
	 */
	private static void unselectAll(ReportElementPanel p,Vector<ReportElement> skip) {
		p.draggedObjects.clear();
		if (skip!=null) {
			// With a skip list, only elements not in it leave the group selection and are
			// unselected in the explorer; the kept ones stay selected.
			for (int i=0;i<p.groupFormat.size();i++) {
				ReportElement unselElt=p.groupFormat.get(i);
				if (!skip.contains(unselElt)) {
					p.groupFormat.remove(i);
					p.selectItemInExplorer(unselElt, false);
					// Step back after removing so the element that shifted into slot i is checked
					// too; without it every second unselected element would be skipped.
					i--;
				}
			}
		} else {
			// Explorer entries are unselected one by one before the vector is cleared, so the
			// explorer and the group selection stay in step.
			for (int i=0;i<p.groupFormat.size();i++) {
				ReportElement unselElt=p.groupFormat.get(i);
				p.selectItemInExplorer(unselElt, false);
			}
			p.groupFormat.clear();
		}
		// The single selected object is always cleared, even when some group elements were kept.
		p.setSelectedObject(null);
	}
	void setBoundingBoxForGroupAlign() {
		// An empty group leaves the previous bounding box as it was.
		if (this.groupFormat.size()==0) return;
		ReportElement[] rt=new ReportElement[groupFormat.size()];
		int i=0;
		for (ReportElement elt: groupFormat) {
			rt[i]=elt;
			i++;
		}
		var panel1=this;
		panel1.boundingX=ReportElement.findMinX(rt);
		panel1.boundingY=ReportElement.findMinY(rt);
		// Width and height run from the minimum corner to the far edges, e.g. elements spanning x
		// 10 to 60 give boundingX 10 and boundingWidth 50.
		panel1.boundingWidth=ReportElement.findMaxXr(rt)-panel1.boundingX;
		panel1.boundingHeight=ReportElement.findMaxYd(rt)-panel1.boundingY;
	}
	public void setInsertBoundingBox(boolean state) {
		reportMain.setInsertBoundingBox(state);
	}
	void clearAllDraggedObjects() {
		Vector<JPanel> panels=getVisiblePanels();
		for (JPanel jPanel : panels) {
			Object obj=jPanel;
			if (obj instanceof ReportElementPanel) {
				ReportElementPanel p=(ReportElementPanel) obj;
				p.draggedObjects.clear();
			}
		}
	}
	public void markUndoCheckPoint() {
		reportMain.markUndoCheckPoint();
	}
	public ReportElement getSelectedObject() {
		return reportMain.selectedObject;
	}
	public void updateRulerForGridLine(ReportElement gridVertLine) {
		var headNode=getHeadNode(gridVertLine);
		var panels=getVisiblePanels();
		// The head node is cast to ReportImage, so any other element type here throws
		// ClassCastException.
		var startPanel=getPanel((ReportImage)headNode);
		Object obj=panels.get(startPanel);
		if (obj instanceof ReportElementPanel) {
			ReportElementPanel p=(ReportElementPanel) obj;
			p.setSelectedObject(headNode);
			p.updateRulers();
		}
	}
	
	static boolean contains(ReportElement container,ReportElement cell) {
		// A section only holds cells; any other element paired with a section, or any other
		// container, gives false.
		if (container instanceof ReportSection) {
			if (cell instanceof ReportCell) {
				return ((ReportSection) container).hasCell((ReportCell)cell);
			}
		} else if (container instanceof ReportTable) {
			return ((ReportTable) container).contains(cell);
		}
		return false;
	}
	public void updateRulers(ReportElement selected) {
		if (isGridOrVertLine(selected)) {
			Vector<JPanel> panels=getVisiblePanels();
			for (JPanel jPanel : panels) {
				Object obj=jPanel;
				if (obj instanceof ReportElementPanel) {
					ReportElementPanel p=(ReportElementPanel) obj;
					// Only the first visible panel whose own selection is a grid or vertical line
					// updates its rulers, then the method returns without updating this panel.
					if (isGridOrVertLine(p.selectedObject)) {
						p.updateRulers();
						return;
					}
				}
			}
		} else if (selected==null) {
			ReportElement nonGridVertLine=null;
			ReportElement gridVertLine=null;
			for(Object er:this.groupFormat ) {
				ReportElement e=(ReportElement)er;
				if (!isGridOrVertLine(e)) nonGridVertLine=e;
				else gridVertLine=e;
			}
			// The rulers follow the grid line only when the group holds grid or vertical lines
			// alone; a mix falls through to this panel's rulers.
			if (nonGridVertLine==null && gridVertLine!=null) {
				updateRulerForGridLine(gridVertLine);
				return;
			}
		} 
		updateRulers();
	}
	public boolean groupFormatFlag() {
		return reportMain.groupFormatFlag();
	}
	/**
	 * Searches backwards: section cells or sorted table elements from last to first, then the
	 * panel's own element last.
	 */
	public ReportElement findPrevElementWithScript(Script script) {
		if (elt instanceof ReportSection) {
			ReportCell[] cells=((ReportSection)elt).getCells();
			for (int i=cells.length-1;i>=0;i--) {
				if (cells[i].getScriptObj()!=null && cells[i].getScriptObj().equals(script)) {
					return cells[i];
				}
			}
		}
		if (elt instanceof ReportTable) {
			ReportElement[] elts=((ReportTable)elt).getXSortedVisibleElements();
			for (int i=elts.length-1;i>=0;i--) {
				if (elts[i].getScriptObj()!=null && elts[i].getScriptObj().equals(script)) {
					return elts[i];
				}
			}
		}
		if (elt.getScriptObj()!=null && elt.getScriptObj().equals(script)) {
			return elt;
		}
		return null;
	}
	
	/**
	 * With after false, matches are taken only from elements before selectedObject in the
	 * backwards scan; with after true, the scan stops at selectedObject and returns null there.
	 */
	public ReportElement findPrevElementWithScript(Script script,ReportElement selectedObject,boolean after) {
		if (!after) {
			boolean found=false;
			if (elt instanceof ReportSection) {
				ReportCell[] cells=((ReportSection)elt).getCells();
				for (int i=cells.length-1;i>=0;i--) {
					if (cells[i]==selectedObject) found=true;
					else if (found && cells[i].getScriptObj()!=null && cells[i].getScriptObj().equals(script)) {
						return cells[i];
					}
				}
				
			}
			if (elt instanceof ReportTable) {
				ReportElement[] elts=((ReportTable)elt).getXSortedVisibleElements();
				for (int i=elts.length-1;i>=0;i--) {
					if (elts[i]==selectedObject) found=true;
					else if (found && elts[i].getScriptObj()!=null && elts[i].getScriptObj().equals(script)) {
						return elts[i];
					}
				}
			}

			
			// The panel's own element counts only when it is itself the selected object and a
			// nested match set found.
			if (found && elt==selectedObject ) {
				return elt;
			}
		} else {
			if (elt instanceof ReportSection) {
				ReportCell[] cells=((ReportSection)elt).getCells();
				for (int i=cells.length-1;i>=0;i--) {
					if (cells[i]==selectedObject) return null;
					if (cells[i].getScriptObj()!=null && cells[i].getScriptObj().equals(script)) {
						return cells[i];
					}
				}
				
			}
			if (elt instanceof ReportTable) {
				ReportElement[] elts=((ReportTable)elt).getXSortedVisibleElements();
				for (int i=elts.length-1;i>=0;i--) {
					if (elts[i]==selectedObject) return null;
					if (elts[i].getScriptObj()!=null && elts[i].getScriptObj().equals(script)) {
						return elts[i];
					}
				}
			}
		}
		return null;
	}
	/**
	 * Searches forwards: the panel's own element first, then cells or table elements in order.
	 */
	public ReportElement findNextElementWithScript(Script script) {
		if (elt.getScriptObj()!=null && elt.getScriptObj().equals(script)) {
			return elt;
		}
		if (elt instanceof ReportSection) {
			ReportCell[] cells=((ReportSection)elt).getCells();
			for (ReportCell cell : cells) {
				if (cell.getScriptObj()!=null && cell.getScriptObj().equals(script)) {
					return cell;
				}
			}
		}
		if (elt instanceof ReportTable) {
			ReportElement[] elts=((ReportTable)elt).getXSortedVisibleElements();
			for (ReportElement elt2 : elts) {
				if (elt2.getScriptObj()!=null && elt2.getScriptObj().equals(script)) {
					return elt2;
				}
			}
		}
		return null;
	}
	
	/**
	 * With after true, only elements following selectedObject in forward order match; with after
	 * false, reaching selectedObject ends the search with null, as nothing before it matched.
	 */
	public ReportElement findNextElementWithScript(Script script,ReportElement selectedObject,boolean after) {
		if (after) {
			boolean found=false;
			if (elt==selectedObject) found=true;
			if (elt instanceof ReportSection) {
				ReportCell[] cells=((ReportSection)elt).getCells();
				for (ReportCell cell : cells) {
					if (cell==selectedObject) found=true;
					else if (found && cell.getScriptObj()!=null && cell.getScriptObj().equals(script)) {
						return cell;
					}
				}
				
			}
			if (elt instanceof ReportTable) {
				ReportElement[] elts=((ReportTable)elt).getXSortedVisibleElements();
				for (ReportElement elt2 : elts) {
					if (elt2==selectedObject) found=true;
					else if (found && elt2.getScriptObj()!=null && elt2.getScriptObj().equals(script)) {
						return elt2;
					}
				}
			}
		} else {
			// In the before direction, the panel's element comes first, so selecting it leaves
			// nothing earlier.
			if (elt==selectedObject) return null;
			if (elt instanceof ReportSection) {
				ReportCell[] cells=((ReportSection)elt).getCells();
				for (ReportCell cell : cells) {
					if (cell==selectedObject) return null;
					if (cell.getScriptObj()!=null && cell.getScriptObj().equals(script)) {
						return cell;
					}
				}
				
			}
			if (elt instanceof ReportTable) {
				ReportElement[] elts=((ReportTable)elt).getXSortedVisibleElements();
				for (ReportElement elt2 : elts) {
					if (elt2==selectedObject) return null;
					if (elt2.getScriptObj()!=null && elt2.getScriptObj().equals(script)) {
						return elt2;
					}
				}
			}
		}
		return null;
	}

}
