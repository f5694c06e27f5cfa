/*
 * Captures the visual attributes of a chart's data tree so they can be written back to another
 * tree, saved to or read from a binary stream, merged or copied. Per entry these are color, marker
 * shape, marker size, line thickness, pie slice flag and legend name, plus values for the root.
 * The MultiDimData constructors walk the tree and flatten its entries into parallel arrays whose
 * layout depends on chart type and nesting depth. loadAttribute walks a destination tree and
 * writes the arrays back in the same layout, so both sides must agree on chartType and dim.
 * matchData rebuilds the arrays against a new data tree, and save writes the newest stream layout
 * that the DataInput constructor reads.
 */
package sellerio.chart;

import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.util.internal.IOUtil;

/**
 * The constructors and matchData build dataColor, dataShape, dataSize, lineThickness and, when
 * present, name and slice with one length, so index i in each describes the same legend entry and
 * code that resizes one array must resize all of them.
 */
public class DataAttribute implements Cloneable {

	private static final Logger LOGGER = Logger
		.getLogger(DataAttribute.class.getName());

    /**
     * Number of multiData levels below the root, counted by following the first child at each
     * level; 1 means the root's children are leaves.
     */
    public int dim;
    public Color[] dataColor;
    /**
     * Marker shape, marker size and line thickness per entry, indexed like dataColor.
     */
    public int[] dataShape,dataSize, lineThickness;
    /**
     * Exploded-sector flag per entry; null unless the chart is circular or the stream or map
     * supplied slices, and save writes the flags only when it is non-null.
     */
    public boolean[] slice;
    public int chartType;
    public boolean is2DChart;
    /**
     * Values for the top node of a tree; loadAttribute overwrites the shape, size and thickness
     * from entry 0 whenever names exist.
     */
    public Color rootPointColor;
    public int rootPointShape;
    public int rootPointSize;
    /**
     * The default of 2 stays in constructors that never set it, such as the map constructor, and
     * when a stream older than 173 is read.
     */
    public int rootLineThickness = 2;
    /**
     * Legend names parallel to dataColor; null unless names were generated, read or supplied, and
     * matchData does nothing while it is null.
     */
    public String [] name = null;
    /**
     * Attributes held aside for the chart; loadAttribute hands this back to the chart's matching
     * slot and matchData looks entries up in such an object by name.
     */
    public DataAttribute unusedDataAttribute = null;

    /**
     * Builds without legend names and with per-column colors off.
     */
    public DataAttribute(MultiDimData mData, boolean isMData2, boolean is2DChart, int chartType) {
        this(mData, isMData2, is2DChart, chartType, false);
    }

	/**
	 * Same as the full constructor with uniqueColorForCol off.
	 */
	public DataAttribute(MultiDimData mData, boolean isMData2,
			boolean is2DChart, int chartType, boolean genName) {
		this(mData, isMData2, is2DChart, chartType, genName, false);
	}
    /**
     * Leaves every array null; clone uses it and fills the fields itself.
     */
    public DataAttribute() {
    }

