/*
 * Ties a chart item to a link target and a hover hint. The item is named by series, category and
 * sumBy strings, or by x and z values for surface charts. equals and hashCode use only the three
 * item strings, while copy duplicates every field. write stores series, category, sumBy, link and
 * target in that order, and read consumes them in the same order. The hint travels separately
 * through writeHint and readHint, so a stream must pair these calls in matching sequence.
 * findNewLink picks the best-matching entry from a list of candidates by scoring field matches.
 */
package sellerio.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import sellerio.util.internal.IOUtil;

public class HyperLink {
    public static final String DEFAULT_TARGET = "";
    public String series, category, sumBy, xValue, zValue, link, target, hint;
    public enum HintStyle { REPLACE, ATTACH_START, ATTACH_END } ;
    /**
     * Starts as REPLACE in every constructor; only copy and setHintStyle change it, and write does
     * not store it.
     */
    private HintStyle hintStyle = HintStyle.REPLACE ;
    public void setHintStyle(HintStyle style){
        hintStyle = style ;
    }

    public HintStyle getHintStyle(){
        return hintStyle ;
    }
    	
    public HyperLink(PickData pd) {
    	// Null pick fields become empty strings, because findNewLink later calls equals on these
    	// fields directly.
    	series = (pd.series==null)?"":pd.series;
    	category = (pd.category==null)?"":pd.category;
    	sumBy = (pd.sumBy==null)?"":pd.sumBy;
    	xValue = null;
    	zValue = null;
        link = "";
         target = "";
        hint = "";
    }

   public HyperLink() {
        series = category = sumBy = "";
        xValue = null;
        zValue = null;
        link = "";
        target = "";
        hint = "";
    }
    
    public HyperLink(String s, String p, String m, String u, String t) {
        series = s;
        category = p;
        sumBy = m;
        xValue = null;
        zValue = null;
        link = u;
        // Only target falls back to DEFAULT_TARGET when null; null values for the other strings
        // are stored as given.
        if (t == null)
            target = DEFAULT_TARGET;
        else
            target = t;
        hint = "";
    }

    public HyperLink(String s, String p, String m, String u) {
        this(s, p, m, u, DEFAULT_TARGET);
    }
       
    public static HyperLink createHyperLinkForSurfaceChart(String xv, 
        String zv, String url, String t) {
        HyperLink dl = new HyperLink();
        // Any value other than "All" is parsed as a double and printed back, so "3" becomes "3.0";
        // text that is not numeric throws NumberFormatException.
        if (!xv.equals("All")) xv = Double.toString(Double.valueOf(xv).doubleValue());
        dl.xValue = xv;
        if (!zv.equals("All")) zv = Double.toString(Double.valueOf(zv).doubleValue());
        dl.zValue = zv;
        dl.link = url;
        dl.target = t;
        dl.setHintValue("");
        return dl;
    }

    public static HyperLink createHyperLinkForSurfaceChart(String xv, String zv, String url) {
        return createHyperLinkForSurfaceChart(xv, zv, url, DEFAULT_TARGET);
    }

     /**
      * Builds a new list of fresh copies, so edits to a copy leave the original entries unchanged.
      * Every element must be a HyperLink, and a null list returns null.
      */
     public static Vector copy(Vector crl) {
        if (crl == null) {
            return null;
        } else {
            Vector newList = new Vector();
            for (int i = 0; i < crl.size(); i++) {
                HyperLink tmp = (HyperLink) crl.elementAt(i);
                HyperLink dl = new HyperLink();
                dl.copy(tmp);
                newList.add(dl);
            }
            return newList;
        }
    }

    public void copy(HyperLink cr) {
        series = cr.series;
        category = cr.category;
        sumBy = cr.sumBy;
        xValue = cr.xValue;
        zValue = cr.zValue;
        
        link = cr.link;
        target = cr.target;
        hint = cr.hint;
        setHintStyle(cr.getHintStyle());
    } 

