/*
 * Keeps a dashed guide line together with three lists of report elements attached to its left/top
 * side, its middle and its right/bottom side, and moves or resizes those elements when the line is
 * aligned. Elements join through the add methods. alignElts and alignEltsWithShift then reposition
 * them from the line's current position, and the latter also tells enclosing sections and tables
 * among the panel elements to shift. On save only element IDs are written: read and readXML keep
 * them in separate ID lists, and linkSnappedElements must run afterwards to turn them back into
 * elements from the report.
 */
package sellerio.reportdesigner.ReportElements;

import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.report.LoadXMLReportHelper;
import sellerio.reportdesigner.report.Report;

/**
 * Snap lines to elements.
 */
public class GuideLine extends ReportLine {
    /**
     * The elements snapped to left-top side of the guide line.
     */
    Vector<ReportElement> leftTopElts;

    /**
     * The elements snapped to middle of the guide line.
     */
    Vector<ReportElement> midlineElts;

    /**
     * The elements snapped to right-bottom side of the guide line.
     */
    Vector<ReportElement> rightBottomElts;

    /**
     * Element IDs loaded by read or readXML; they stay unresolved until linkSnappedElements looks
     * them up in a report.
     */
    Vector<String> leftTopEltIDs;
    Vector<String> midlineEltIDs;
    Vector<String> rightBottomEltIDs;
    
    /**
     * Element name checked by the XML factory method; writeXML writes the same name literally.
     */
    public static final String XMLTAG = "GUIDELINE";
    
    /**
     * Leaves every list null; the factory methods use it before read or readXML fills the line.
     */
    public GuideLine() {
    }
    
    /**
     * Add a guide line at specified location.
     *
     * @param pos double
     * @param isVertical boolean
     */
    public GuideLine(double pos, boolean isVertical, boolean _useMetric, boolean _snapToGrid, double _reso) {
        super(isVertical);
        setSnapToGrid(_useMetric, _snapToGrid, _reso);
        setBgColor(new Color(92,92,92)); //92 92 92
        setLineStyle(DASH);
        // A vertical line takes pos as its x and starts at y 0; a horizontal one takes pos as its
        // y and starts at x 0. The height of -1 and the width of 12 are set as given.
        if (isVertical) {
            setXX(pos);
            setYY(0);
            setHeight(-1);
            setWidth(QbUtil.toInch(1));
        } else {
            setXX(0);
            setYY(pos);
            setHeight(QbUtil.toInch(1));
            setWidth(12 * 1);
        }
    }
    
    /**
     * Copies the base line state, then takes the other line's element vectors by reference, since
     * the getters return the fields themselves, so both lines share the same lists afterwards.
     */
    public void deepCopy(GuideLine _line) {
    	super.deepCopy(_line);
    	leftTopElts = _line.getLeftTopElts();
    	midlineElts = _line.getMidlineElts();
    	rightBottomElts = _line.getRightBottomElts();
    }

    public Vector<ReportElement> getLeftTopElts() {return leftTopElts;}
    public Vector<ReportElement> getMidlineElts() {return midlineElts;}
    public Vector<ReportElement> getRightBottomElts() {return rightBottomElts;}

    /**
     * Add element to the left-top side of the guide line.
     *
     * @param elt ReportElement
     */
    public void addLeftTopElt(ReportElement elt) {
        // The list is created lazily on first add; the contains check makes a repeated add of the
        // same element a no-op, so alignment never processes it twice on this side.
        if (leftTopElts == null)
            leftTopElts = new Vector<ReportElement> ();

        // don't add elt if it is already there.
        if (!leftTopElts.contains(elt)) {
            leftTopElts.addElement(elt);
        }
    }

    /**
     * Add element to the middle of the guide line.
     *
     * @param elt ReportElement
     */
    public void addMidlineElt(ReportElement elt) {
        if (midlineElts == null)
            midlineElts = new Vector<ReportElement> ();

        // don't add elt if it is already there.
        if (!midlineElts.contains(elt)) {
            midlineElts.addElement(elt);
        }
    }