	/**
	 * Reads root values from mData, counts dim along the first-child chain, then takes the first
	 * matching of five layouts; loadAttribute tests nearly the same conditions in the same order
	 * so entries land back in matching positions.
	 */
	public DataAttribute(MultiDimData mData, boolean isMData2,
			boolean is2DChart, int chartType, boolean genName,
			boolean uniqueColorForCol) {
        this.chartType = chartType;
        this.is2DChart = is2DChart;
        MultiDimData data = mData;
        dim = 0;
        rootPointColor = data.point.color;
        rootPointShape = data.point.shape;
        rootPointSize = data.point.size;
        rootLineThickness = data.getLineThickness();
        // The unused attributes come from the chart's secondary slot when the caller marks mData
        // as its second data set.
        if (isMData2)
            unusedDataAttribute = data.chart.unusedDataAttribute2;
        else
            unusedDataAttribute = data.chart.unusedDataAttribute ;
        // Depth is measured along first children only, so every branch of the tree is assumed to
        // be equally deep.
        while (data.multiData != null) {
            data = data.multiData[0];
            dim++;
        }
        ColData cd = null;
        // One value for the whole chart, get area color and marker shape
        if ((Chart.isCoordinateType(chartType) || chartType == Chart.AREA || (chartType == Chart.STACKAREA && is2DChart) || Chart.isHiLowChart(chartType) || chartType == Chart.OVERLAY ||
                    (chartType == Chart.LINE && data.chart.isSyncPointColorForLine()) || isMData2) &&
                dim == 1 || (chartType == Chart.COL || chartType == Chart.BAR) && data.chart.isSingleColorForCategories() ) {
            // Because && binds tighter than ||, this branch is taken when a listed type or
            // isMData2 meets dim == 1, or for column and bar charts with one color for all
            // categories at any depth.
            dataColor = new Color[1];
            dataShape = new int[1];
            dataSize = new int[1];
            lineThickness = new int[1];
            if (genName) {
                // Names come from the column mapped to the first data slot; coordinate charts get
                // the fixed name "Default" instead.
                cd = mData.chart.colData[mData.chart.mDataMap[0]];
                name = new String[1];
                if (!Chart.isCoordinateType(mData.chart.chartType))
                    name[0] = cd.getName();
                else name[0] = "Default";
            }
            // The single entry is read from the root node, not from the leaf reached by the depth
            // walk.
            dataColor[0] = mData.area.areaColor;
            dataShape[0] = mData.point.shape;
            dataSize[0] = mData.point.size;
            lineThickness[0] = mData.getLineThickness();

        }
        // Stacked chart with two dimensions
        else if (Chart.stackType(chartType) && dim == 2) {
            // Entries are the children of the first series, so every series is assumed to have the
            // same stack members.
            MultiDimData md = mData.multiData[0];
            int len = md.multiData.length;
            dataColor = new Color[len];
            dataShape = new int[len];
            dataSize = new int[len];
            lineThickness = new int[len];
            if (genName)
            {
                name = new String[len];
                // Names come from the column mapped to the second slot, the stack level; entries
                // beyond its field names stay null.
                cd = mData.chart.colData[mData.chart.mDataMap[1]];
            }
            for (int i = 0; i < len; i++) {
                dataColor[i] = md.multiData[i].area.areaColor;
                dataShape[i] = md.multiData[i].point.shape;
                dataSize[i] = md.multiData[i].point.size;
                lineThickness[i] = md.multiData[i].getLineThickness();
                if (genName && i < cd.getFieldName().length)
                    name[i] = cd.getFieldName()[i].toString().trim();
            }
        }
        // Stacked chart with three dimensions
        else if (Chart.stackType(chartType) && dim == 3) {
            // total no of values = no of series values * no of values of each series
            int len1 = mData.multiData.length;
            // Example: 2 outer series with 3 stack members each give len 6, stored row by row at k
            // = i * 3 + j and named "series, member".
            int len2 = mData.multiData[0].multiData[0].multiData.length;
            int len = len1 * len2;
            dataColor = new Color[len];
            dataShape = new int[len];
            dataSize = new int[len];
            lineThickness = new int[len];
            ColData cd2 = null;
            if (genName)
            {
                cd = mData.chart.colData[mData.chart.mDataMap[0]];
                cd2 = mData.chart.colData[mData.chart.mDataMap[2]];
                name = new String[len];
            }
            int k = 0;
            String s=null;
            for (int i = 0; i < len1; i++) {
                // Only the first child of each outer series is read; its children hold the stack
                // members.
                MultiDimData group = mData.multiData[i].multiData[0];
                if (genName)
                    s = cd.getFieldName()[i].toString()
                            .trim() + ", ";
                for (int j = 0; j < len2; j++) {
                    MultiDimData sub = group.multiData[j];
                    if (genName) {
                        name[k] = s + cd2.getFieldName()[j].toString()
                                .trim();
                    }
                    dataColor[k] = sub.area.areaColor;
                    dataShape[k] = sub.point.shape;
                    dataSize[k] = sub.point.size;
                    lineThickness[k] = sub.getLineThickness();
                    k++;
                }
            }
        } else if (uniqueColorForCol && mData.multiData[0].multiData != null) {
    		// One entry per cell of a two-level tree: the color comes from each grandchild, while
    		// shape, size and thickness come from its parent series, so cells of one series share
    		// those values.
    		int len = mData.multiData.length;
    		int len2 = mData.multiData[0].multiData.length;
    		dataColor = new Color[len*len2];
    		dataShape = new int[len*len2];
    		dataSize = new int[len*len2];
    		lineThickness = new int[len*len2];
    		ColData cd2 = null;
    		if (genName) {
    		    cd = mData.chart.colData[mData.chart.mDataMap[0]];
    		    cd2 = mData.chart.colData[mData.chart.mDataMap[1]];
    		    name = new String[len*len2];
    		}
    		int k = 0;
    		String s = null;
    		// The inner index drives the outer loop, so k = i * len + j; with 3 series and 2
    		// columns, column 1 of series 2 lands at k = 1 * 3 + 2 = 5, and loadAttribute walks
    		// the same order.
    		for (int i = 0; i < len2; i++) {
    			if (genName) {
    			    // Names read "column field, series field", taken from the second and first
    			    // mapped columns.
    			    s = cd2.getFieldName()[i].toString().trim()+", ";
    			}
    			for (int j = 0; j < len; j++) {
    				dataColor[k] = mData.multiData[j].multiData[i].area.areaColor;
    				dataShape[k] = mData.multiData[j].point.shape;
    				dataSize[k] = mData.multiData[j].point.size;
    				lineThickness[k] = mData.multiData[j].getLineThickness();
    				if (genName) {
    					name[k] = s + cd.getFieldName()[j].toString().trim();
    				}
    				k++;
    			}
    		}
        // One value for each series
        } else {
            // One entry per top-level series.
            int len = mData.multiData.length;
            dataColor = new Color[len];
            dataShape = new int[len];
            dataSize = new int[len];
            lineThickness = new int[len];
            if (genName) {
                cd = mData.chart.colData[mData.chart.mDataMap[0]];
                name = new String[len];
            }
            if (Chart.isCircularChart(chartType))
                slice = new boolean[len];
            int k=0;
            for (int i = 0; i < len; i++) {
                // A pie others sector is moved to the last slot, and the remaining series are
                // packed from index 0 in order; series A, Others, C become A, C, Others.
                if (Chart.isCircularChart(chartType)
                        && mData.multiData[i].plotData != null && mData.multiData[i].plotData.isPieOthersSector()) {
                    dataColor[len -1] = mData.multiData[i].area.areaColor;
                    dataShape[len -1] = mData.multiData[i].point.shape;
                    dataSize[len -1] = mData.multiData[i].point.size;
                    lineThickness[len -1] = mData.multiData[i].getLineThickness();
                    if (genName && i < cd.getFieldName().length) {
                        name[len -1] = cd.getFieldName()[i].toString().trim();
                    }
                }
                else {
                    dataColor[k] = mData.multiData[i].area.areaColor;
                    dataShape[k] = mData.multiData[i].point.shape;
                    dataSize[k] = mData.multiData[i].point.size;
                    lineThickness[k] = mData.multiData[i].getLineThickness();
                    // Unlike the others-sector case, this guard also tolerates a column without
                    // field names.
                    if (genName && cd.getFieldName() != null && i < cd.getFieldName().length) {
                        name[k] = cd.getFieldName()[i].toString().trim();
                    }
                    k++;
                }
            }
            // Slice flags are indexed by source position i rather than by the packed slot used
            // above; with two data dimensions the flag comes from the first child of each series.
            for (int i = 0; i < len; i++) {
                if (Chart.isCircularChart(chartType)) {
                    if (mData.chart.dataDim == 2) {
                        if (mData.multiData[i].multiData != null)
                            slice[i] = mData.multiData[i].multiData[0].plotData.bSlice;
                    }
                    else
                        if (mData.multiData[i].plotData != null)
                            slice[i] = mData.multiData[i].plotData.bSlice;
                }
            }
            // For flat column and bar charts the per-series shape, size and thickness are replaced
            // by the root values, and names are regenerated over the full array length.
            if ((chartType == Chart.BAR || chartType == Chart.COL) && dim == 1) {
                if (genName)
                    name = new String[dataShape.length] ;
                for (int i = 0; i < dataShape.length; i++) {
                    dataShape[i] = rootPointShape;
                    dataSize[i] = rootPointSize;
                    lineThickness[i] = rootLineThickness;
                    // name is non-null here only when genName allocated it above, so cd is always
                    // set when it is read.
                    if (name != null && i < cd.getFieldName().length)
                        name[i] = cd.getFieldName()[i].toString().trim();
                }
            }
        }

    }
    /**
     * Builds the attributes of mData and matches them against newData.
     */
    public DataAttribute(MultiDimData mData, boolean isMData2, boolean is2DChart, int chartType, boolean genName,
        boolean uniqueColorForCol, MultiDimData newData, DataAttribute unusedAttr, ChartColorSet chartColorSet) {
            // genName is forced on when newData has the same data dimension, chart type and 2D
            // flag, because matchData returns early when name is null; matchData then repeats the
            // same test before rebuilding.
            this(mData, isMData2, is2DChart, chartType,
                    genName || (mData.chart.dataDim == newData.chart.dataDim &&
                    chartType == newData.chart.getChartType() && is2DChart == newData.chart.is2DimChart() ),
                    uniqueColorForCol);
            matchData(mData.chart.dataDim, isMData2, is2DChart, chartType, uniqueColorForCol, newData,
                    unusedAttr, chartColorSet);

    }

