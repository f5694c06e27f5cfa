package sellerio.chart;

import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import sellerio.util.IFunction;
import sellerio.util.IFunctionLine;
import sellerio.util.Point_2D;
import sellerio.util.Position;

/**

Allows an IFunction object to be graphed on a Chart object.

*/
public class FunctionLine extends DataLine implements IFunctionLine
{
  /**
   * Drawing, filling and compute are empty here, so the line is rendered only through code that
   * reads the function.
   */
  protected IFunction function;

  /**
   * Constructor for a function line.
   *
   * @param chart The graph to contain the line.
   * @param f The function to graph.
   * @param title The line title to appear in the legend.
   */
  public FunctionLine(Chart chart, IFunction f, String title){

    this.chart = chart;
    // setLineType is ignored in this class, so this type stays fixed for the life of the line.
    linetype=16;
        this.function = f;
        this.title = title;
  }

  /**
   * Copies a function line into another chart.
   */
    public FunctionLine(Chart newChart, FunctionLine fline){
        // The function and color are shared with the source line, not duplicated.
        chart = newChart;
        function = fline.function;
        linetype = fline.linetype;
        title = fline.title;
        thickness = fline.thickness;
        color = fline.color;
        hideTitle = fline.hideTitle;
        showValue = fline.showValue;
        valueHint = fline.valueHint;

        int i,nAnno;
        Vector targetVector;

        //handle the annotation vector :
        targetVector = fline.annoVector;
        // A null or empty source annotation list leaves annoVector untouched.
        nAnno = (targetVector==null)?0:targetVector.size();
        if( nAnno>0 ){
            annoVector = new Vector();
            for(i=0;i<nAnno;i++){
                CAnnotation tempAnno;

                // Each annotation is copied into the new chart and then pointed at this line
                // rather than the source line.
                tempAnno = ((CAnnotation)(targetVector.elementAt(i)))
                    .copy(newChart);
                //Set reference object if necessary
                tempAnno.setReferenceObject(this);

                annoVector.addElement(tempAnno);
            }
        }
    }

    @Override
    public Object clone(){
        // The clone stays in the same chart.
        return new FunctionLine(chart,this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getShortName(int linetype){
        return "Function Line";
    }

  @Override
  public void compute(){

  }

  /**
   * Set the line color.
   */
  @Override
  public final void setColor(Color c){
    color = c;
  }

  /**
   * Sets a new function.
   * @param f The new function.
   */
  @Override
  public final void setFunction(IFunction f){
    function = f;
  }

  /**
   * Gets the function.
   * @return The function.
   */
  @Override
  public final IFunction getFunction(){
    return function;
  }

  /**
   * A function line has no reference position.
   * @return null
   */
  @Override
  public Position getReferencePosition(){
    return null;
  }

  /**
   * A function line has no absolute position.
   * @return null
   */
  protected Point_2D getAbsPosition(){
    return null;
  }

  /**
   * Does nothing for a function line.
   */
  @Override
  protected void drawLine(CGraphics g){
  }

  @Override
  protected void fillLine(CGraphics g,
                          int x1, int y1, int x2, int y2, int thickness){
  }

  /**
   * Line type and coefficient changes are ignored for function lines.
   */
  @Override
  public void setLineType(int dtype){}

  /**
   * Does nothing for a function line.
   */
  @Override
  public void prepare3DLine(){
  }

  @Override
  public void setCoeff(int coeff){}

  /*
   * see if the chart is valid for function line
   */
  @Override
  public boolean invalidchart(){
        // Returns true when the chart is unsuitable, meaning it is not a 2D chart of a coordinate
        // type.
        return !(chart.is2DChart && Chart.isCoordinateType(chart.chartType));
  }
//------------------------------------------------------
 @Override
 protected void write(DataOutput out)
     throws IOException {
 }
 @Override
 protected void read(DataInput ins,int sVersion)
     throws IOException {
 }
}
