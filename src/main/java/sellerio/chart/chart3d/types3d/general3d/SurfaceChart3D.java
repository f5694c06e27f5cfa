/*
 * Draws a 3D surface from three numeric columns mapped to x, z and height y, where the rows must
 * form a full grid of every distinct x with every distinct z. verifyColData checks the grid and
 * sizes the per-grid arrays. computeCoord then turns each data point into pixels, fills those
 * arrays through addToXZPlaneArray and calls addFace to build one quadrilateral per grid cell.
 * draw renders those faces, so computeCoord must run first. Hyperlinks attach to the cells around
 * a grid point, are re-applied each time the faces are rebuilt, and are written and read as a
 * counted list.
 */
package sellerio.chart.chart3d.types3d.general3d;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Coordinate;
import sellerio.chart.FaceData;
import sellerio.chart.IOUtil2;
import sellerio.chart.StepSize;
import sellerio.chart.chart3d.Chart3D;
import sellerio.chart.chart3d.ColorSpectrumUtil;
import sellerio.chart.chart3d.FaceHyperLink;
import sellerio.chart.chart3d.lib3d.Face;
import sellerio.chart.chart3d.lib3d.Space;
import sellerio.chart.chart3d.lib3d.Vertex;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.HyperLink;
import sellerio.util.internal.RenderingChart;

/**
   A SurfaceChart (draws 3D adjacently colored polygons).
*/
public class SurfaceChart3D extends Chart3D {
    /**
     * The per-row arrays hold one value per data row in row order, while the unique arrays hold
     * the distinct axis values in the order returned by getSortOrder(true); the index into the
     * unique arrays is the grid index.
     */
    double[] xColumnValue, zColumnValue;
    double[] xUniqueValue, zUniqueValue;
    int nXfield;
    int nZfield;
    int colDataSize;
    /**
     * The x pixel array is indexed by distinct-x index, the z pixel array by distinct-z index, and
     * the y array by both, so each grid node is rebuilt from three lookups.
     */
    int [] xPixelValueArray, zPixelValueArray;
    int [][] yPixelValueArray;
    Coordinate[][] chartCoordinate;

    /**
     * A data point's marker size is this width times thickRatio, halved, as passed to
     * prepare3DPoint.
     */
    final static int CUBEWIDTH = 30;
    /**
     * This is a copy of coordCol taken when verification last succeeded; isVerified compares
     * against it to detect a changed column mapping.
     */
    int[] coordColSave;
    boolean verified = false;
    /**
     * Filled by addFace, drawn by draw and recolored by set3DSurfaceColor; it stays null until the
     * first full computeCoord.
     */
    Vector faceList;
    /**
     * Holds one entry per grid cell, (nXfield - 1) by (nZfield - 1); hyperlinks are attached to
     * these entries.
     */
    public FaceData [][] faceDataList;

    public SurfaceChart3D(Component component, ColData[] colData) {
        super(component, 12, colData);
        if (nint + nreal < 3) throw nonumericError;

        // numeric columns are mapped to the x, z and y coordinates in that order
        int[] coordColOrder = {0, 2, 1};
        int mapIndex = 0;
        for (int i = 0; i < nCol; i++)
            if (DataType.isNumeric(colData[i].dataType)) {
                // Example: if the numeric columns are at indexes 1, 3 and 4, then x uses column 1,
                // z uses column 3 and y uses column 4.
                coordCol[coordColOrder[mapIndex++]] = i;
                if (mapIndex == 3) break;
            }
        bcoordCol[2] = bcoordCol[1] = bcoordCol[0] = true;
        dataDim = 1;
        // verifyColData throws IllegalArgumentException when the rows do not form a complete
        // x-by-z grid, so construction fails for such data.
        makeTable();
        verifyColData();
        enableTypeMenu = false;
        enableDimMenu = false;
    }