    /**
     * Builds the attributes from per-key data point attributes.
     */
	public DataAttribute(HashMap<String, DataPointAttribute> dataPointAttributes) {
		// A null map leaves every array null.
		if (dataPointAttributes != null) {
			// Entries follow the map's key iteration order, which HashMap does not define; name[i]
			// records the key each entry came from, so entries are tied to categories through
			// name, not position.
			int length = dataPointAttributes.keySet().size();
			name = new String[length];
			dataColor = new Color[length];
			dataShape = new int[length];
			dataSize = new int[length];
			lineThickness = new int[length];
			// Unlike the MultiDimData constructors, this one always creates a slice array, and the
			// root values keep their defaults.
			slice = new boolean[length];

			int i = 0;
			for (String category : dataPointAttributes.keySet()) {
				name[i] = category;
				DataPointAttribute dpa = dataPointAttributes.get(category);
				dataColor[i] = dpa.getPointColor();
				dataShape[i] = dpa.getPointShape();
				dataSize[i] = dpa.getPointSize();
				lineThickness[i] = dpa.getLineThickness();
				dataShape[i] = dpa.getPointShape();
				slice[i] = dpa.isSlice();

				i++;
			}
		}
	}
    /**
     * Replaces the arrays with ones sized for newData. Slots are filled by name from
     * unusedDataAttr when the color set maps data point colors, or from this object's named
     * entries in order when there is no color set. Slots still empty are then filled from
     * attributes freshly built for newData.
     */
    public void matchData(int dim, boolean isMData2, boolean is2DChart, int chartType, boolean uniqueColorForCol,
    MultiDimData newData, DataAttribute unusedDataAttr, ChartColorSet chartColorSet) {
        // Nothing changes unless the stored dimension, chart type and 2D flag all equal newData's.
        boolean matchAttr = (dim == newData.chart.dataDim &&
        chartType == newData.chart.getChartType() &&
        is2DChart == newData.chart.is2DimChart()) ;
        if (!matchAttr) return;
        if (name == null) return;
        // Built with names so the fill pass below can take legend names from newData's own
        // entries.
        DataAttribute newDataAttr =  new DataAttribute(newData, isMData2, is2DChart, chartType, true, uniqueColorForCol);
        int min = 0;
        // The arrays take the larger of the two lengths; slots that no pass reaches stay null,
        // zero or false.
        int maxLen = dataColor.length > newDataAttr.dataColor.length ? dataColor.length :newDataAttr.dataColor.length;
        Color[] newDataColor = new Color[maxLen];
        int[] newDataShape = new int[maxLen];
        int[] newDataSize = new int[maxLen];
        int[] newLineThickness = new int[maxLen];
        String [] newName = new String[maxLen];
        boolean[] newSlice = new boolean[maxLen];
        boolean dataMatch = false;
        // Before matching, QbPattern colors are pushed into the color set: a plain color with the
        // same RGB at the same index is replaced by the pattern, and a set with no colors receives
        // this object's colors instead.
        if (chartColorSet != null) {
	        boolean containsQbPattern = false;
	        for(int i=0; i < dataColor.length; i++) {
	        	if(dataColor[i] instanceof QbPattern) {
	        		containsQbPattern = true;
	        		break;
	        	}
	        }
	        if(containsQbPattern) {
		        // The per-index replacement needs exactly one set color per entry; the writes go
		        // into the array returned by getChartDataPointsColors.
		        if(chartColorSet.getChartDataPointsColors().length == dataColor.length) {
		        	Color[] chartDataPointsColors = chartColorSet.getChartDataPointsColors();
		        	for(int i=0; i < dataColor.length; i++) {
		        		if(dataColor[i] != null && chartDataPointsColors[i] != null && (dataColor[i] instanceof QbPattern) 
		        				&& !(chartDataPointsColors[i] instanceof QbPattern) && dataColor[i].getRGB() == chartDataPointsColors[i].getRGB()) {
			        		chartDataPointsColors[i] =dataColor[i];
		        		}
		        	}
		        } else if(chartColorSet.getChartDataPointsColors().length == 0) {
		        	chartColorSet.setChartDataPointsColors(dataColor);
		        }
	        }
        }
        // Name matching: each new entry searches unusedDataAttr for an equal, non-null name, takes
        // that entry's attributes and stops at the first match.
        if (chartColorSet != null && chartColorSet.isDataPointsColorsMapped()) {
            for (int i = 0; i < newDataAttr.name.length; i++) {
                if (unusedDataAttr != null ) {
                    for (int j = 0; j < unusedDataAttr.name.length; j++) {
                        if ( unusedDataAttr.name[j] != null && newDataAttr.name[i] != null && unusedDataAttr.name[j].equals(newDataAttr.name[i])) {
                            dataMatch = true;
                            newDataColor[i] = unusedDataAttr.dataColor[j];
                            newDataShape[i] =unusedDataAttr.dataShape[j];
                            newDataSize[i] = unusedDataAttr.dataSize[j];
                            newLineThickness[i] = unusedDataAttr.lineThickness[j];
                            newName[i] = unusedDataAttr.name[j];
                            // The slice copy is guarded by this object's slice array, so
                            // unusedDataAttr must carry slices whenever this object does.
                            if (slice != null)
                                newSlice[i] = unusedDataAttr.slice[j];
                            break;
                        }
                    }
                }
            }
        }
        else {
            // Without mapping, this object's attributes overwrite newDataAttr position by position
            // over the shorter length, so the later fill pass starts from the old values where
            // they exist; names are left as newData's.
            for (int i = 0; i < Math.min(newDataAttr.dataColor.length , dataColor.length); i++) {
                newDataAttr.dataColor[i] = dataColor[i];
                newDataAttr.dataShape[i] = dataShape[i];
                newDataAttr.lineThickness[i] = lineThickness[i];
                newDataAttr.dataSize[i] = dataSize[i];
                if (newDataAttr.slice != null && slice != null)
                    newDataAttr.slice[i] = slice[i];
            }
        }
        int i = 0;
        // Runs only with no color set and no name match: empty slots take this object's named
        // entries in order, skipping null names. With 3 named old entries and 5 slots, slots 0 to
        // 2 are filled and the loop breaks with i at 3, so the next loop fills only slots 3 and 4.
        // With a color set this pass is skipped and i stays 0.
        if ( !dataMatch && chartColorSet == null) {
            while (i < newDataColor.length) {
                if (newDataColor[i] == null) {
                    while (min < name.length && name[min] == null) ++min;
                    if (min >= name.length) break;
                    newDataColor[i] = dataColor[min];
                    newDataShape[i] = dataShape[min];
                    newDataSize[i] = dataSize[min];
                    newLineThickness[i] = lineThickness[min];
                    newName[i] = name[min];
                    if (slice != null)
                        newSlice[i] = slice[min];
                    ++min;
                }
                ++i;
            }
        }
        // min restarts at 0 so the next loop reads newDataAttr from its first named entry, while i
        // keeps its position.
        min = 0;

        if (chartColorSet != null) {
            chartColorSet.resetColorIndex();
        }
        // Remaining empty slots continue from where the previous pass stopped
        while (i < newDataColor.length) {
            if (newDataColor[i] == null) {
                while (min < newDataAttr.name.length && newDataAttr.name[min] == null) ++min;
                if (min >= newDataAttr.name.length) break;
                // When newData's chart has colDataHasChangedBecauseOfAggrHistZoom set, or
                // per-column colors are on, the old color at the same index is kept if old and new
                // lengths are equal, otherwise newDataAttr's color. In all other cases the color
                // set supplies the next color, given newDataAttr's color, or a random color is
                // used when there is no set.
                if (newData.chart.colDataHasChangedBecauseOfAggrHistZoom || uniqueColorForCol){
                    if (dataColor.length == newDataColor.length )
                        newDataColor[i] = dataColor[i];
                    else
                        newDataColor[i] = newDataAttr.dataColor[min];
                }
                else {
                    if (chartColorSet != null)  newDataColor[i] = chartColorSet.getNextColor(newDataAttr.dataColor[min]);
                    else newDataColor[i] = ChartColorSet.getRandomColor();
                }
                // Shape, size, thickness, name and slice come from newDataAttr's current named
                // entry, which min then moves past.
                newDataShape[i] = newDataAttr.dataShape[min];
                newDataSize[i] = newDataAttr.dataSize[min];
                newLineThickness[i] = newDataAttr.lineThickness[min];
                newName[i] = newDataAttr.name[min];
                if (newDataAttr.slice != null)
                    newSlice[i] = newDataAttr.slice[min];
                min++;
            }
            i++;
        }
        // The change flag is cleared here, so it affects only one matchData call.
        newData.chart.colDataHasChangedBecauseOfAggrHistZoom = false;
        dataColor = newDataColor;
        dataShape = newDataShape;
        dataSize = newDataSize;
        lineThickness = newLineThickness;
        name = newName;
        slice = newSlice;
        // unusedDataAttr replaces the stored unused attributes even when it is null, as it is in
        // the stream constructor's call.
        unusedDataAttribute = unusedDataAttr;

    }