    /**
     * Add element to the right-bottom side of the guide line.
     *
     * @param elt ReportElement
     */
    public void addRightBottomElt(ReportElement elt) {
        if (rightBottomElts == null)
            rightBottomElts = new Vector<ReportElement> ();

        // don't add elt if it is already there.
        if (!rightBottomElts.contains(elt)) {
            rightBottomElts.addElement(elt);
        }
    }
    
    /**
     * Shares the other line's element vectors the same way deepCopy does, but leaves the base line
     * state alone.
     */
    public void copyElts(GuideLine gl) {
    	leftTopElts = gl.getLeftTopElts();
    	midlineElts = gl.getMidlineElts();
    	rightBottomElts = gl.getRightBottomElts();
    }

    /**
     * Align all elements to the guide line.
     *
     */
    public void alignElts() {
        // For a vertical line the element's x is set to the line's x; with vertical snap 4 its
        // width is first grown by the distance moved so the right edge stays put, e.g. x 2, width
        // 3 and line at 1 give width 4 and x 1, right edge still 5. Horizontal lines do the same
        // on y and height using getSnap.
        for (int i = 0; leftTopElts != null && i < leftTopElts.size(); i++) {
            ReportElement re = leftTopElts.elementAt(i);
            if (isVertical) {
                if (re.getVSnap() == 4) {
                    re.setWidth(re.getX() +  re.getWidth() - getX());
                }
                // Runs after the width update because that update needs the element's old x.
                re.setXX(getX());
            } else {
                if (re.getSnap() == 4) {
                    re.setHeight(re.getY() +  re.getHeight() - getY());
                }
                re.setYY(getY());
            }
        }
        // Centres each middle element on the line: a vertical line at x 4 and an element 2 wide
        // gives x 3.
        for (int i = 0; midlineElts != null && i < midlineElts.size(); i++) {
            ReportElement re = midlineElts.elementAt(i);
            if (isVertical) {
                re.setXX(getX() - re.getWidth()/2);
            } else {
                re.setYY(getY() - re.getHeight()/2);
            }
        }
        // Right/bottom elements end at the line. With snap 4 the width or height becomes the line
        // position minus the element's start, keeping the left or top edge, e.g. x 1 and line at 5
        // give width 4. Otherwise the element keeps its size and moves so that x plus width equals
        // the line, e.g. width 2 and line at 5 give x 3.
        for (int i = 0; rightBottomElts != null && i < rightBottomElts.size(); i++) {
            ReportElement re = rightBottomElts.elementAt(i);
            if (isVertical) {
                if (re.getVSnap() == 4) {
                    re.setWidth(getX() - re.getX());
                } else {
                    re.setXX(getX() - re.getWidth());
                }
            } else {
                if (re.getSnap() == 4) {
                    re.setHeight(getY() - re.getY());
                } else {
                    re.setYY(getY() - re.getHeight());
                }
            }
        }
    }
    
    /**
     * when moving guidline, element and containers reactions
     * @param elt
     * @param panelElements
     * @param isVertical
     * @param change
     */
    public void shiftOnMove(ReportElement elt, Vector<ReportElement> panelElements, boolean isVertical, double change) {
        // Scans every panel element and forwards the move to each section that holds elt as a
        // cell, or to each table that reports elt as a column. Null entries and other element
        // types are skipped, and sections are only consulted when elt is a ReportCell.
        for (int j = 0; j < panelElements.size(); j ++) {
            ReportElement relt = panelElements.elementAt(j);
            if (relt != null && relt instanceof ReportSection) {
                if (elt instanceof ReportCell && ((ReportSection)relt).hasCell((ReportCell)elt)) {
                    ((ReportSection)relt).shiftOnMove(elt, isVertical, change);
                }   
            } else if (relt != null && relt instanceof ReportTable) {
                if ((((ReportTable)relt).hasColumn(elt))) {
                    ((ReportTable)relt).shiftOnMove(elt, isVertical, change);
                }
            }
        }       
    }
    
