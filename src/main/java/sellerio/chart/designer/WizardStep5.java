/*
 * Holds the chart options editor for a newly created chart. The constructor creates a chart of the
 * chosen type from the wizard's column data and carries over the transpose settings. When an
 * existing chart is passed in, it copies that chart's settings by exporting a template and loading
 * it. A gauge template, if given, is applied, and its dial background and foreground images are
 * resolved to absolute URLs. The constructor then records where the data came from, and the
 * buttons go back to type selection, cancel, or finish the wizard, which may offer aggregation for
 * long date or time series.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;

import sellerio.chart.Chart;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.swing.PanelAction;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * The 5th step for the designer wizard
 */
public class WizardStep5 extends PanelAction {

	private static final Logger LOGGER = Logger.getLogger(WizardStep5.class.getName());
	ChartWizard wizard;
	static final int width = 950;
	static final int height = 600;
	ChartOption choption; // chart options panel

	public WizardStep5( ChartWizard wizard, int ctype, boolean is2D,
			String gaugeTemplate ) throws Exception {

		// There is no previous chart to copy settings from.
		this( wizard, ctype, is2D, null, gaugeTemplate );
	}

	public WizardStep5( ChartWizard wizard, int ctype, boolean is2D,
			Chart oldChart ) throws Exception {

		// An empty gauge template means none is applied, because the length check below skips it.
		this( wizard, ctype, is2D, oldChart, "" );
	}

	public WizardStep5( ChartWizard wizard, int ctype, boolean is2D,
			Chart oldChart, String gaugeTemplate )
			throws Exception {
		this.wizard = wizard;
		setBackground( Color.lightGray );
		setLayout( new BorderLayout() );
		choption = new ChartOption( null, true );

		choption.addActionListener( this );
		// The chart is created from wizard.colData, which WizardStep41 leaves set to either the
		// original or the transposed data.
		wizard.chart = Chart.createChart( wizard.chartmain.chartPanel, ctype, is2D, null
				, wizard.colData, null );

		wizard.chart.setTransposed( wizard.isTransposed, wizard.transposeCol );
		choption.originalData = wizard.originalData;

		if ( oldChart != null ) {
			// The old chart is exported under the name temp, and temp.tpl is loaded into the new
			// chart, so this relies on the export writing that file.
			oldChart.get_directExport( "temp", null, 5, oldChart.winWidth, oldChart.winHeight, this,
					false, 99 );
			wizard.chart = wizard.chart.loadTemplate( "temp.tpl" );
		}
		choption.chart = wizard.chart;
		if ( gaugeTemplate != null && gaugeTemplate.length() > 0 ) {
			// applyTemplate only logs failures, so a bad template leaves the chart as created and
			// the image handling below still runs.
			applyTemplate( choption.chart, gaugeTemplate );

			// Images are resolved through the host's getURL when it has a lib URL, or else through
			// the applet's code base when an applet is registered. With neither, the images are
			// left as they are.
			if ( wizard.chartmain != null && wizard.chartmain.getURL( "lib" ) != null ) {
				// Each image is replaced only if it has a relative URL that the host can resolve.
				// The relative URL and the option are kept next to the new absolute URL.
				if ( choption.chart.getDialPlotBGImage() != null &&
                    choption.chart.getDialPlotBGImage().getRelativeUrl() != null &&
                    wizard.chartmain.getURL( choption.chart.getDialPlotBGImage().getRelativeUrl() ) !=
					null ) {

					choption.chart.getDialPlotBGImage().setAppletDesigner( true );

					choption.chart.setDialPlotBGImage( new URL(
							wizard.chartmain.getURL( choption.chart.getDialPlotBGImage().getRelativeUrl() )
							),
							choption.chart.getDialPlotBGImage().getRelativeUrl(),
							choption.chart.getDialPlotBGImage().getOption() );
				}

				if ( choption.chart.getDialPlotFGImage() != null &&
                    choption.chart.getDialPlotFGImage().getRelativeUrl() != null &&
                    wizard.chartmain.getURL( choption.chart.getDialPlotFGImage().getRelativeUrl() ) !=
					null ) {

					choption.chart.getDialPlotFGImage().setAppletDesigner( true );

					choption.chart.setDialPlotFGImage( new URL(
							wizard.chartmain.getURL(
							choption.chart.getDialPlotFGImage().getRelativeUrl()
							) ),
							choption.chart.getDialPlotFGImage().getRelativeUrl(),
							choption.chart.getDialPlotFGImage().getOption() );
				}
			}
			else if ( sellerio.common.client.ServerMessage.getApplet() != null ) {
				if ( choption.chart.getDialPlotBGImage() != null &&
                    choption.chart.getDialPlotBGImage().getRelativeUrl() != null ) {

					choption.chart.getDialPlotBGImage().setAppletDesigner( true );

					// The absolute URL is the code base string with the relative path appended by
					// plain concatenation, and no separator is added.
					choption.chart.setDialPlotBGImage( new URL(
							sellerio.common.util.internal.IOUtil.getCodeBase
							( sellerio.common.client.ServerMessage.getApplet() ) +
							choption.chart.getDialPlotBGImage().getRelativeUrl()
							),
							choption.chart.getDialPlotBGImage().getRelativeUrl(),
							choption.chart.getDialPlotBGImage().getOption() );
				}

				if ( choption.chart.getDialPlotFGImage() != null &&
                    choption.chart.getDialPlotFGImage().getRelativeUrl() != null ) {

					choption.chart.getDialPlotFGImage().setAppletDesigner( true );

					choption.chart.setDialPlotFGImage( new URL(
							sellerio.common.util.internal.IOUtil.getCodeBase
							( sellerio.common.client.ServerMessage.getApplet() ) +
							choption.chart.getDialPlotFGImage().getRelativeUrl()
							),
							choption.chart.getDialPlotFGImage().getRelativeUrl(),
							choption.chart.getDialPlotFGImage().getOption() );
				}
			}
		}
		choption.initialize( ctype, is2D, wizard.colData ); // init chart options
		choption.chartPanel.progressiveDraw = true;
		choption.chartPanel.setDialog( wizard );

		// sourceData 1 means query data (set by WizardStep33), 3 means multiple sources, and any
		// other value uses a source file.
		choption.chart.sourceData = wizard.sourceData;
		if ( choption.chart.sourceData == 1 ) {
			choption.chart.queryFilename = wizard.queryFilename;
			// The query file info is attached only when the query has parameters and dbInfo
			// actually is a QueryFileInfo.
			if ( QueryParser.hasParameters( wizard.dbInfo.getQuery() ) && wizard.dbInfo instanceof QueryFileInfo ) {
				choption.chart.setQueryFileInfo( ( QueryFileInfo ) wizard.dbInfo );
			}
		}
		else if ( choption.chart.sourceData == 3 ) {
			// Four parallel arrays are sized from sourceInfo and filled index by index from the
			// matching wizard vectors, so those vectors must be at least as long as sourceInfo.
			choption.chart.sourceList = new Object[wizard.sourceInfo.size()];
			choption.chart.sourceType = new int[wizard.sourceInfo.size()];
			choption.chart.doTranspose = new boolean[wizard.sourceInfo.size()];
			choption.chart.transposeColList = new Object[wizard.sourceInfo.size()];
			for ( int i = 0; i < wizard.sourceInfo.size(); i++ ) {
				choption.chart.sourceList[i] = wizard.sourceInfo.elementAt( i );
				choption.chart.sourceType[i] = wizard.sourceType.elementAt( i ).intValue();
				choption.chart.doTranspose[i] = wizard.doTranspose.elementAt( i ).booleanValue();
				choption.chart.transposeColList[i] = wizard.transposeColList.elementAt( i );
			}
		}
		else {
			choption.chart.sourceFile = wizard.sourceFile;
		}

		add( "Center", choption );

		wizard.chart = choption.chart;
		wizard.chart.setTransposed( choption.chart.isTransposed,
				choption.chart.transposeCol );
	}