    public DataAttribute(DataInput in, boolean is2DChart, int chartType, int dim,
        int version, int oldThickness, boolean readPattern) throws IOException {
            // Reads the layout written by save, gating each field on the stream version. Fields
            // older versions lack keep defaults: a black root color below 18, root shape and size
            // 0, root thickness 2, per-entry thickness oldThickness below 173, and null names
            // below 393.
            this.chartType = chartType;
            this.is2DChart = is2DChart;
            this.dim =  dim;
            rootPointColor = (version >= 18) ? IOUtil.readColor(in) : Color.black;
            // A positive pattern ID wraps the color in a QbPattern; 0 means a plain color, which
            // is what save writes for colors that are not patterns.
            int patternID = 0;
            if(version >= 390) {
                patternID = in.readInt();
            }
            if(patternID > 0) {
                Color c = rootPointColor;
                rootPointColor = new QbPattern(c, patternID);
            }
            if (version >= 25)
                rootPointShape = in.readInt();
            if (version >= 58)
                rootPointSize = in.readInt();
            if (version >= 173)
                rootLineThickness = in.readInt();
            int len = in.readInt();
            // Tells whether per-entry slice flags follow; save writes it as slice != null.
            boolean pie = in.readBoolean();
            dataColor = new Color[len];
            dataShape = new int[len];
            dataSize = new int[len];
            lineThickness = new int[len];
            if (version >= 393)
                name = new String[len];
            if (pie) slice = new boolean[len];
            for (int i = 0; i < len; i++) {
                dataColor[i] = IOUtil.readColor(in);
                patternID =0;
                // Per-entry pattern IDs are read only when the caller sets readPattern and the
                // version is at least 366; save always writes them, so streams from save must be
                // read with readPattern true.
                if(readPattern  && version >= 366) {
                    patternID = in.readInt();
                }
                if(patternID > 0) {
                    Color c = dataColor[i];
                    dataColor[i] = new QbPattern(c, patternID);
                }

                // Versions below 35 stored the shape as a single byte.
                dataShape[i] =  version >= 35 ? in.readInt(): in.readByte();

                dataSize[i] =  version >= 58 ? in.readInt() : 0;
                lineThickness[i] = version >= 173 ? in.readInt() : oldThickness;
                if (version >= 393)
                    name[i] =in.readUTF();
                if (pie)  slice[i] = in.readBoolean();
            }

    }
    /**
     * Reads the attributes from the stream and matches them against newData.
     */
    public DataAttribute(DataInput in, boolean isMData2, boolean is2DChart, int chartType, int dim,
    int version, int oldThickness, boolean readPattern, boolean isUniqueColorForCol,MultiDimData newData, ChartColorSet chartColorSet) throws IOException {
        this(in, is2DChart, chartType, dim, version, oldThickness, readPattern);
        // unusedDataAttr is passed as null, so no slot is filled by name and, with a mapped color
        // set, every slot comes from the final fill loop.
        matchData(dim, isMData2, is2DChart, chartType, isUniqueColorForCol,newData, null, chartColorSet);

    }
    public DataAttribute(boolean is2DChart, int chartType, int dim,
            Color rootColor, int rootShape, int rootSize, int rootLineThickness,
            Color[] dataColor, int[] dataShape, int[] dataSize, int[] lineThickness, boolean[] dataSlice, String[] name) {
        // Stores the given arrays by reference, so later changes the caller makes to them show
        // through this object.
        this.chartType = chartType;
            this.is2DChart = is2DChart;
            this.dim =  dim;
            rootPointColor = rootColor;
            rootPointShape = rootShape;
            rootPointSize = rootSize;
            this.rootLineThickness = rootLineThickness;
            this.dataColor = dataColor;
            this.dataShape = dataShape;
            this.dataSize = dataSize;
            this.lineThickness = lineThickness;
            this.slice = dataSlice;
            this.name = name;
    }