    /**
     * shift after moving element
     * @param elt
     * @param panelElements
     * @param isVertical
     * @param change
     */
    public void shift(ReportElement elt, Vector<ReportElement> panelElements, boolean isVertical, double change) {
        // Same scan as shiftOnMove, but calls the container's shift method instead of its
        // shiftOnMove.
        for (int j = 0; j < panelElements.size(); j ++) {
            ReportElement relt = panelElements.elementAt(j);
            if (relt != null && relt instanceof ReportSection) {
                if (elt instanceof ReportCell && ((ReportSection)relt).hasCell((ReportCell)elt)) {
                    ((ReportSection)relt).shift(elt, isVertical, change);
                }   
            } else if (relt != null && relt instanceof ReportTable) {
                if ((((ReportTable)relt).hasColumn(elt))) {
                    ((ReportTable)relt).shift(elt, isVertical, change);
                }
            }
        }       
    }

    /**
     * Align all elements to the guide line, shifting their containers.
     *
     */
    public void alignEltsWithShift(Vector<ReportElement> panelElements, double change, double change2) {
        // Same alignment as alignElts, except that containers are notified: change is passed for
        // vertical lines and change2 for horizontal ones. Left/top elements with snap 4 are only
        // resized; the others notify their containers before their position is set.
        for (int i = 0; leftTopElts != null && i < leftTopElts.size(); i++) {
            ReportElement re = leftTopElts.elementAt(i);
            if (isVertical) {
                if (re.getVSnap() == 4) {
                    re.setWidth(re.getX() +  re.getWidth() - getX());
                } else {
                	shiftOnMove(re, panelElements, true, change);
                }
                re.setXX(getX());
            } else {
                if (re.getSnap() == 4) {
                    re.setHeight(re.getY() +  re.getHeight() - getY());
                } else {
                	shiftOnMove(re, panelElements, false, change2);
                }
                re.setYY(getY());
            }
        }
        // Middle elements always notify their containers before being centred.
        for (int i = 0; midlineElts != null && i < midlineElts.size(); i++) {
            ReportElement re = midlineElts.elementAt(i);
            if (isVertical) {
            	shiftOnMove(re, panelElements, true, change);
                re.setXX(getX() - re.getWidth()/2);
            } else {
            	shiftOnMove(re, panelElements, false, change2);
                re.setYY(getY() - re.getHeight()/2);
            }
        }
        // With snap 4 a right/bottom element is handed to shift and is neither resized nor moved
        // here, unlike in alignElts. Other elements notify their containers through shiftOnMove
        // and then move so that their far edge meets the line.
        for (int i = 0; rightBottomElts != null && i < rightBottomElts.size(); i++) {
            ReportElement re = rightBottomElts.elementAt(i);
            if (isVertical) {
                if (re.getVSnap() == 4) {
                	shift(re, panelElements, true, change);
                } else {
                    shiftOnMove(re, panelElements, true, change);
                    re.setXX(getX() - re.getWidth());
                }
            } else {
                if (re.getSnap() == 4) {
                	shift(re, panelElements, false, change2);
                } else {
                	shiftOnMove(re, panelElements, false, change2);
                    re.setYY(getY() - re.getHeight());
                }
            }
        }
    }

    /**
     * Remove the element from the guide line and clear its snapping.
     */
    public void removeElt(ReportElement re) {
        // Both snap values are cleared whichever side the element was on; Vector.remove then drops
        // the first matching entry from each list that exists.
        re.setSnap((short) 0);
        re.setVSnap((short) 0);
        if (leftTopElts != null)
            leftTopElts.remove(re);
        if (midlineElts != null)
            midlineElts.remove(re);
        if (rightBottomElts != null)
            rightBottomElts.remove(re);
    }//end removeElt