	public java.awt.Dimension getPreferredSize() {
		return new Dimension( width, height );
	}

	private void applyTemplate( Chart chart, String template ) {

		try {
			chart.loadTemplate( template );
		}
		catch( Exception e ) {
			LOGGER.log(Level.WARNING, "Failed to apply template", e);
		}
	}

	public void actionPerformed( java.awt.event.ActionEvent e ) {
		Object target = e.getSource();

		int categoryType;
		int subValueMap = -1;
		boolean secondaryAxis = false;
		if ( target instanceof JButton ) {
			// Buttons are told apart by translated label text, so each comparison depends on the
			// label matching the LanguageEncoder translation.
			if ( ( ( JButton ) target ).getText().equals( LanguageEncoder.getText("<< Back")) ) {
				// reset chart object
				wizard.chart = choption.chart;
				wizard.colData = choption.chart.colData;
				wizard.getStep4();
			}
			else if ( ( ( JButton ) target ).getText().equals( LanguageEncoder.getText("Cancel")) ) {
				wizard.cancel();
			}
			else {

				// test category type
				categoryType = choption.chart.getCategoryType();
				// A negative sub value map means there is no secondary axis.
				subValueMap = choption.chart.getSubValueMap();
				if ( subValueMap < 0 ) {
					secondaryAxis = false;
				}
				else {
					secondaryAxis = true;
				}

				// This switch only logs the category type; the aggregation test after doneWizard
				// uses the type again.
				switch ( categoryType ) {
					case Types.DATE:
						LOGGER.finest( "Category type is: Types.DATE" );
						break;
					case Types.TIME:
						LOGGER.finest( "Category type is: Types.TIME" );
						break;
					case Types.TIMESTAMP:
						LOGGER.finest( "Category type is: Types.TIMESTAMP" );
						break;
					default:
						LOGGER.finest( "Unknown category type" );
				}

				// done
				wizard.doneWizard( choption.chart );

				// offer aggregation for large date/time series
				if ( choption.chart.colData[choption.chart.valueCol].dataType != 0 &&
                    ( choption.chart.subvalueCol < 0 ||
									choption.chart.colData[choption.chart.subvalueCol].dataType != 0 ) &&
                    !wizard.chartmain.isReportVersion() &&
                    choption.chart.colData[choption.chart.valueCol].getSize() >= 250 &&
                    ( categoryType == Types.TIME || categoryType == Types.DATE || categoryType ==
					Types.TIMESTAMP ) ) {

					// Aggregation is offered after finishing only when all of these hold: the
					// value column has a nonzero data type, and so does the sub value column if
					// there is one; this is not the report version; there are at least 250 values;
					// and the category is a date, time or timestamp. For example, 300 dated values
					// qualify, while 249 do not.
					wizard.launchAggregateDialog( secondaryAxis, categoryType );
				}
			}
		}
	}
}