      /**
       * Compares only category, series and sumBy; link, target, hint and coordinates are ignored,
       * which keeps it consistent with hashCode.
       */
      @Override
     public boolean equals(Object obj) {
         if (this == obj)
             return true;
         if (obj == null)
             return false;
         if (getClass() != obj.getClass())
             return false;
         HyperLink other = (HyperLink) obj;
         if (category == null) {
             if (other.category != null)
                 return false;
         } else if (!category.equals(other.category))
             return false;
         if (series == null) {
             if (other.series != null)
                 return false;
         } else if (!series.equals(other.series))
             return false;
         if (sumBy == null) {
             if (other.sumBy != null)
                 return false;
         } else if (!sumBy.equals(other.sumBy))
             return false;
         return true;
     }

      /**
       * Leaves out hint, xValue, zValue and hint style; writeHint stores the hint on its own.
       */
      public void write(DataOutput out) throws IOException {
        IOUtil.writeString(out, series);
        IOUtil.writeString(out, category);
        IOUtil.writeString(out, sumBy);
        IOUtil.writeString(out, link);
        IOUtil.writeString(out, target);
    }
      
      @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((category == null) ? 0 : category.hashCode());
        result = prime * result + ((series == null) ? 0 : series.hashCode());
        result = prime * result + ((sumBy == null) ? 0 : sumBy.hashCode());
        return result;
    }

      public void writeHint(DataOutput out) throws IOException {
        if (hint == null)
             IOUtil.writeString(out, "");
          else
              IOUtil.writeString(out, hint);
      }

     /**
      * Reads the strings in write order into the five-argument constructor; when btarget is false,
      * no fifth string is consumed and target becomes "".
      */
     public static HyperLink read(DataInput in, boolean btarget, boolean isUTF)  throws IOException {
        return new HyperLink(
            IOUtil.readString(in, isUTF),
            IOUtil.readString(in, isUTF),                   
            IOUtil.readString(in, isUTF),                   
            IOUtil.readString(in, isUTF),
            btarget? IOUtil.readString(in, isUTF) : "");
    }
      
    public void readHint(DataInput in, boolean isUTF)  throws IOException {
        String tmp = IOUtil.readString(in, isUTF);
        hint = (tmp == null)? "" : tmp;        
    }

    @Override
     public String toString() {
          return "Series = " + series + ", category = " + category + ", sumBy = " + sumBy + ", url = " 
              + link + ", target = " + target + ", hint = " + hint;
    }
    
	public HyperLink findNewLink(Vector vec){
		return findNewLink(vec, false);
	}
	
	/**
	 * Scores each candidate: an equal series gives 250, and an empty candidate series against a
	 * non-empty one gives 25; any other case skips the candidate. Category adds 200 or 20 by the
	 * same rule, and with forLegend a non-empty candidate category also earns 20 against an empty
	 * one here. sumBy adds 100 or 10. For this link (S1, C1, M1), candidate (S1, "", M1) scores
	 * 370 and ("", C1, M1) scores 325, so the first wins.
	 */
	public HyperLink findNewLink(Vector vec, boolean forLegend){		
		if (vec == null)
			return null;
		int sz = vec.size();
		// the link with the largest mark matches the same visual item best
		int maxMark = 0, mark, index = -1;
		HyperLink hlink;
		for (int i = 0; i < sz; i ++){
            mark = 0;
			hlink = (HyperLink) vec.elementAt(i);
			if (hlink.series.equals(series))
			    mark = 250;
			else if (!hlink.series.equals("") || series.equals(""))
			    continue;
            else
                mark = 25;

			if (hlink.category.equals(category))
				mark += 200;
			else if (forLegend && category.equals("") &&
				!hlink.category.equals(""))
				mark += 20;
			else if (!hlink.category.equals("") || category.equals(""))
                continue;
            else
                mark += 20;
			 
			if (hlink.sumBy.equals(sumBy))
				mark += 100;
			else if (!hlink.sumBy.equals("") || sumBy.equals(""))
                continue;
			else
                mark += 10;
                
			// A candidate with a blank link never wins, and because of >= a later candidate with
			// an equal score replaces an earlier one.
			if (mark >= maxMark && !hlink.link.trim().equals(""))	{
				maxMark = mark;
				index = i;
			}	
		   }
		// Returns a copy rather than the list element, or null when no candidate qualified.
		HyperLink tempLink = new HyperLink();
		if (index >= 0)
			tempLink.copy((HyperLink) vec.elementAt(index));
		else
			tempLink = null;
		return tempLink;
	}
	
    public void setHintValue(String hintString) {
        hint = hintString;
    }
    
    public String getHintValue() {
        return hint;
    }  
}