    /**
     * Remove the guide line from all snapped elements.
     */
    public void removeAll() {
        // On each side the snap value along the line's direction is reset: below 4 becomes 0,
        // while 4 or more becomes 3 on the left/top side and 1 on the right/bottom side. Middle
        // elements always get 0. Each list is set to null afterwards, so later adds start from
        // fresh lists.
        if (leftTopElts != null) {
            for (int i = 0; i < leftTopElts.size(); i++) {
                ReportElement re = leftTopElts.elementAt(i);
                if (!isVertical()) {
                    if (re.getSnap() < 4)
                        re.setSnap((short) 0);
                    else
                        re.setSnap((short) 3);
                } else {
                    if (re.getVSnap() < 4)
                        re.setVSnap((short) 0);
                    else
                        re.setVSnap((short) 3);
                }
            }
            leftTopElts = null;
        }
        if (midlineElts != null) {
            for (int i = 0; i < midlineElts.size(); i++) {
                ReportElement re = midlineElts.elementAt(i);
                if (!isVertical())
                    re.setSnap((short) 0);
                else
                    re.setVSnap((short) 0);
            }
            midlineElts = null;
        }
        if (rightBottomElts != null) {
            for (int i = 0; i < rightBottomElts.size(); i++) {
                ReportElement re = rightBottomElts.elementAt(i);
                if (!isVertical()) {
                    if (re.getSnap() < 4)
                        re.setSnap((short) 0);
                    else
                        re.setSnap((short) 1);
                } else {
                    if (re.getVSnap() < 4)
                        re.setVSnap((short) 0);
                    else
                        re.setVSnap((short) 1);
                }
            }
            rightBottomElts = null;
        }
    }//end removeAll

    /**
     * remove oldElt in guideline, and add newElt at same place
     * @param newElt
     * @param oldElt
     */
    public void replace(ReportElement newElt, ReportElement oldElt) {
    	// Each affected list is rebuilt into a new vector in the same order, with newElt in every
    	// slot holding the same reference as oldElt; lists without oldElt are left untouched.
    	if (leftTopElts != null &&  leftTopElts.contains(oldElt)) {
    		Vector<ReportElement> vec = new Vector<ReportElement>();
    		for ( int i = 0; i < leftTopElts.size(); i++) {
    			if (leftTopElts.elementAt(i) == oldElt) {
    				vec.addElement(newElt);
    			} else {
    				vec.addElement(leftTopElts.elementAt(i));
    			}
    		}
    		leftTopElts = vec;
    	}
    	if (midlineElts != null && midlineElts.contains(oldElt)) {
    		Vector<ReportElement> vec = new Vector<ReportElement>();
    		for ( int i= 0; i < midlineElts.size(); i++) {
    			if (midlineElts.elementAt(i) == oldElt) {
    				vec.addElement(newElt);
    			} else {
    				vec.addElement(midlineElts.elementAt(i));
    			}
    		}
    		midlineElts = vec;
    	}
    	if (rightBottomElts != null && rightBottomElts.contains(oldElt)) {
    		Vector<ReportElement> vec = new Vector<ReportElement>();
    		for ( int i = 0; i < rightBottomElts.size(); i++) {
    			if (rightBottomElts.elementAt(i) == oldElt) {
    				vec.addElement(newElt);
    			} else {
    				vec.addElement(rightBottomElts.elementAt(i));
    			}
    		}
    		rightBottomElts = vec;
    	}
    }
    
