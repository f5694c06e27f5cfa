/*
 * Keeps a chart's own annotations in a list created on first use and builds new CAnnotation
 * objects tied to that chart. For drawing and invalidation, the chart-level annotations are merged
 * with the annotations attached to each data line. The set also reads and writes the chart-level
 * annotations in binary form.
 */
package sellerio.chart;

import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import sellerio.util.IAnnotation;
import sellerio.util.IAnnotationSet;
import sellerio.util.IReferenceObj;

public class AnnotationSet implements IAnnotationSet
{
  private Chart chart;
  private Vector<IAnnotation> annotationList;

  public AnnotationSet(Chart chart)
  {
	this.chart = chart;
  }
  
  /**
   * Copies each annotation for the new chart, assuming every element is a CAnnotation.
   */
  public AnnotationSet(Chart chart,AnnotationSet set)
  {
    this.chart = chart;
    Vector<IAnnotation> target = set.getAnnotationList();
    if (target!=null)
    {
      annotationList = new Vector<IAnnotation>();
      int nAnno = target.size();
      for(int i=0;i<nAnno;i++)
      {
    	CAnnotation tempAnno = ((CAnnotation)target.elementAt(i)).copy(chart);
        IReferenceObj refObj = tempAnno.getReferenceObject();
        // A reference to a chart is retargeted to the new chart; any other reference object is
        // kept as is.
        if (refObj!=null&&(refObj instanceof Chart))tempAnno.setReferenceObject(chart);
        tempAnno.setChart(chart);
        addAnnotation(tempAnno);
      }
    }
  }
  
  public final Vector<IAnnotation> getAnnotationList()
  {
    return(annotationList);
  }
  
  public IAnnotation newAnnotation(String text)
  {
	// The new annotation refers to the chart itself and is not added to the set; call
	// addAnnotation to keep it.
	return(new CAnnotation(chart, chart, text));
  }
  
  public IAnnotation newAnnotation(String[] text)
  {
	return(new CAnnotation(chart, chart, text));
  }
  
  public IAnnotation newAnnotation(String[] text,int[] shape,Color[] color)
  {
	return(new CAnnotation(chart, chart, text,shape,color));
  }
  
  public IAnnotation newAnnotation(String text,IReferenceObj refObj)
  {
    return(new CAnnotation(chart,refObj, text));
  }

  public IAnnotation newAnnotation(String[] text,IReferenceObj refObj)
  {
  return(new CAnnotation(chart,refObj, text));
  }
  
  public IAnnotation newAnnotation(String[] text,int[] shape,Color[] color,IReferenceObj refObj)
  {
  return(new CAnnotation(chart,refObj, text,shape,color));
  }

  public final void addAnnotation(IAnnotation anno)
  {
    // Duplicates are allowed, because the element is appended without any check.
    if (annotationList==null)annotationList = new Vector<IAnnotation>();
    annotationList.addElement(anno);
  }
  
  public final boolean removeAnnotation(IAnnotation anno)
  {
    if (annotationList==null)return(false);
    // Removes only the first matching element and returns false if there was none.
    return(annotationList.removeElement(anno));
  }
  
  public Vector<IAnnotation> getAllAnnotations()
  {
    // Returns a new Vector on every call that holds chart-level annotations first, then each data
    // line's annotations in line order.
    Vector<IAnnotation> list = new Vector<IAnnotation>();
    int nAnno = annotationList==null?0:annotationList.size();
    for(int i=0;i<nAnno;i++)list.addElement(annotationList.elementAt(i));
    DataLineSet dlSet = chart.dataLineSet;
    int nDataLine = dlSet==null?0:dlSet.getSize();
    for(int i=0;i<nDataLine;i++)
    {
      DataLine dLine = dlSet.elementAt(i);
      Vector<IAnnotation> annoVector = dLine.getAnnotations();
      if (annoVector!=null)
      {
        nAnno = annoVector.size();
        for(int j=0;j<nAnno;j++)list.addElement(annoVector.elementAt(j));
      }
    }
    return(list);
  }
  
  public void invalidate()
  {
    Vector<IAnnotation> list = getAllAnnotations();
    int nAnno = list.size();
    for(int i=0;i<nAnno;i++)((CAnnotation)list.elementAt(i)).invalidate();
  }
  
  public final void draw(CGraphics g)
  { 
    Vector<IAnnotation> list = getAllAnnotations();
    int nAnno = list.size();
    for(int i=0;i<nAnno;i++)
    {
      CAnnotation annoObj = (CAnnotation)list.elementAt(i);
      annoObj.draw(g);
    }
  }
  
  /**
   * Hit-tests only the chart-level annotations, so annotations attached to data lines are never
   * selected here. The first hit in insertion order wins.
   */
  CAnnotation select(CGraphics g,int x,int y)
  {
    if (annotationList==null)return(null);
    int nAnno = annotationList.size();
    for(int i=0;i<nAnno;i++)
    {
      CAnnotation annoObj = (CAnnotation)annotationList.elementAt(i);
      if (annoObj.selectPart(g,x,y)!=null)return(annoObj);
    }
    return(null);
  }

  public void write(DataOutput dout) throws IOException
  {
    int size = annotationList==null?0:annotationList.size();
    // Writes the count, followed by each annotation's own data.
    dout.writeInt(size);
    for(int i=0;i<size;i++)
    {
      Object target = annotationList.elementAt(i); 
      if (target instanceof CAnnotation) ((CAnnotation)target).write(dout);
    }
  }

  public void read(DataInput din,int version) throws IOException
  {
    // Data of version 70 or lower carries no annotations and leaves the set unchanged. Newer data
    // is appended to any annotations already present.
    if (version>70)
    {
      int size = din.readInt();
      for(int i=0;i<size;i++) addAnnotation(CAnnotation.read(din,version,chart,chart));
    }
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<< AnnotationSet >>\n");
  	int size = annotationList==null?0:annotationList.size();
  	sb.append("size\t\t= "+size+"\n");
  	for(int i=0;i<size;i++) sb.append(annotationList.elementAt(i));
  	return(sb.toString());
  }

}