    public void loadAttribute(MultiDimData data, boolean dest2D, int destType) {
        // Per-column colors are not reapplied.
        loadAttribute(data, dest2D, destType, false);
    }

    /**
    load color / shape / size / line thickness from this object to data
     */
    public void loadAttribute(MultiDimData data, boolean dest2D, int destType, boolean uniqueColorForCol) {
        // Writes root values to data, returns early on dimension or stack-type mismatches, then
        // writes the arrays into the tree in the constructor's layout; chartType and dim describe
        // the source, destType the destination.
        MultiDimData leaf = data;
        int leafDim = 0;

        // With names present, entry 0's shape, size and thickness replace the stored root values
        // before these are written to data.
        if (name != null) {
            rootPointShape = dataShape[0];
            rootPointSize = dataSize[0];
            rootLineThickness = lineThickness[0];
        }
        // The unused attributes go to the chart's secondary slot only when data is the chart's
        // mData2 node itself.
        if (data == data.chart.mData2) {
            data.chart.unusedDataAttribute2 =  unusedDataAttribute;
        }
        else {
            data.chart.unusedDataAttribute =  unusedDataAttribute;
        }
        data.area.areaColor = rootPointColor;
        data.point.color = rootPointColor;
        data.point.shape = rootPointShape;
        data.point.size = rootPointSize;
        data.lineThickness = rootLineThickness;

        while (leaf.multiData != null) {
            leaf = leaf.multiData[0];
            leafDim++;
        }

        // Different dimension: only 2 => 1 and 1 => 2 (except chart types 13, 2, 19) are mapped
        if (!Chart.isCircularChart(chartType) && leafDim != dim) {
            // A two-level source on a one-level destination copies per-series entries onto data's
            // children. A one-level source on a two-level destination copies onto the first
            // series' children, except for bubble, scatter and polar sources. Every other mismatch
            // writes nothing beyond the root values.
            if (leafDim == 1 && dim == 2)
                copy(data);
            else if (dim == 1 && leafDim == 2 && chartType != Chart.BUBBLE && chartType != Chart.SCATTER && chartType != Chart.POLAR ) {
                copy(data.multiData[0]);
            }
            return;
        }

        if (!Chart.stackType(chartType) && Chart.stackType(destType) &&
                dim == 2 && leafDim == 2) {
            // Non-stacked source on a stacked destination, two levels on both sides: entries go to
            // the stack members under the first series.
            copy(data.multiData[0]);
            return;
        }
        if (Chart.stackType(chartType) && !Chart.stackType(destType) &&
                dim == 2 && leafDim == 2) {
            // Stacked source on a non-stacked destination: entries go to the series, and syncColor
            // is skipped when the destination is circular.
            if (Chart.isCircularChart(destType))
                copy(data, true);
            else
                copy(data, false);
            return;
        }
        // Any other pairing of stacked and non-stacked types writes nothing more.
        if (Chart.stackType(chartType) && !Chart.stackType(destType) || !Chart.stackType(chartType) && Chart.stackType(destType))
            return;

        // A single-value source is not mapped unless the destination is single-valued too
        if ((Chart.isCoordinateType(chartType) || chartType == Chart.AREA || Chart.isHiLowChart(chartType) || chartType == Chart.OVERLAY ||
                    (chartType == Chart.LINE && data.chart.isSyncPointColorForLine())) &&
                dim == 1 &&
                !((Chart.isCoordinateType(destType) || destType == 7 || Chart.isHiLowChart(destType) || destType == 14 ||
                    (chartType == Chart.LINE && data.chart.isSyncPointColorForLine())) &&
                leafDim == 1)) {
            return;
        }
        // One value for the whole chart, set area color and marker shape
        if ((Chart.isCoordinateType(chartType) || chartType == Chart.AREA || Chart.isHiLowChart(chartType) || chartType == Chart.OVERLAY ||
                    (chartType == Chart.STACKAREA && is2DChart) ||
                    (chartType == Chart.LINE && data.chart.isSyncPointColorForLine())) &&
                dim == 1 ||
                (chartType == Chart.COL || chartType == Chart.BAR) && data.chart.isSingleColorForCategories() ) {
            // The single stored entry goes onto the root through its setters.
            data.setColor(dataColor[0]);
            data.setShape(dataShape[0]);
            data.setSize(dataSize[0]);
            data.setLineThickness(lineThickness[0]);
        }
        // Stacked chart with two dimensions
        else if (Chart.stackType(chartType) && dim == 2) {
            copy(data.multiData[0]);
        }
        // Stacked chart with three dimensions
        else if (Chart.stackType(chartType) && dim == 3) {
            // Walks the constructor's row-by-row order, k = i * len2 + j; the bounds checks let a
            // destination with more members than stored entries keep its own attributes past the
            // end.
            int len1 = data.multiData.length;
            int len2 = data.multiData[0].multiData[0].multiData.length;
            int k = 0;
            for (int i = 0; i < len1; i++) {
                MultiDimData group = data.multiData[i].multiData[0];

                for (int j = 0; j < len2; j++) {
                    MultiDimData sub = group.multiData[j];
                    if (k < dataColor.length) {
                        sub.setColor(dataColor[k]);
                    }
                    if (k < dataShape.length) {
                        sub.setShape(dataShape[k]);
                        sub.setSize(dataSize[k]);
                        sub.setLineThickness(lineThickness[k]);
                    }
                    k++;
                }
            }
        }
        // One value for each series
        else {
            int len = data.multiData.length;
            // The bound is the smallest of the series count, shape length and size length;
            // thickness falls back to entry 0 when its array is shorter.
            for (int i = 0; i < Math.min(Math.min(len, dataShape.length), dataSize.length); i++) {
                data.multiData[i].setShape(dataShape[i]);
                data.multiData[i].setSize(dataSize[i]);
                if (i >= lineThickness.length) {
                    data.multiData[i].setLineThickness(lineThickness[0]);
                }
                else {
                    data.multiData[i].setLineThickness(lineThickness[i]);
                }
            }
            if (slice != null)
                for (int i = 0; i < Math.min(len, slice.length); i++) {
                    // Slices apply only from a circular source to a circular destination; with one
                    // data dimension the flag goes to each series' plot data, otherwise to every
                    // child of the series.
                    if (Chart.isCircularChart(chartType) && Chart.isCircularChart(destType) && slice.length > i) {
                        if (data.chart.dataDim == 1) {
                            data.multiData[i].plotData.bSlice = slice[i];
                        }
                        else {
                            for (int l = 0; l < data.multiData[i].multiData.length; l++)
                                data.multiData[i].multiData[l].plotData.bSlice = slice[i];
                        }
                    }
                }
            // With a pie others limit the last color is kept for the others sector: with 5 colors
            // and 5 series, series 0 to 3 get colors 0 to 3 and the last series gets color 4; with
            // 6 series, series 4 and 5 keep their own colors.
            int pieLen = dataColor.length;
            if (Chart.isCircularChart(chartType) && data.chart.pieOthersLimit > 0)
                pieLen = pieLen -1;
            for (int i = 0; i < Math.min(len, pieLen); i++) {
                data.multiData[i].setColor(dataColor[i]);
            }
            if (Chart.isCircularChart(chartType) && data.chart.pieOthersLimit > 0 && data.multiData.length == dataColor.length) {
                data.multiData[data.multiData.length - 1].setColor(dataColor[dataColor.length - 1]);
            }
            // Per-column colors are then written to grandchildren in the constructor's k = i * len
            // + j order, skipping null colors and stopping at the end of dataColor.
            if (uniqueColorForCol && data.multiData[0].multiData != null) {
        		int len2 = data.multiData[0].multiData.length;
        		int k = 0;
        		for (int i = 0; i < len2; i++) {
        			for (int j = 0; j < len; j++) {
        				if (k >= dataColor.length)
        					break;
                                    if (dataColor[k] != null )
                                        data.multiData[j].multiData[i].setColor(dataColor[k]);
                                    k++;
        			}
        		}
            }
        }
    }