    public SurfaceChart3D(Chart _chart) {
        super(12, _chart);
        mDataMap[0] = nCol;
        if (nint + nreal < 3) throw nonumericError;
        // A source chart that is already a surface keeps its column mapping; any other chart type
        // gets the first three numeric columns in x, z, y order.
        if (_chart.chartType == SURFACE) {
            for (int i = 0; i < 3; i++)
                coordCol[i] = _chart.coordCol[i];
        }
        else {
            int[] coordColOrder = {0, 2, 1};
            int mapIndex = 0;
            for (int i = 0; i < nCol; i++)
                if (DataType.isNumeric(colData[i].dataType)) {
                    coordCol[coordColOrder[mapIndex++]] = i;
                    if (mapIndex == 3) break;
                }
        }
        bcoordCol[2] = bcoordCol[1] = bcoordCol[0] = true;
        dataDim = 1;
        copyTable(_chart);
        verifyColData();
        enableTypeMenu = false;
        enableDimMenu = false;
    }

    /**
     * Saving copies rather than the array itself lets a later change to coordCol show up as a
     * mismatch.
     */
    private void setVerified(boolean value) {
        if (value) {
            if (coordColSave == null)
                coordColSave = new int [3];
            coordColSave[0] = coordCol[0];
            coordColSave[1] = coordCol[1];
            coordColSave[2] = coordCol[2];
            verified = true;
        }
        else
            verified = false;
    }

    /**
     * Returns true only if a successful verification happened and none of the three mapped columns
     * has changed since.
     */
    private boolean isVerified() {
        if (verified == false)
            return false;
        for (int i = 0; i < 3; i++) {
            if (coordColSave[i] != coordCol[i])
               return false;
        }
        return true;
    }

    /**
     * Skips all work while the mapping is unchanged, so repeated computeCoord calls do not rebuild
     * the arrays.
     */
    private void verifyColData() {
        if (isVerified() == true)
            return;
        // The mapping is saved only after the checks and rebuilding below succeed, so a mapping
        // that failed a check is checked again on the next call.
        setVerified(false);

        if (dataDim != 1)
            throw new IllegalArgumentException("SurfaceChart: data dimension must be 1");

        int[] cmap = getCoordMap();
        ColData xAxisColumn = colData[cmap[0]];
        xAxisColumn.retrieveField();
        // To avoid duplicates in 'uniqueValues' and 'chartCoordinate'
        Object[] xAxisOrder = xAxisColumn.getSortOrder(true);
        nXfield = xAxisOrder.length;

        ColData zAxisColumn = colData[cmap[2]];
        zAxisColumn.retrieveField();
        Object[] zAxisOrder = zAxisColumn.getSortOrder(true);
        nZfield = zAxisOrder.length;

        int nColData = colData.length;
        // Example: 4 distinct x values and 3 distinct z values require exactly 12 rows in every
        // column.
        int correctRowSize = nXfield * nZfield;
        for (int i = 0; i < nColData; i++)
            if (colData[i].getSize() != correctRowSize)
                throw new IllegalArgumentException ("SurfaceChart: Data on the XZ plane (base plane) must be in a matrix form.  No missing data.");

        chartCoordinate = new Coordinate[nXfield][nZfield];
        // The cell grid is one smaller than the node grid in each direction, so a 4 by 3 node grid
        // gives 3 by 2, or 6, cells.
        faceDataList = new FaceData[nXfield - 1][nZfield - 1];

        yPixelValueArray = new int[nXfield][nZfield];

        // After the size check this equals nXfield * nZfield.
        colDataSize = colData[0].getSize();
        xColumnValue = new double[colDataSize];

        // The per-row values let addToXZPlaneArray confirm that a coordinate's (x, z) pair occurs
        // in the data before placing it.
        for (int i = 0; i < colDataSize; i++)
            xColumnValue[i] = IOUtil2.getValue(xAxisColumn.getDataSet().elementAt(i));
        xPixelValueArray = new int [nXfield];

        xUniqueValue = new double [nXfield];
        for (int i = 0; i < nXfield; i++)
            xUniqueValue[i] = IOUtil2.getValue(xAxisOrder[i]);

        zColumnValue = new double[colDataSize];
        for (int i = 0; i < colDataSize; i++)
            zColumnValue[i] = IOUtil2.getValue(zAxisColumn.getDataSet().elementAt(i));
        zPixelValueArray = new int [nZfield];

        zUniqueValue = new double [nZfield];
        for (int i = 0; i < nZfield; i++)
            zUniqueValue[i] = IOUtil2.getValue(zAxisOrder[i]);
        setVerified(true);
    }