    /**
     * After the base line data a boolean says whether element IDs follow. Only the line that is
     * its own head node writes them, as three count-plus-IDs groups in left/top, middle,
     * right/bottom order, matching read.
     */
    public void write(DataOutput out) throws IOException {
        super.write(out);
        //make a snapshot of all snapped elements.
        ReportLine head = getHeadNode();
        if (head != this) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            if (leftTopElts != null) {
                // Null entries are removed from the live list first, walking backwards so removals
                // skip no index, so that the count written equals the number of IDs that follow.
                for (int i = leftTopElts.size()-1; i >= 0; i--)
                    if (leftTopElts.elementAt(i) == null)
                        leftTopElts.remove(i);
                out.writeInt(leftTopElts.size());
                for (int i = 0; i < leftTopElts.size(); i++)
                    IOUtil.writeStr(out, (leftTopElts.elementAt(i)).getID());
            } else {
                // A missing list is written as a zero count so read still finds three counts.
                out.writeInt(0);
            }
            if (midlineElts != null) {
                for (int i = midlineElts.size()-1; i >= 0; i--)
                    if (midlineElts.elementAt(i) == null)
                        midlineElts.remove(i);
                out.writeInt(midlineElts.size());
                for (int i = 0; i < midlineElts.size(); i++)
                    IOUtil.writeStr(out, (midlineElts.elementAt(i)).getID());
            } else {
                out.writeInt(0);
            }
            if (rightBottomElts != null) {
                for (int i = rightBottomElts.size()-1; i >= 0; i--)
                    if (rightBottomElts.elementAt(i) == null)
                        rightBottomElts.remove(i);
                out.writeInt(rightBottomElts.size());
                for (int i = 0; i < rightBottomElts.size(); i++)
                    IOUtil.writeStr(out, (rightBottomElts.elementAt(i)).getID());
            } else {
                out.writeInt(0);
            }
        }
    }
    
    /**
     * Unlike write, this writes IDs for every line whether or not it is the head node, and it
     * skips null entries without removing them from the lists. The base fields are written with
     * writeElementTag false so they sit inside this element's tag.
     */
    public void writeXML(Writer out, boolean writeElementTag) throws IOException {
    	if (writeElementTag) out.write("<GUIDELINE>\n");
    	super.writeXML(out, false);
    	if (leftTopElts != null) {
    		for (int i = 0; i < leftTopElts.size(); i++) {
    			if (leftTopElts.elementAt(i) != null)
    				out.write("<GUIDELINE_LEFTTOPELT>" 
    						+ leftTopElts.elementAt(i).getID() + "</GUIDELINE_LEFTTOPELT>\n");
    		}
    	}
    	if (midlineElts != null) {
    		for (int i = 0; i < midlineElts.size(); i++) {
    			if (midlineElts.elementAt(i) != null) 
    				out.write("<GUIDELINE_MIDLINEELT>"
    						+ midlineElts.elementAt(i).getID() + "</GUIDELINE_MIDLINEELT>\n");
    		}
    	}
    	if (rightBottomElts != null) {
    		for (int i = 0; i < rightBottomElts.size(); i++) {
    			if (rightBottomElts.elementAt(i) != null)
    				out.write("<GUIDELINE_RIGHTBOTTOMELT>" 
    						+ rightBottomElts.elementAt(i).getID() + "</GUIDELINE_RIGHTBOTTOMELT>\n");
    		}
    	}
    	if (writeElementTag) out.write("</GUIDELINE>\n");
    }

    /**
     * Builds an empty line and fills it from binary data; the element lists stay null until
     * linkSnappedElements is called.
     */
    public static GuideLine createGuideLine(DataInput in, int version) throws Exception {
        GuideLine cell = new GuideLine();
        cell.read(in, version);

        return cell;
    }

    public void read(DataInput in, int version) throws Exception {
        super.read(in, version);
        // When the flag is false the ID lists stay as they were, null for a new line, so linking
        // leaves the element lists unset.
        if (in.readBoolean()) {
            int count = in.readInt();
            leftTopEltIDs = new Vector<String>();
            for (int i = 0; i < count; i++)
                leftTopEltIDs.addElement(IOUtil.readStr(in));

            count = in.readInt();
            midlineEltIDs = new Vector<String>();
            for (int i = 0; i < count; i++)
                midlineEltIDs.addElement(IOUtil.readStr(in));

            count = in.readInt();
            rightBottomEltIDs = new Vector<String>();
            for (int i = 0; i < count; i++)
                rightBottomEltIDs.addElement(IOUtil.readStr(in));
        }
    }
    
    /**
     * Rejects a node whose name is not GUIDELINE, compared ignoring case, before reading it.
     */
    public static GuideLine createGuideLine(org.w3c.dom.Node node, int version) 
    	throws Exception
    {
        if (!node.getNodeName().equalsIgnoreCase(XMLTAG)){
            throw new Exception("'" + XMLTAG + "' element expected, but found '" + node.getNodeName() + "' element.");
        }
        GuideLine cell = new GuideLine();
        cell.readXML(node, version);
        
        return cell;
    }
    
    public void readXML(org.w3c.dom.Node node, int version) 
    	throws Exception 
    {
    	super.readXML(node, version);
        // Child tags may appear in any order and mixed together; each one is appended to its ID
        // list, which is created on first use. Children of other names are ignored here.
        org.w3c.dom.NodeList nodeList = node.getChildNodes();
        for (int i=0;i<nodeList.getLength();i++)
        {
            org.w3c.dom.Node child = nodeList.item(i);
        	if (child.getNodeName().equalsIgnoreCase("GUIDELINE_LEFTTOPELT"))
        	{
        		if (leftTopEltIDs == null) leftTopEltIDs = new Vector<String>();
        		leftTopEltIDs.addElement(LoadXMLReportHelper.readText(child));
        	}
        	if (child.getNodeName().equalsIgnoreCase("GUIDELINE_MIDLINEELT"))
        	{
        		if (midlineEltIDs == null) midlineEltIDs = new Vector<String>();
        		midlineEltIDs.addElement(LoadXMLReportHelper.readText(child));
        	}
        	if (child.getNodeName().equalsIgnoreCase("GUIDELINE_RIGHTBOTTOMELT"))
        	{
        		if (rightBottomEltIDs == null) rightBottomEltIDs = new Vector<String>();
        		rightBottomEltIDs.addElement(LoadXMLReportHelper.readText(child));
        	}
        }
    }

    /**
     * Links the snapped elements by looking up their stored IDs in the report.
     *
     * @param report Report
     */
    public void linkSnappedElements(Report report) {
        // Each ID list that exists replaces the matching element list with a fresh one that holds
        // report.getData for each ID, in stored order; whatever getData returns for an ID is added
        // as is.
        if (leftTopEltIDs != null) {
            leftTopElts = new Vector<ReportElement>();
            for (int i = 0; i < leftTopEltIDs.size(); i++)
                leftTopElts.addElement(report.getData(leftTopEltIDs.elementAt(i)));
        }
        if (midlineEltIDs != null) {
            midlineElts = new Vector<ReportElement> ();
            for (int i = 0; i < midlineEltIDs.size(); i++)
                midlineElts.addElement(report.getData(midlineEltIDs.elementAt(i)));
        }
        if (rightBottomEltIDs != null) {
            rightBottomElts = new Vector<ReportElement> ();
            for (int i = 0; i < rightBottomEltIDs.size(); i++)
                rightBottomElts.addElement(report.getData(rightBottomEltIDs.elementAt(i)));
        }
    }//end linkSnappedElements

    /**
     * Check if the given element is in guide line.
     *
     * @param elt ReportElement
     */
    public boolean containsElement(ReportElement elt)
    {
        // Compares by reference, not equals, across all three lists.
        if (leftTopElts != null)
        {
            for (int i = 0; i < leftTopElts.size(); i++)
                if (elt == leftTopElts.elementAt(i))
                    return true;
        }
        if (rightBottomElts != null)
        {
            for (int i = 0; i < rightBottomElts.size(); i++)
                if (elt == rightBottomElts.elementAt(i))
                    return true;
        }
        if (midlineElts != null)
        {
            for (int i = 0; i < midlineElts.size(); i++)
                if (elt == midlineElts.elementAt(i))
                    return true;
        }
        
        return false;
    }
}