    private void copy(MultiDimData d) {
        // Not a pie target, so syncColor runs afterwards.
        copy(d, false);
    }

    private void copy(MultiDimData d, boolean isPieChart) {
        // Entry i goes to child i of d separately for each array, so a child beyond an array's
        // length keeps that attribute.
        for (int i = 0; i < d.multiData.length; i++) {
            if (i < dataColor.length) {
                d.multiData[i].setColor(dataColor[i]);
            }
            if (i < dataShape.length) {
                d.multiData[i].setShape(dataShape[i]);
            }
            if (i < dataSize.length) {
                d.multiData[i].setSize(dataSize[i]);
            }
            if (i < lineThickness.length) {
                d.multiData[i].setLineThickness(lineThickness[i]);
            }
        }
        // The chart's syncColor runs after the attributes are set, except when isPieChart is true.
        if (!isPieChart)
            d.chart.syncColor();
    }

    public void save(DataOutput out) throws IOException {

        // Writes the newest layout read by the DataInput constructor at version 393 or later with
        // readPattern true: root color and pattern ID, root shape, size and thickness, entry count
        // and slice flag, then for each entry its color, pattern ID, shape, size, thickness, name
        // and optional slice.
        IOUtil.writeColor(out, rootPointColor);
        if(rootPointColor instanceof QbPattern) {
            int patternID = ((QbPattern)rootPointColor).getPatternTypeID();
            out.writeInt(patternID);
        }
        else {
            out.writeInt(0);
        }
        out.writeInt(rootPointShape);
        out.writeInt(rootPointSize);
        out.writeInt(rootLineThickness);
        // The entry count is dataColor's length, so every other array, name included, must be
        // non-null and at least that long.
        out.writeInt(dataColor.length);
        out.writeBoolean(slice != null);
        for (int i = 0; i < dataColor.length; i++) {
            IOUtil.writeColor(out, dataColor[i]);
            if(dataColor[i] instanceof QbPattern) {
                int patternID = ((QbPattern)dataColor[i]).getPatternTypeID();
                out.writeInt(patternID);
            }
            else {
                out.writeInt(0);
            }
            out.writeInt(dataShape[i]);
            out.writeInt(dataSize[i]);
            out.writeInt(lineThickness[i]);
            out.writeUTF(name[i]);
            if (slice != null) out.writeBoolean(slice[i]);
        }
    }