    /**
     * Finds grid indices by exact double equality with the distinct values and stores the pixels
     * there. If no row has the coordinate's (x, z) pair, nothing is stored. The x and z pixels are
     * overwritten by every point that shares the same value, which gives the same result each time
     * because equal values interpolate to equal pixels.
     */
    private void addToXZPlaneArray(Coordinate coord, int xPixelValue, int yPixelValue, int zPixelValue) {
        double x = coord.getx();
        double z = coord.getz();

        for (int i = 0; i < colDataSize; i++) {
            if (xColumnValue[i] == x && zColumnValue[i] == z) {
                for (int j = 0; j < nXfield; j++) {
                    if (xUniqueValue[j] == x) {
                        for (int k = 0; k < nZfield; k++) {
                            if (zUniqueValue[k] == z) {
                                xPixelValueArray[j] = xPixelValue;
                                yPixelValueArray[j][k] = yPixelValue;
                                zPixelValueArray[k] = zPixelValue;
                                chartCoordinate[j][k] = coord;
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    public double[] getxUniqueValue() {
        return xUniqueValue;
    }

    public double[] getzUniqueValue() {
        return zUniqueValue;
    }

    public FaceData[][] getFaceDataList () {
        return faceDataList;
    }

    /**
     * For cell (i, j), the corners run around (i, j), (i+1, j), (i+1, j+1), (i, j+1). New FaceData
     * objects replace the old ones, which is why the stored hyperlinks are applied again
     * afterwards. With a color spectrum, ColorSpectrumUtil adds the faces using the y step scale
     * instead of a single-colored Face.
     */
    private void addFace(Color color, StepSize ystep) {
        faceList = new Vector();
        for (int i = 0; i < nXfield - 1; i++) {
            for (int j = 0; j < nZfield - 1; j++) {
                Vertex v1 = new Vertex(xPixelValueArray[i], yPixelValueArray[i][j], zPixelValueArray[j], space);
                Vertex v2 = new Vertex(xPixelValueArray[i + 1], yPixelValueArray[i + 1][j], zPixelValueArray[j], space);
                Vertex v3 = new Vertex(xPixelValueArray[i + 1], yPixelValueArray[i + 1][j + 1], zPixelValueArray[j + 1], space);
                Vertex v4 = new Vertex(xPixelValueArray[i], yPixelValueArray[i][j + 1], zPixelValueArray[j + 1], space);
                FaceData faceData = new FaceData(chartCoordinate[i][j], chartCoordinate[i+1][j], chartCoordinate[i+1][j+1], chartCoordinate[i][j+1], this);
                faceDataList[i][j] = faceData;

                if (colorSpectrum == null)
                    faceList.addElement(new Face(v1, v2, v3, v4, color, space, faceData));
                else
                    new ColorSpectrumUtil(space, colorSpectrum, ystep).addFace(faceList, v1, v2, v3, v4, faceData);
            }
        }

        // Passing -1 for both indexes makes setSurfaceLink look the grid point up from the stored
        // value strings. Passing the existing link object updates it instead of appending a
        // duplicate to the list.
        int linkCount = surfaceHyperLinkList.size();
        for (int i = 0; i < linkCount; i++) {
            FaceHyperLink currentLink = (FaceHyperLink) surfaceHyperLinkList.elementAt(i);
            setSurfaceLink(currentLink, currentLink.getHyperLink(), currentLink.getTarget(), currentLink.getHint(),
                           currentLink.getxValue(), currentLink.getzValue(), -1, -1);
        }
    }

    /**
     * If a hidden-surface tree already exists, only the space is resized. Otherwise the geometry
     * is laid out in a frame of height 1000 whose width keeps the screen aspect ratio. Example: a
     * 600 by 400 area gives ratio 1.5, so x and z walls are 1500 long and the y wall is 1000.
     */
    @Override
    public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax) {
        if (notEnoughData())
            return;
        if (hiddenSurface.treeRoot != null) {
            space.resize(xmin, xmax, ymin,ymax);
            return;
        }
        int oldxmin = xmin;
        int oldxmax = xmax;
        int oldymin = ymin;
        int oldymax = ymax;
        ymin = 0;
        xmin = 0;

        float ratio = (float)(oldxmax - oldxmin)/(float)(oldymax - oldymin);

        ymax = 1000;
        wall_ylength = ymax;
        wall_xlength = xmax = (int)((float)ymax*ratio);
        wall_zlength = wall_xlength;

        findMinMaxCoord();

        FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font, mData.chart.isAdjustFont()));
        // The number of y ticks allows three text lines per tick. Example: 400 pixels with
        // 16-pixel lines gives 8.
        int colno = (int)((oldymax-oldymin) / (3.0 * (fm.getMaxAscent() + fm.getMaxDescent())));
        StepSize ystep = new StepSize(a_y, ymax, ymin, maxCoord.y, minCoord.y,
        	colno, getCoorddec(coordCol[1]));

        // x and z share a tick count that allows seven digit widths per tick across the screen
        // width.
        int rowno = (int)((oldxmax - oldxmin) / (7.0*g.getFontMetrics(QbUtil.resizeViewerFont(a_x.font, mData.chart.isAdjustFont())).charWidth('8')));
        StepSize xstep = new StepSize(a_x, xmax, xmin, maxCoord.x, minCoord.x,
        	rowno, getCoorddec(coordCol[0]));
        StepSize zstep = new StepSize(a_z, xmax, xmin, maxCoord.z, minCoord.z,
        	rowno, getCoorddec(coordCol[2]));

        createSpace(oldxmin, oldxmax, oldymin, oldymax, ratio);
        int noCategory = mDataLen[dataDim-1];
        int loc[] = new int[dataDim];

        // This must come before the loop because addToXZPlaneArray writes into arrays sized for
        // the current grid.
        verifyColData();

        for (int i = 0; i<noCategory; i++) {
            loc[0] = i;
            Coordinate coord;
            if ((coord = (Coordinate)mData.getElement(loc)) != null){
                int x = xstep.interpolatePixel(coord.x);
                int y = ystep.interpolatePixel(coord.y);
                int z = zstep.interpolatePixel(coord.z);
                // Fills the grid arrays that addFace reads. A grid node with no data point keeps
                // its previous pixels and coordinate.
                addToXZPlaneArray(coord, x, y, z);
                mData.setPointCoord(x, y, z,loc);
                mData.multiData[i].point.automatic = true;
            }
        }
        a_x.setAxisGridX(space, xstep, xmax, ymax, wall_zlength, colData[coordCol[0]]);
        a_x.setXWall(space, wall_xlength, wall_ylength, wall_zlength, wallbackground.areaColor);

        a_y.setAxisGridY(space,ystep, xmax,ymax, wall_zlength, colData[coordCol[1]]);
        a_y.setYWall(space, wall_xlength, wall_ylength, wall_zlength, wallbackground.areaColor);

        a_z.setAxisGridZ(space, zstep, xmax, ymax, wall_zlength, bcoordCol[2] ? colData[coordCol[2]] : null);
        a_z.setZWall(space, wall_xlength, wall_ylength, wall_zlength, wallbackground.areaColor);

        // Faces are built last because they need every grid node's pixels.
        addFace(get3DSurfaceColor(), ystep);

        if (showPoint)
            mData.prepare3DPoint(space, (double)CUBEWIDTH * thickRatio /2.0);

        prepareLabel();
    }

    /**
     * With drawType 0 and no hidden-surface tree, frame boxes, points, axes and data lines are
     * drawn directly; otherwise the hidden-surface renderer draws the space. Labels and the title
     * are always drawn afterwards.
     */
    @Override
    public void draw(CGraphics g) {
        a_z.showTitleTicker = true;   // enable z-axis ticker
        g.chart = this;

        if (drawType == 0 && hiddenSurface.treeRoot == null) {
            space.transform();
            Space.drawFrameBox(g, faceList);
            if (showPoint)
                mData.drawPoint(g);
            drawAllAxis(g);
            dataLineSet.drawDataLineList();
        }
        else
            hiddenSurface.draw(g, space);

        boolean restoreRendering = false;
        // When anti-aliasing is meant for the chart body only, it is switched off for labels and
        // title, then switched back on. The rendering hint is re-applied after each switch.
        if (setAntiAliasForChartOnly && isAntiAliasEnabled()) {
            restoreRendering = true;
            setAntiAliasEnabled(false);
            RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
        }

        drawLabel(g);
        mainTitle.draw(g);

        if (restoreRendering) {
            setAntiAliasEnabled(true);
            RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
        }
    }

    /**
     * Before the first computeCoord only the field changes, since there are no faces to recolor.
     */
    @Override
    public void set3DSurfaceColor(Color color) {
        surfaceColor = color;
        if (faceList != null) {
            int nFace = faceList.size();
            for (int i = 0; i < nFace; i++)
                ((Face)faceList.elementAt(i)).setColor(space, color);
        }
    }

    /**
     * A blank or null link returns null and changes nothing. A grid point touches up to four
     * cells: (x-1, z-1), (x-1, z), (x, z-1) and (x, z). Example: on a 4 by 3 grid, point x=0, z=1
     * links cells (0,0) and (0,1). An index outside the grid is replaced by parsing the choice
     * string as a double and matching it to a distinct value. A non-numeric string throws
     * NumberFormatException, and an unmatched value leaves the index out of range, so no cell is
     * linked.
     */
    @Override
    public Object  setSurfaceLink(Object faceHyperLink, String link, String target, String hint, String xChoice, String zChoice, int x, int z) {
        if (link == null || link.trim().equals(""))
           return null;
        int xCount = nXfield - 1;
        int zCount = nZfield - 1;

        FaceHyperLink currentLink = (FaceHyperLink)faceHyperLink;
        if (currentLink == null) {
            currentLink = new FaceHyperLink(xChoice, zChoice, link, target, hint);
            surfaceHyperLinkList.addElement(currentLink);
        }
        else
            currentLink.setValues(xChoice, zChoice, link, target, hint);

           // ALLPOINTS on both axes links every cell.
           if (xChoice.equals(FaceHyperLink.ALLPOINTS) && zChoice.equals(FaceHyperLink.ALLPOINTS)) {
               for (int i = 0; i < xCount; i++)
                   for (int j = 0; j < zCount; j++) {
                       faceDataList[i][j].setHyperLink (link, hint, target);
                       currentLink.faceDataList.addElement(faceDataList[i][j]);
                   }
           }
           else if (zChoice.equals(FaceHyperLink.ALLPOINTS)) {
               if (x < 0 || x >= nXfield) {
                   double temp = Double.valueOf( xChoice).doubleValue();
                   for (int i = 0; i < nXfield; i++) {
                       if (xUniqueValue[i] == temp) {
                           x = i;
                           break;
                       }
                   }
               }
               for (int j = 0; j < zCount; j++) {
                    int i = x;
                    if (i >= 0 && i < xCount) {
                        faceDataList[i][j].setHyperLink (link, hint, target);
                        currentLink.faceDataList.addElement(faceDataList[i][j]);
                    }
                    i = x - 1;
                   if (i >= 0 && i < xCount) {
                        faceDataList[i][j].setHyperLink (link, hint, target);
                           currentLink.faceDataList.addElement(faceDataList[i][j]);
                       }
               }
           }
           else if (xChoice.equals(FaceHyperLink.ALLPOINTS)) {
               if (z < 0 || z >= nZfield) {
                   double temp = Double.valueOf( zChoice).doubleValue();
                   for (int i = 0; i < nZfield; i++) {
                       if (zUniqueValue[i] == temp) {
                           z = i;
                           break;
                       }
                   }
               }
               for (int i = 0; i < xCount; i++) {
                   int j = z;
                    if (j >= 0 && j < zCount) {
                        faceDataList[i][j].setHyperLink (link, hint, target);
                        currentLink.faceDataList.addElement(faceDataList[i][j]);
                    }
                    j = z - 1;
                    if (j >= 0 && j < zCount) {
                        faceDataList[i][j].setHyperLink (link, hint, target);
                           currentLink.faceDataList.addElement(faceDataList[i][j]);
                       }
               }
           }
           else {
            if (x < 0 || x >= nXfield) {
                double temp = Double.valueOf( xChoice).doubleValue();
                for (int i = 0; i < nXfield; i++) {
                    if (xUniqueValue[i] == temp) {
                        x = i;
                        break;
                    }
                }
            }
            if (z < 0 || z >= nZfield) {
                double temp = Double.valueOf( zChoice).doubleValue();
                for (int i = 0; i < nZfield; i++) {
                    if (zUniqueValue[i] == temp) {
                        z = i;
                        break;
                    }
                }
            }


                   int i = x - 1;
                   int j = z - 1;
                   if (i >= 0 && i < xCount && j >= 0 && j < zCount) {
                       faceDataList[i][j].setHyperLink (link, hint, target);
                       currentLink.faceDataList.addElement(faceDataList[i][j]);
                   }

                   i = x - 1;
                   j = z;
                   if (i >= 0 && i < xCount && j >= 0 && j < zCount) {
                       faceDataList[i][j].setHyperLink (link, hint, target);
                       currentLink.faceDataList.addElement(faceDataList[i][j]);
                   }

                   i = x;
                   j = z - 1;
                   if (i >= 0 && i < xCount && j >= 0 && j < zCount) {
                       faceDataList[i][j].setHyperLink (link, hint, target);
                       currentLink.faceDataList.addElement(faceDataList[i][j]);
                   }

                   i = x;
                   j = z;
                   if (i >= 0 && i < xCount && j >= 0 && j < zCount) {
                       faceDataList[i][j].setHyperLink (link, hint, target);
                       currentLink.faceDataList.addElement(faceDataList[i][j]);
                   }
           }

        return currentLink;
    }

    /**
     * A null argument is ignored. Otherwise the link is reset and then dropped from the list.
     */
    @Override
    public void removeSurfaceLink(Object faceHyperLink) {
        if (faceHyperLink == null) {
            return;
        }

        FaceHyperLink currentLink = (FaceHyperLink)faceHyperLink;
        currentLink.reset();

        surfaceHyperLinkList.removeElement(currentLink);
    }

    @Override
    public void removeAllSurfaceLink() {
        // The count is read once because each removal shrinks the list and removes its first
        // element.
        int linkCount = surfaceHyperLinkList.size();
        for (int i = 0; i < linkCount; i++) {
            removeSurfaceLink(surfaceHyperLinkList.firstElement());
        }
    }

    @Override
    public Object findSurfaceLink(HyperLink link) {
        int sz = surfaceHyperLinkList.size();
        for (int i = 0; i < sz; i++) {
            FaceHyperLink hlink = (FaceHyperLink) surfaceHyperLinkList.elementAt(i);
            if (hlink.getxValue().equals(link.xValue) && hlink.getzValue().equals(link.zValue) &&
                hlink.getHyperLink().equals(link.link) && hlink.getHint().equals(link.hint) &&
                hlink.getTarget().equals(link.target)) {
                return hlink;
            }
        }
        return null;
    }

    /**
     * Scores each stored link. An exact x gives 250, and an ALLPOINTS x gives 25 when the
     * request's x is not ALLPOINTS. An exact z adds 200, and a wildcard z adds 20. A link that
     * fits neither way on either axis is skipped. Example: exact x with wildcard z scores 270,
     * which beats wildcard x with exact z at 225. Because of >=, a later entry wins a tie. Blank
     * links are never chosen, and the result is a new HyperLink copy.
     */
    @Override
    public HyperLink closestMatch(HyperLink link) {
        int sz = surfaceHyperLinkList.size();
        int maxMark = 0;
        int index = -1;
        for (int i = 0; i < sz; i++) {
            FaceHyperLink hlink = (FaceHyperLink) surfaceHyperLinkList.elementAt(i);

            int mark;
            if(hlink.getxValue().equals(link.xValue))
                mark = 250;
            else if(hlink.getxValue().equals(FaceHyperLink.ALLPOINTS) && !link.xValue.equals(FaceHyperLink.ALLPOINTS))
                mark = 25;
            else
                continue;

            if(hlink.getzValue().equals(link.zValue))
                mark += 200;
            else if(hlink.getzValue().equals(FaceHyperLink.ALLPOINTS) && !link.zValue.equals(FaceHyperLink.ALLPOINTS))
                mark += 20;
            else
                continue;

            if(mark >= maxMark && !hlink.getHyperLink().trim().equals("") ) {
                    maxMark = mark;
                    index = i;
            }
        }
        if(index >= 0) {
            FaceHyperLink hlink = (FaceHyperLink) surfaceHyperLinkList.elementAt(index);
            HyperLink hyperLink = new HyperLink();
            hyperLink.xValue  = hlink.getxValue();
            hyperLink.zValue = hlink.getzValue();
            hyperLink.target = hlink.getTarget();
            hyperLink.link   = hlink.getHyperLink();
            hyperLink.hint   = hlink.getHint();
            return hyperLink;
        }
        else
            return null;
    }

    @Override
    public String[] getSurfaceHyperLinkInString(int i) {
        // Order is x value, z value, link, target, hint; null fields become empty strings. An
        // index outside the list throws from Vector.
        String[] tmp = new String[5];

        tmp[0] = ( (FaceHyperLink) surfaceHyperLinkList.elementAt(i)).getxValue();
        tmp[1] = ( (FaceHyperLink) surfaceHyperLinkList.elementAt(i)).getzValue();
        tmp[2] = ( (FaceHyperLink) surfaceHyperLinkList.elementAt(i)).getHyperLink();
        tmp[3] = ( (FaceHyperLink) surfaceHyperLinkList.elementAt(i)).getTarget();
        tmp[4] = ( (FaceHyperLink) surfaceHyperLinkList.elementAt(i)).getHint();

        for(int j=0 ; j < 5 ; j++){
            if(tmp[j] == null)
                tmp[j] = "";
        }
        return tmp;
    }

    @Override
    public void writeSurfaceHyperLinkList(DataOutput out) throws IOException{
        int linkCount = surfaceHyperLinkList.size();
        // The count written first tells readSurfaceHyperLinkList how many entries follow.
        out.writeInt(linkCount);
        for (int i = 0; i < linkCount; i++) {
            ( (FaceHyperLink) surfaceHyperLinkList.elementAt(i)).write(out);
        }
    }

    @Override
    public void readSurfaceHyperLinkList(DataInput in, boolean isUTF) throws IOException {
        // Reads the count, then calls FaceHyperLink.read once per entry with this chart.
        int linkCount = in.readInt();
        for (int i = 0; i < linkCount; i++) {
           FaceHyperLink.read(in, isUTF,this);
        }
    }

}
