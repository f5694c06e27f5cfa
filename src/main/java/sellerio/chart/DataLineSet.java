/*
 * Keeps all of a chart's overlay lines (trend, horizontal/vertical, control and other kinds) in
 * one shared Vector and lets callers look lines up, replace or remove them, draw them, hit-test
 * their annotations, and save or load them. The typed getters and setters filter that one list by
 * runtime class, so one kind of line can be swapped without touching the others. updateDataLine,
 * removeDataLine and the two whole-list setters invalidate both chart legends first; the typed
 * setters do not. Loading goes record by record: readSingle reads the common header, asks a
 * subclass factory for a line of the matching kind, fills the fields the file version has, and
 * lets the line read its own data, then updateDataLine merges it into the list.
 */
package sellerio.chart;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import sellerio.common.util.internal.VersioningDataOutput;
import sellerio.util.IDataLine;
import sellerio.util.IFunction;
import sellerio.util.internal.IOUtil;

public abstract class DataLineSet {

/**
 * Supplies the two legends invalidated on change and the graphics that drawDataLineList paints on.
 */
protected Chart chart;
/**
 * One ordered list for every line kind; its order is the drawing order and the save order.
 */
protected Vector<DataLine> dataLineList;

public DataLineSet(Chart chart){
this.chart = chart; 
dataLineList = new Vector<DataLine>();
}

private void invalidateLegend() {
	chart.legend.invalidate();
	chart.legend2.invalidate();
}

/**
 * Stores the caller's Vector itself, so later changes through either reference affect both.
 */
public void setDataLineList(Vector<DataLine> v){
invalidateLegend();
dataLineList = v;
}

public int getSize() {
return dataLineList.size();
}

public DataLine elementAt(int i) {
return dataLineList.elementAt(i);
}

public final IDataLine findDataLineObj(IDataLine tr) {
int i;
// Returns the element held in the list at the matching index, which need not be the same instance
// as tr.
if((i = findDataLine(tr))>= 0) return (DataLine)dataLineList.elementAt(i);
return null;
}

public final int findDataLine(IDataLine dline) {
// Matches by equals and returns -1 when absent; the cast throws ClassCastException if dline is an
// IDataLine that is not a DataLine.
for(int i = 0; i< dataLineList.size(); i++) if( dataLineList.elementAt(i).equals((DataLine)dline)) return i;
return -1;
}

// Finds the position of an IDataLine object in the given list.
public static final int findDataLine(Vector<IDataLine> v, IDataLine dline){
for(int i = 0; i< v.size(); i++){
if( v.elementAt(i).equals(dline)) return i;
}
return -1;
}
/**
 * Replaces the line at the position of an equal line, or appends it. Example: [A, B] with a line
 * equal to B gives [A, dline]; a new C gives [A, B, C].
 */
public void updateDataLine(IDataLine dline){
invalidateLegend();
int pos;
if((pos = DataLineSet.this.findDataLine(dline)) >=0){
dataLineList.setElementAt((DataLine)dline,pos);        
}
else{
dataLineList.addElement((DataLine)dline);        
}
}

/**
 * Does nothing to the list when no equal line is found, but the legends are still invalidated.
 */
public void removeDataLine(IDataLine dline){
invalidateLegend();
int pos;
if((pos = DataLineSet.this.findDataLine(dline)) >=0){
dataLineList.removeElementAt(pos);
}
}

public final Vector<DataLine> getDataLineList(){
return dataLineList;
}
/**
 * Builds a new Vector on each call; the line objects in it are the ones in dataLineList.
 */
public final Vector getTrendLineList(){
Vector<Object> v = new Vector<Object>();
for(int i = 0; i< dataLineList.size(); i++)
{
Object target = dataLineList.elementAt(i);
if( target instanceof TrendLine ) v.addElement(target);
}
return v;
}
/**
 * Removes every TrendLine and then appends v, so trend lines end up after all other lines.
 */
public final void setTrendLineList(Vector<TrendLine> v){
for(int i = 0; i< dataLineList.size(); i++)
{
Object target = dataLineList.elementAt(i);
if( target instanceof TrendLine ) 
{
dataLineList.remove(i);
// Steps back after a removal because the next element has shifted into index i. Example: [T1, T2,
// H] removing T1 at i=0 leaves [T2, H]; without this, T2 would be skipped.
i--;
}
}
for(int i = 0; i< v.size(); i++)
dataLineList.add(v.elementAt(i));
}
public final Vector getHorzVertLineList(){
Vector v = new Vector();
for(int i = 0; i< dataLineList.size(); i++){
Object target = dataLineList.elementAt(i);
// ControlLine is left out, which suggests it is a kind of HorzVertLine. The setter below leaves
// control lines in place as well.
if( target instanceof HorzVertLine  && !(target instanceof ControlLine)) v.addElement(target);
}
return v;
}
/**
 * Removes every HorzVertLine, except control lines, before appending vec. Control lines are kept
 * and are managed through setControlLineList.
 */
public final void setHorzVertLineList(Vector<DataLine> vec){
for(int i = 0; i< dataLineList.size(); i++)
{
Object target = dataLineList.elementAt(i);
if( target instanceof HorzVertLine && !(target instanceof ControlLine)) 
{
dataLineList.remove(i);
i--;
}
}
for(int i = 0; i< vec.size(); i++)
dataLineList.add(vec.elementAt(i));
}
public final Vector getControlLineList(){
Vector v = new Vector();
for(int i = 0; i< dataLineList.size(); i++)
{
Object target = dataLineList.elementAt(i);
if( target instanceof ControlLine ) v.addElement(target);
}
return v;
}
/**
 * Same remove-then-append pattern, limited to ControlLine instances; the other kinds stay in
 * place.
 */
public final void setControlLineList(Vector<DataLine> vec){
for(int i = 0; i< dataLineList.size(); i++)
{
Object target = dataLineList.elementAt(i);
if( target instanceof ControlLine ) 
{
dataLineList.remove(i);
i--;
}
}
for(int i = 0; i< vec.size(); i++)
dataLineList.add(vec.elementAt(i));
}

/**
 * Same effect as setDataLineList, including the legend invalidation.
 */
public void setdataLineList(Vector<DataLine> vec) {
invalidateLegend();
dataLineList = vec;
}

/**
 * The (lineType, coeff, title) and (lineType, title) factories are what readSingle uses to build
 * lines while loading.
 */
abstract public void computeDataLines(boolean recompute);
abstract public TrendLine newTrendLine(Chart chart);
abstract public TrendLine newTrendLine(int lineType, int coeff, String title);
abstract protected TrendLine newTrendLine( TrendLine trendLine);
abstract public HorzVertLine newHorzVertLine(int lineType, String title);
abstract protected HorzVertLine newHorzVertLine(HorzVertLine horzVertLine);
abstract public ControlLine newControlLine(int lineType, String title);
abstract public ControlLine newControlLine(int lineType, String title, int groupColumn);
abstract protected ControlLine newControlLine( ControlLine controlLine);
abstract public FunctionLine newFunctionLine(IFunction function, String name);
abstract protected FunctionLine newFunctionLine(FunctionLine functionLine);

public final void drawDataLineList() {
for (int i = 0; i < dataLineList.size(); i++)
{
// Draws in list order on the chart's current graphics.
dataLineList.elementAt(i).draw(chart.cgraphics);
}
}
/**
 * Returns the first annotation whose selectPart hits (x, y), scanning lines in list order and each
 * line's annotations in order; null when no annotation hits.
 */
CAnnotation selectAnnotation(CGraphics g, int x, int y){
int size = dataLineList.size();
for(int i=0; i<size; i++){
DataLine dl = dataLineList.elementAt(i);
Vector annoVector = dl.getAnnotations();
if(annoVector != null){
int nAnno = annoVector.size();
for(int j=0; j<nAnno; j++){
CAnnotation annoObj =
(CAnnotation)annoVector.elementAt(j);
if(annoObj.selectPart(g, x, y) != null)
return annoObj;
}
}
}
return null;
}
/**
 * Writes the count first, excluding type 16, so it matches the records that follow. Example: five
 * lines with one of type 16 write the count 4 and then four records.
 */
public void write(DataOutput out) throws IOException{
int size = dataLineList.size();
int nSave = size;
// Lines of type 16 are not saved
for(int i=0; i<size; i++){
if(dataLineList.elementAt(i).linetype == 16)
nSave--;
}
out.writeInt(nSave);
for(int i=0; i<size; i++){
DataLine currentLine = dataLineList.elementAt(i);
if(currentLine.linetype != 16)
writeSingle(out, currentLine);
}
}
/**
 * Files older than version 37 read nothing. Lines are merged through updateDataLine rather than
 * replacing the list, so existing lines stay unless an equal one is read.
 */
public void read(DataInput in, int version) throws IOException{
if(version >= 37){
int size = in.readInt();
for(int i=0; i<size; i++){
DataLine newLineObj = readSingle(in, version);
updateDataLine(newLineObj);
}
}
}

/**
 * The field order here must match readSingle exactly, since the reader has no markers to
 * resynchronise.
 */
private void writeSingle(DataOutput dout, DataLine dline) 
throws IOException
{
dout.writeInt(dline.linetype);
dout.writeInt(dline.coeff);
IOUtil.writeString(dout, dline.title);
IOUtil.writeString(dout, dline.series);
dout.writeInt(dline.hlco_value);
IOUtil.writeColor(dout, dline.color);
dout.writeInt(dline.thickness);
dout.writeBoolean(dline.positive_line);
dout.writeBoolean(dline.hideTitle);
dout.writeBoolean(dline.useSubvalue);
// useAxis is only written for save file version 6601 and later.
if(dout instanceof VersioningDataOutput)
((VersioningDataOutput)dout).writeInt( dline.useAxis, (short)6601);
dout.writeDouble(dline.line_value);
dout.writeBoolean(dline.showValue);
IOUtil.writeString(dout, dline.valueHint);
dout.writeInt(dline.lineStyle);
// A null or empty annotation list writes false, and the reader then expects no count.
boolean hasAnnotation = dline.annoVector != null && dline.annoVector.size() > 0;
dout.writeBoolean(hasAnnotation);
if(hasAnnotation){
int nAnno = dline.annoVector.size();
dout.writeInt(nAnno);
// write annotation objects to the file.
for(int i=0; i<nAnno; i++){
CAnnotation annoObj = (CAnnotation)dline.annoVector.elementAt(i);
annoObj.write(dout);
}
}
// Subclass data goes last, matching dline.read at the end of readSingle.
dline.write(dout);
}
private DataLine readSingle(DataInput din, int version) throws IOException{
// Strings read in UTF form only from version 50 on; valueHint below is always read that way.
boolean utf = ( version >= 50 );
int lineType = din.readInt();
int coeff = din.readInt();
String title = IOUtil.readString(din, utf);
DataLine dline = null;
// Trend is tested before control and horizontal/vertical, so a type that passes more than one test
// becomes a trend line.
if(isTrendLine(lineType))
dline = newTrendLine(lineType, coeff, title);
else if(isControlLine(lineType))
dline = (DataLine)(newControlLine(lineType, title));
else if(isHorzVertLine(lineType))
dline = (DataLine)(newHorzVertLine(lineType, title));
dline.series = IOUtil.readString(din, utf);
dline.hlco_value = din.readInt();
dline.color = IOUtil.readColor(din);
dline.thickness = din.readInt();
dline.positive_line = din.readBoolean();
// Each optional field is read only once the file version reaches the version that added it;
// skipped fields keep the factory's values. Example: a version 45 file reads hideTitle but none of
// the later fields.
if(version >= 40)
dline.hideTitle = din.readBoolean();
if(version >= 47)
dline.useSubvalue = din.readBoolean();
if(version >= 6601)
dline.useAxis = din.readInt();
if(version >= 51)
dline.line_value = din.readDouble();
if(version >= 54)
{
dline.showValue = din.readBoolean();
dline.valueHint = IOUtil.readString(din, true);
}
// lineStyle needs a version above 72 while annotations need one above 70, so versions 71 and 72
// read annotations without lineStyle.
if(version > 72)
dline.lineStyle = din.readInt();
if(version > 70){
boolean hasAnnotation = din.readBoolean();
if(hasAnnotation){
int nAnno = din.readInt();
for(int i=0; i<nAnno; i++){
// Each annotation is built with this line and its chart as owners.
dline.addAnnotation(
CAnnotation.read(din, version, dline.chart, dline)
);
}
}
}
dline.read(din, version);

return dline;
}

/**
 * These three tests delegate to static checks on each line class.
 */
private static boolean isTrendLine(int lineType){
return TrendLine.isTrendLine(lineType);
}
private static boolean isControlLine(int lineType){
return ControlLine.isControlLine(lineType);
}

private static boolean isHorzVertLine(int lineType){
return HorzVertLine.isHorzVertLine(lineType);
}
/**
 * Appends each line's own toString after the header and size, with no separator between lines.
 */
public String toString(){
StringBuffer sb = new StringBuffer();
sb.append("<< DataLineSet >>\n");
int size = dataLineList.size();
sb.append("size\t\t= "+size+"\n");
for(int i=0; i<size; i++){
sb.append(dataLineList.elementAt(i));
}
return sb.toString();
}
}