    /**
     * Creates a new DataAttribute object that is a "join" of this DataAttribute
     * objct and some other DataAttribute object.
     *
     *@param  other
     *@return       DataAttribute
     */
    public DataAttribute join(DataAttribute other) {
        // The other object's entries come first, followed by this object's; other colors [a, b]
        // and this object's [c] give [a, b, c].
        DataAttribute joined = null;
        try {
            if (other == null) {
                return (DataAttribute) this.clone();
            }

            joined = (DataAttribute) this.clone();
        }
        catch (CloneNotSupportedException e) {
        	 LOGGER.log(Level.WARNING, "Can't join DataAttributes - CloneNotSupported", e);
            // On clone failure this object itself is returned, not a copy.
            return this;
        }
        // Each array is joined only when other has it, and this object's matching array is then
        // read for its length, so it must exist too.
        if (other.dataColor != null) {
            Color[] otherColors = other.dataColor.clone();
            Color[] joinedColors = new Color[otherColors.length + joined.dataColor.length];

            System.arraycopy(otherColors, 0, joinedColors, 0, otherColors.length);
            System.arraycopy(joined.dataColor, 0, joinedColors, otherColors.length, joined.dataColor.length );

            joined.dataColor = joinedColors;
        }
        if (other.name != null) {
            String[] otherNames = other.name.clone();
            String[] joinedNames = new String[otherNames.length + joined.name.length];

            System.arraycopy(otherNames, 0, joinedNames, 0, otherNames.length);
            System.arraycopy(joined.name, 0, joinedNames, otherNames.length, joined.name.length );

            joined.name = joinedNames;
        }
        if (other.dataShape != null) {
            int[] joinedShapes = new int[joined.dataShape.length + other.dataShape.length];

            System.arraycopy(other.dataShape, 0, joinedShapes, 0, other.dataShape.length);
            System.arraycopy(joined.dataShape, 0, joinedShapes, other.dataShape.length, joined.dataShape.length);

            joined.dataShape = joinedShapes;
        }
        if (other.dataSize != null) {
            int[] joinedSizes = new int[joined.dataSize.length + other.dataSize.length];

            System.arraycopy(other.dataSize, 0, joinedSizes, 0, other.dataSize.length);
            System.arraycopy(joined.dataSize, 0, joinedSizes, other.dataSize.length, joined.dataSize.length);

            joined.dataSize = joinedSizes;
        }
        if (other.lineThickness != null) {
            int[] joinedLineThicknesses = new int[joined.lineThickness.length +
                other.lineThickness.length];

            System.arraycopy(other.lineThickness, 0, joinedLineThicknesses, 0,
                other.lineThickness.length);
            System.arraycopy(joined.lineThickness, 0, joinedLineThicknesses,
                other.lineThickness.length, joined.lineThickness.length);

            joined.lineThickness = joinedLineThicknesses;
        }
        // Slices are joined only when both sides have them; otherwise the joined object keeps this
        // object's slices, which can then be shorter than the joined colors.
        if (joined.slice != null && other.slice != null) {
            boolean[] joinedSlices = new boolean[joined.slice.length + other.slice.length];

            System.arraycopy(other.slice, 0, joinedSlices, 0, other.slice.length);
            System.arraycopy(joined.slice, 0, joinedSlices, other.slice.length, joined.slice.length);
            joined.slice = joinedSlices;

        }
        return joined;
    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies field by field through the no-arg constructor: arrays are copied one level deep,
        // so Color and String elements are shared, while unusedDataAttribute is cloned
        // recursively.
        DataAttribute clonedDA = new DataAttribute();
        clonedDA.dim = dim;
        if (dataColor != null)
            clonedDA.dataColor = dataColor.clone();
        if (dataShape != null)
            clonedDA.dataShape = dataShape.clone();
        if (dataSize != null)
            clonedDA.dataSize = dataSize.clone();
        if (lineThickness != null)
            clonedDA.lineThickness = lineThickness.clone();
        if (slice != null)
            clonedDA.slice = slice.clone();

        clonedDA.chartType = chartType;
        clonedDA.is2DChart = is2DChart;

        Color rpc = rootPointColor;
        if (rpc != null) {
        	// The root color is rebuilt from its red, green and blue components alone, giving a
        	// new fully opaque Color of the base type.
        	clonedDA.rootPointColor = new Color(rpc.getRed(), rpc.getGreen(), rpc.getBlue());
        }
        clonedDA.rootPointShape = rootPointShape;
        clonedDA.rootPointSize = rootPointSize;
        clonedDA.rootLineThickness = rootLineThickness;

        if (name != null) {
    		clonedDA.name = name.clone();
        }

        if (unusedDataAttribute != null) {
            clonedDA.unusedDataAttribute = (DataAttribute) unusedDataAttribute.clone();
        }

        return clonedDA;
    }
}
