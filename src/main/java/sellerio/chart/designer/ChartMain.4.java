package sellerio.chart.designer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeListener;
import sellerio.chart.CAnnotation;
import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.chart.DeleteFile;
import sellerio.chart.FaceData;
import sellerio.chart.GraphicsTable;
import sellerio.chart.IPieChart;
import sellerio.chart.Legend;
import sellerio.chart.MultiDimData;
import sellerio.chart.OffsetCString;
import sellerio.chart.QbPattern;
import sellerio.chart.SaveChart;
import sellerio.chart.Ticker;
import sellerio.common.client.ServerMessage;
import sellerio.common.swing.AboutDialog;
import sellerio.common.swing.ArrowSlideBar;
import sellerio.common.swing.FontPanel;
import sellerio.common.swing.ImageCanvas;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.NavigatePanel;
import sellerio.common.swing.ToggleButton;
import sellerio.common.swing.YASpeedMeter;
import sellerio.common.swing.ZoomMeter;
import sellerio.common.swing.color.ColorPanel;
import sellerio.common.swing.color.ColorSetPanel;
import sellerio.common.swing.color.PatternPanel;
import sellerio.common.util.internal.CustomizeElement;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.HyperLink;

public class ChartMain extends JFrame
    implements ActionListener, ItemListener, WindowListener, ComponentListener
      , ChangeListener
{
	private static final Logger LOGGER = Logger.getLogger(ChartMain.class.getName());

	public ChartPanel chartPanel;
	public PatternPanel patternPanel;
	protected boolean modified;
	protected boolean isForBean = false;

	ToggleButton animateButton;
	ToggleButton frameButton;
	ToggleButton frameBorderButton;
	ToggleButton inLineSeriesButton;
	ToggleButton gouraudButton;

	NavigatePanel navigatePanel;
	ZoomMeter zoomMeter;
	YASpeedMeter speedMeter;

	Chart chart;
	boolean rotateMode = true;

	ArrowSlideBar slideBar;

	/**
	 * The rotation step is pi/30 radians, which is 6 degrees.
	 */
	double increment = 0.10471975511965977;
	/**
	 * This is the move step used when the panel is in move mode, from 5 to 1000.
	 */
	int movement = 33;
	ColorPanel colorpanel;
	FontPanel fontpanel;
	ColorSetPanel csPanel;

	ChartDesignManager manager = null;

	String filename;
	boolean loading = false;

	ChartToolbar toolbar;

	boolean isOpen;

	MessageDialog checksaveDialog;
	MessageDialog exitdialog;

	boolean actionCallback = false;

	boolean isClose = false;

	boolean firstErrorEncounter = true;
	boolean bgoback = false;
	boolean bgoback2 = false;

	boolean doClose = false;

	Chart parentChart = null;
	MessageDialog drillsaveDialog;
	MessageDialog checkRemoveDialog = null;
	boolean ignoreSave = false;

	boolean nextDrill = false;
	boolean previousDrill = false;

	private MessageDialog closedialog;

	private boolean initializing = false;
	private DrillDownNavigationFrame drillDownNavigationFrame;
	private boolean showReportDataHasChangedDialog = false;

	// Routes action events from dialogs, toolbar buttons, panels and menu items to their handlers.
	public void actionPerformed(ActionEvent e){
		// The hex-field flag is read and then cleared before any early return, so each event uses
		// it up. The colour-panel branch applies a colour only when the event arrived with the
		// flag still set.
		boolean isHexField = colorpanel.hexPanel.isHexField();
		colorpanel.hexPanel.setIsHexField(false);
		// Events that fire while the frame is initializing are dropped, so building the panels
		// cannot mark the chart modified or push undo entries.
		if(initializing)
			return;
		// While the chart panel is in line mode, every action is ignored, including dialog replies
		// and menu items.
		if(chartPanel.isLineMode())
			return;
		try{
			String cmd = e.getActionCommand();
			Object target = e.getSource();
			String tplName = null;
			if(target instanceof ImageDialog){
				ImageDialog imageDialog = (ImageDialog)target;
				if(imageDialog.getTitle().equalsIgnoreCase(LanguageEncoder.getText("Choose A Background Image"))){
					// The background image accepts a null URL only with display option 3. Any
					// other option without an image leaves the chart unchanged.
					if(imageDialog.getImageURL()==null &&imageDialog.getDisplayOption()!=3 )
						return;
					chart.setBackgroundImage(imageDialog.getImageURL(),imageDialog.getRelativeURL(),imageDialog.getDisplayOption());
					setURLForRelativeBGImagePath();
					// Repaint first, then flag the document modified, so the close and save
					// prompts see the change.
					qbpaint();
					setModified();
					return;
				}else if(imageDialog.getTitle().equalsIgnoreCase(LanguageEncoder.getText("Choose A Dial Foreground Image"))){
					if(imageDialog.getImageURL()==null)
						return;
					chart.setDialPlotFGImage(imageDialog.getImageURL(),imageDialog.getRelativeURL(),imageDialog.getDisplayOption());
					chart.setDialPlotFGRatio(imageDialog.getRatio());
					setURLForRelativeFGDialImagePath();
					qbpaint();
					setModified();
					return;
				}else{
					if(imageDialog.getImageURL()==null)
						return;
					chart.setDialPlotBGImage(imageDialog.getImageURL(),imageDialog.getRelativeURL(),imageDialog.getDisplayOption());
					chart.setDialPlotBGRatio(imageDialog.getRatio());
					setURLForRelativeBGDialImagePath();
					qbpaint();
					setModified();
					return;
				}
			}else if(target==drillsaveDialog){
				// The template name is computed before the reply is examined, so a Yes reply saves
				// to the current drill level's name.
				tplName = createDrillTemplateName();
                if(cmd.equals(LanguageEncoder.getText("Cancel"))){
                    ignoreSave = false;
                    nextDrill = false;
                    previousDrill = false;
                    return;

                }else if(cmd.equals(LanguageEncoder.getText("No"))){
                    // With ignoreSave set and the modified flag cleared, the drill navigation
                    // below moves on without asking to save again.
                    ignoreSave = true;
                    setUnModified();
                    if(nextDrill)
                    	nextDrillDown();
                    if(previousDrill)
                    	previousDrillDown();
                    return;

                }else if(cmd.equals(LanguageEncoder.getText("Yes"))){
                    // After a Yes reply the template is saved, and then the pending next or
                    // previous drill step runs, as with a No reply.
                    doSaveDrillTemplate(chart, tplName);
                	if(nextDrill)
                		nextDrillDown();
                	if(previousDrill)
                		previousDrillDown();
                    return;
                }
			}else if(target == checkRemoveDialog){
				// Both No and Cancel leave the drill-down level in place.
				if(cmd.equals(LanguageEncoder.getText("No")) ||cmd.equals(LanguageEncoder.getText("Cancel")))
					return;
				if(parentChart != null){
					// The save prompt is suppressed before stepping back to the parent level;
					// otherwise the step back would ask to save the level that is being removed.
					ignoreSave = true;
					setUnModified();
					do_drillPrevious();
					parentChart.removeDrillDown(parentChart.drillNumber);
					// The name is taken after the level is removed from the parent. A failed
					// delete is only logged, so the removal still stands.
					String tplName2 = createDrillTemplateName();
					if(tplName2 !=null){
						try{
							new DeleteFile(tplName2, parentChart.getDrillNumber()).delete();
						}catch(Exception ex)	{
							LOGGER.log(Level.FINEST, "Failed to delete drilldown template", ex);
						}
					}
					// Once no drill-down levels remain, the chart is reset. At level 0 or below
					// the non-drill menus are enabled, and at any deeper level they are disabled.
					if(parentChart.drillDownVector.size() <= 0)	{
						resetDrillDownChart();
					}else if(parentChart.getDrillNumber() <= 0){
						enableNonDrillDownMenu(true);
					}else {
						enableNonDrillDownMenu(false);
					}
					return;
				}
			}else if(target==checksaveDialog){
				if(cmd.equals(LanguageEncoder.getText("Cancel"))){
					doClose = false;
					isClose = false;
					return;
				}else if(cmd.equals(LanguageEncoder.getText("Yes"))){
					// An unnamed document goes through Save As and returns here. The pending
					// new-document and open callbacks below are then skipped.
					if(filename==null){
						do_SaveAs();
						return;
					}else{
						do_Save();
						modified=false;
					}
				}

				// A No reply discards the changes. The close that was waiting on this prompt runs
				// only when doClose was set.
				if(cmd.equals(LanguageEncoder.getText("No"))){
					modified = false;
					if(doClose){
						doClose = false;
						do_Close();
					}
				}

				// The new-document and open requests that triggered the prompt are resumed here,
				// and their flags are cleared so they run once.
				if(actionCallback){
					startNew();
					actionCallback = false;
				}

				if(isOpen){
					do_Open();
					isOpen = false;
				}
				return;
			}else if(target==exitdialog){
				if(cmd.equals(LanguageEncoder.getText("Cancel"))){
					bgoback2 = false;
					bgoback = false;
					setVisible(true);
					return;
				}
				if(cmd.equals(LanguageEncoder.getText("No"))){

					// With neither go-back flag set, No means exit without saving: resources are
					// cleaned up and the navigation frame is hidden.
					if(!bgoback && !bgoback2){
						cleanup();
						if(drillDownNavigationFrame != null){
							try{
							drillDownNavigationFrame.setVisible(false);
							drillDownNavigationFrame = null;
							}catch(Exception ex){
								LOGGER.log(Level.FINEST, "Failed to close drilldown navigation frame", ex);
							}
						}
						// In bean mode the frame is only hidden so the host can reuse it, whereas
						// standalone it is disposed.
						if(isForBean){
							setVisible(false);
						}else{
							dispose();
						}

					}else{
						// The modified flag is cleared so the pending jump or go-back does not
						// raise the exit prompt a second time.
						modified = false;
						if(bgoback){
							bgoback = false;
							do_JumpLink();
							return;
						}else{
							bgoback2 = false;
							do_goback();
							return;
						}

					}
					return;
				}
				// A Yes reply saves before exiting. isClose is set only for a real exit, not for a
				// go-back that was waiting on the save.
				if(!bgoback && !bgoback2)
					isClose = true;
				if(isForBean){
					do_UpdateBean();
					setVisible(false);
				}else{
					onDocSave();
				}
				// If the title is still the default designer title, no document is loaded, so the
				// frame stays visible and the close is cancelled.
				if(getTitle().equals(CustomizeElement.getCustomData("[ERES Organizer][Text][Chart Designer Title]",LanguageEncoder.getText("Chart Designer"))) ){
					setVisible(true);
					isClose = false;
				}
				return;
			}else if(target==gouraudButton){
				// Draw types: 0 with the frame button selected, 4 with gouraud and border, 3 with
				// gouraud only, 2 with border only, and 1 with neither. All three buttons must
				// keep this table consistent.
				createBackupChart();
				if(gouraudButton.isSelected()){
					if(frameBorderButton.isSelected())
						chart.set3DDrawType(4);
					else
						chart.set3DDrawType(3);
				}else{
					if(frameBorderButton.isSelected())
						chart.set3DDrawType(2);
					else
						chart.set3DDrawType(1);
				}
				setDrawMode();
				// The backup taken above becomes the undo entry only after the draw type and draw
				// mode have been applied.
				saveBackupChartToUndoList();
				enableUndoRedoButtons();
				setModified();
				qbpaint();
				return;
			}else if(target==frameBorderButton){
				createBackupChart();
				chart.setDataBorder(frameBorderButton.isSelected());
				if(!frameBorderButton.isSelected()){
					if(gouraudButton.isSelected())
						chart.set3DDrawType(3);
					else
						chart.set3DDrawType(1);
				}else{
					if(gouraudButton.isSelected())
						chart.set3DDrawType(4);
					else
						chart.set3DDrawType(2);
				}
				setDrawMode();
				saveBackupChartToUndoList();
				enableUndoRedoButtons();
				setModified();
				qbpaint();
				return;
			}else if(target==inLineSeriesButton){
				createBackupChart();
				boolean state = inLineSeriesButton.isSelected();
				chart.setDrawSeriesOnCategoryAxis(state);
				setModified();
				chart.doNewSurface();
				chartPanel.repaint();
				return;
			}else if(target==frameButton){
				createBackupChart();
				if(frameButton.isSelected()){
					chart.set3DDrawType(0);
				}else{
					if(frameBorderButton.isSelected()){
						if (gouraudButton.isSelected())
							chart.set3DDrawType(4);
						else
							chart.set3DDrawType(2);
					}else{
						if (gouraudButton.isSelected())
							chart.set3DDrawType(3);
						else
							chart.set3DDrawType(1);
					}
				}
				setDrawMode();
				setModified();
				saveBackupChartToUndoList();
				enableUndoRedoButtons();
				// Chart type 12 is redrawn with qbrepaint; every other type uses qbpaint.
				if (chart.chartType == 12)
					qbrepaint();
				else
					qbpaint();
				return;
			}else if(target==animateButton){
				// While animating, hidden attributes are saved, and navigation, toolbar and menus
				// are disabled. Stopping restores them in the reverse order and repaints straight
				// away.
				if(animateButton.isSelected()){
					saveHideAttribute();
					chartPanel.animation = true;
					chartPanel.stop();
					chartPanel.start();
					disableNavControl();
					toolbar.setAllEnabledWithSave(false);
					setMenuBarEnabled(false);
				}else{
					chartPanel.animation = false;
					chartPanel.stop();
					restoreAttribute();
					chartPanel.paint(chartPanel.getGraphics());
					enableNavControl();
					toolbar.setAllEnabledWithSave(true);
					setMenuBarEnabled(true);
				}
			}if(target == navigatePanel){
				createBackupChart();
				int argument =  e.getID();

				// Navigate panel IDs 0 to 3 are move or rotate steps and mark the chart modified.
				// ID 4 switches to move mode and ID 9 to rotate mode; each loads the slider with
				// its own setting.
				if(argument == 0 || argument == 1 || argument == 2 || argument == 3) {
					setModified();
					navigate(argument);
				}else if(argument == 4){
					rotateMode = false;
					// Movement from 5 to 1000 maps onto a 0 to 1000 slider. The default 33 gives
					// (1000*28)/995 = 28 in integer division.
					slideBar.setDValue((1000*(movement-5))/995);
				}else if(argument == 9){
					// Increment from 0.002 to pi/10 maps onto 0 to 1000. The default pi/30 gives
					// 1000*0.10272/0.31216, about 329.
					slideBar.setDValue((1000*(increment-0.002))/0.3121592653589793);
					rotateMode = true;
				}
			}else if(target == zoomMeter){
				createBackupChart();
				setModified();
				if(zoomMeter != null)
					zooming(zoomMeter.getValue());
			}else if(target == speedMeter){
				setModified();
				if(chart != null && speedMeter != null)
					chart.setAnimateSpeed(speedMeter.getValue());
			}else if(target == colorpanel){
				if(chart == null)
					return;
                // A colour-panel event changes the selected object only when it came from the hex
                // field.
                if(!isHexField)
					return;
				setObjectColor(colorpanel.getColor());
				qbrepaint();
			}else if(target == patternPanel){
				if(chart == null)
					return;
				// Data series take the full pattern; every other object takes only the plain
				// colour.
				if (chartPanel.selectobj instanceof MultiDimData )
					setObjectColor(patternPanel.getPattern());
				else
					setObjectColor(colorpanel.getColor());
				qbrepaint();
			}else if(target == csPanel){
				if(chart == null)
					return;
				createBackupChart();
				setModified();

				// Value axis 0 is the primary axis; any other value selects the second value axis
				// colour set.
				if(csPanel.getSelectedValueAxis() == 0)
					chart.setColorSetForValueAxis(csPanel.getSelectedValueColorSet(),true);
				else
					chart.setColorSetForSecondValueAxis(csPanel.getSelectedSecondValueColorSet(),true);

				// The selected series keeps its pattern type but is given the new colour from the
				// set. The panel is then synced to that pattern.
				if(chartPanel.selectobj instanceof MultiDimData){
					int patternID = patternPanel.getPattern().getPatternTypeID();
					QbPattern pattern = new QbPattern(chart.getDataColor((MultiDimData)chartPanel.selectobj),patternID );
					chart.setDataColor((MultiDimData)chartPanel.selectobj, pattern);
					colorpanel.setColor(pattern, true);
				}

				// Both legends are invalidated so that they pick up the new colours on the next
				// repaint.
				chart.legend.invalidate();
				chart.legend2.invalidate();

				qbrepaint();
			}else if(target == fontpanel){
				if(chart == null)
					return;
				if(chartPanel.selectobj != null){
					createBackupChart();
					if(chartPanel.selectobj instanceof GraphicsTable){
						setModified();
						GraphicsTable tmpgt = (GraphicsTable)chartPanel.selectobj;
						boolean isModifiedText = false;
						// In a graphics table, select 2 is header text and 3 is cell text; 0 and 1
						// are the header and cell backgrounds, which have no font.
						if(tmpgt.select == 2){
							isModifiedText = !tmpgt.headFont.equals(fontpanel.getNewFont());
						}else if(tmpgt.select == 3){
							isModifiedText = 	!tmpgt.cellFont.equals(fontpanel.getNewFont());
						}
						// The table is resized only when the font actually changed, so a repeated
						// identical font leaves the layout alone.
						if (isModifiedText) {
							if(tmpgt.select == 2){
								tmpgt.headFont = fontpanel.getNewFont();
							}else if(tmpgt.select == 3){
								tmpgt.cellFont = fontpanel.getNewFont();
							}
							tmpgt.resizeTableByFontSize();
						}
						chartPanel.paint();
					}else if(chartPanel.selectobj instanceof Ticker){
						setModified();
						((Ticker)chartPanel.selectobj).setFont(fontpanel.getNewFont(),fontpanel.getAngle(),false);
					}else if(chartPanel.selectobj instanceof CString){
						setModified();
						((CString)chartPanel.selectobj).setFont(fontpanel.getNewFont(),fontpanel.getAngle(),false);
					}else if(chartPanel.selectobj instanceof CString []){
						setModified();
						// The prefix of targetName decides which pie label group stores the font.
						// The cast assumes the chart is a pie chart.
						if(chartPanel.chart.targetName.startsWith("percentage")){
							((IPieChart)chartPanel.chart).getPieChart().piePercentFont = fontpanel.getNewFont();
							((IPieChart)chartPanel.chart).getPieChart().piePercentAngle = fontpanel.getAngle();
						}else if(chartPanel.chart.targetName.startsWith("name")){
							((IPieChart)chartPanel.chart).getPieChart().pieLabelFont = fontpanel.getNewFont();
							((IPieChart)chartPanel.chart).getPieChart().pieLabelAngle = fontpanel.getAngle();
						}else if(chartPanel.chart.targetName.startsWith("value")){
							((IPieChart)chartPanel.chart).getPieChart().pieValueFont = fontpanel.getNewFont();
							((IPieChart)chartPanel.chart).getPieChart().pieValueAngle = fontpanel.getAngle();
						}else if(chartPanel.chart.targetName.startsWith("category")){
							((IPieChart)chartPanel.chart).getPieChart().catLabelFont = fontpanel.getNewFont();
							((IPieChart)chartPanel.chart).getPieChart().catLabelAngle = fontpanel.getAngle();
						}
						CString.setStringsFont((CString[])chartPanel.selectobj, fontpanel.getNewFont(),fontpanel.getAngle(),false);
					}else if(chartPanel.selectobj instanceof CString[][]){
						setModified();
						if(chartPanel.chart.targetName.startsWith("percentage")){
							((IPieChart)chartPanel.chart).getPieChart().piePercentFont = fontpanel.getNewFont();
							((IPieChart)chartPanel.chart).getPieChart().piePercentAngle = fontpanel.getAngle();
						}else if(chartPanel.chart.targetName.startsWith("name")){
							((IPieChart)chartPanel.chart).getPieChart().pieLabelFont = fontpanel.getNewFont();
							((IPieChart)chartPanel.chart).getPieChart().pieLabelAngle = fontpanel.getAngle();
						}else if(chartPanel.chart.targetName.startsWith("value")){
							((IPieChart)chartPanel.chart).getPieChart().pieValueFont = fontpanel.getNewFont();
							((IPieChart)chartPanel.chart).getPieChart().pieValueAngle = fontpanel.getAngle();
						}else if(chartPanel.chart.targetName.startsWith("category")){
							((IPieChart)chartPanel.chart).getPieChart().catLabelFont = fontpanel.getNewFont();
							((IPieChart)chartPanel.chart).getPieChart().catLabelAngle = fontpanel.getAngle();
						}
						CString.setStringsFont((CString[][])chartPanel.selectobj, fontpanel.getNewFont(),fontpanel.getAngle(),false);
					}else if(chartPanel.selectobj instanceof Legend){
						setModified();
						((Legend)chartPanel.selectobj).setFont(fontpanel.getNewFont(),fontpanel.getAngle());
					}else if(chartPanel.selectobj instanceof CAnnotation){
						setModified();
						((CAnnotation)chartPanel.selectobj).setFont(fontpanel.getNewFont(),fontpanel.getAngle());
					}else if(chartPanel.selectobj == chart.topLabels){
						setModified();
						chart.setTopValueFont(fontpanel.getNewFont(),fontpanel.getAngle());
						// For chart types 4 and 5 drawn in 3D, the surface must be rebuilt so that
						// the top labels pick up the new font.
						if((chart.getChartType() == 4 ||chart.getChartType() == 5) && !chart.is2DimChart())
							chart.newSurface();
					}else if(chartPanel.selectobj == chart.topLabels2){
						setModified();
						chart.setTopValueFont2(fontpanel.getNewFont(),fontpanel.getAngle());
					}

					qbpaint();
				}
			}else if(target == chartPanel){
				showHint("");
				// A hyperlink or face shows its hint, or failing that its link. A blank result
				// shows no hint, and neither case changes the colour or font panels.
				if(chartPanel.getValue() instanceof HyperLink){
					String s = null;
					s = ((HyperLink)chartPanel.getValue()).hint;
					if(s == null || s.equals("")){
						s = ((HyperLink)chartPanel.getValue()).link;
					}
					if(s != null){
						s = s.trim();
						if(!s.equals(""))
							showHint(LanguageEncoder.getText("[HyperLink]")+s);
					}
					return;
				}else if(chartPanel.getValue() instanceof FaceData){
					String s = null;
					s = ((FaceData)chartPanel.getValue()).getHint();
					if(s == null || s.equals(""))
						s = ((FaceData)chartPanel.getValue()).getHyperLink();
					if(s == null)
						return;
					s = s.trim();
					if(!s.equals("")){
						showHint(LanguageEncoder.getText("[HyperLink]")+s);
					}
					return;
				}if(!(chartPanel.getValue() instanceof Color))
					return;
				fontpanel.setEnabled(false);
				if(chartPanel.chart.tableInPanel && chartPanel.selectobj instanceof GraphicsTable){
					GraphicsTable tmpgt = (GraphicsTable)chartPanel.selectobj;
					if(tmpgt.select == 2 ){
						showHint(LanguageEncoder.getText("table header text"));
						colorpanel.setColor(tmpgt.headTextColor, true);
						fontpanel.setFont(tmpgt.headFont,0);
					}else if(tmpgt.select == 3){
						showHint(LanguageEncoder.getText("table cell text"));
						colorpanel.setColor(tmpgt.cellTextColor, true);
						fontpanel.setFont(tmpgt.cellFont,0);
					}else if(tmpgt.select == 0){
						showHint(LanguageEncoder.getText("table header background"));
						colorpanel.setColor(tmpgt.headColor, true);
					}else if(tmpgt.select == 1){
						showHint(LanguageEncoder.getText("table cell background"));
						colorpanel.setColor(tmpgt.cellColor, true);
					}
					return;
				}
				showHint(LanguageEncoder.getText("Current selection :") + " " +chart.targetName);
				colorpanel.setColor((Color)chartPanel.getValue(), true);

				if(chartPanel.selectobj instanceof Ticker){
					CString str = ((Ticker)chartPanel.selectobj).getString();
					fontpanel.setFont(str.getFont(),str.getAngle());
				}else if(chartPanel.selectobj instanceof CString){
					CString str = (CString)(chartPanel.selectobj);
					fontpanel.setFont(str.getFont(),str.getAngle());
				}else if(chartPanel.selectobj instanceof CString []){
					CString [] str = (CString [])chartPanel.selectobj;
					// Arrays show the font of their first element. An empty array throws, and the
					// catch below reports it.
					fontpanel.setFont(str[0].getFont(),str[0].getAngle());
				}else if(chartPanel.selectobj instanceof OffsetCString [][]){
					OffsetCString []str = ((OffsetCString [][])chartPanel.selectobj)[0];
					fontpanel.setFont(str[0].getFont(),str[0].getAngle());
				}else if(chartPanel.selectobj instanceof Legend){
					fontpanel.setFont(((Legend)chartPanel.selectobj).getFont(),((Legend)chartPanel.selectobj).getAngle());
				}else if(chartPanel.selectobj instanceof CAnnotation){
					CAnnotation cAnno = (CAnnotation) chartPanel.selectobj;
					fontpanel.setFont(cAnno.getFont(),cAnno.getAngle());
				}else if(chartPanel.selectobj == chart.topLabels){
					fontpanel.setFont(
							((CString)chart.topLabels.elementAt(0)).getFont(),
							((CString)chart.topLabels.elementAt(0)).getAngle());
				}else if(chartPanel.selectobj == chart.topLabels2){
					fontpanel.setFont(
							((CString)chart.topLabels2.elementAt(0)).getFont(),
							((CString)chart.topLabels2.elementAt(0)).getAngle());
				}
			}else if(target instanceof JMenuItem){
				// Menu items are ignored while loading or animating. Otherwise a backup is taken
				// before any menu command runs.
				if(loading || chartPanel.animation)
					return;
				createBackupChart();
				String menustr = ((JMenuItem)target).getText();
				// In the evaluation version, Order shows the evaluation box instead.
				if(ServerMessage.isEvalVersion()){
					if(menustr.equals(LanguageEncoder.getText("Order..."))){
						showEvalBox();
						return;
					}
				}
				if(menustr.equals(LanguageEncoder.getText("Exit"))){
					do_exit();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Contents..."))){
					do_help();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("About..."))){
					ImageCanvas imgCanvas;
					// Without a design manager the logo is loaded from the images path; otherwise
					// the manager's logo is reused.
					if (manager==null) {
					    String logoName = ServerMessage.imagesPath+"cyberLogo.gif";
					    imgCanvas = new ImageCanvas(IOUtil.getImage(logoName));
					} else {
					    imgCanvas = manager.logo;
					}
					new AboutDialog(this, imgCanvas,
					    SaveChart.VERSIONNAME + "." + 6612 + " Update " +SaveChart.getUpdateVersion()).setVisible(true);
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Export..."))){
					do_Export();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Save As..."))){
					do_SaveAs();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Apply Template..."))){
					do_OpenTemplate();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Open..."))){
					do_Open();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Close"))){
					do_Close();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("New..."))){
					do_New();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Save"))){
					onDocSave();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("3D Display Options..."))){
					do_3DOption();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Rendering Options..."))){
					do_RenderingOption();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Font Mapping..."))){
					setFontMapping();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Chart Options..."))){
					do_ChartOption();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Modify Data Mapping"))){
					do_ChangeDataMappingOption(showReportDataHasChangedDialog);
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Add..."))){
					do_drillDown();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Remove This..."))){
					do_drillRemove();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Remove All..."))){
					do_drillRemoveAll();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Go To Top Level..."))){
					do_drillGoToTop();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Previous..."))){
					do_drillPrevious();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Next..."))){
					do_drillNext();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Dynamic..."))){
					do_drillDynamic();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Parameter Drill Down..."))){
					do_drillNavigate();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Canvas..."))){
					do_CanvasSize();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Data Border..."))){
					do_DataBorder();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Lighting Model..."))){
					do_Lightmodel();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Legend..."))){
					do_Legend(chart.legend);
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Plot Area..."))){
					do_PlotArea();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("No Data To Plot Message..."))){
					do_NoDataToPlotMessage();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Flash Hintbox Customization..."))){
					do_FlashHintBoxCustomization();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Table..."))){
					do_TableDirection();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Text Properties..."))){
					do_TextProperties();
					return;
				}else if (menustr.equals(LanguageEncoder.getText("NULL Data Properties..."))){
                	do_NullDataProperties();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Viewer Options..."))){
					do_ChartViewer();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Line and Point..."))){
					do_PointLine();
					return;
                }else if(menustr.equals(LanguageEncoder.getText("Axis Scale..."))){
					do_AxisDialog();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Time Zooming Options..."))){
					do_ZoomOptions();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Histogram Options..."))){
					do_HistogramOptions();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Aggregation Options..."))){
					do_AggregationOptions();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Axis Elements..."))){
					do_FormatValue();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Data Properties..."))){
					do_DataProp();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Undo"))){
					do_undo();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Redo"))){
					do_redo();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Refresh"))){
					do_Refresh();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Schedule Refresh"))){
					do_PeriodicRefresh();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Modify Data Source"))){
					doQuery();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Go Back"))){
					// Go Back first returns to the previous drill-down level. It follows the back
					// link only when there is no previous level.
					if(isPreviousDrillDownEnabled()){
						previousDrillDown();
						return;
					}else if (isGoBackLinkEnabled()){
						do_goback();
					}
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Modify Database"))){
					do_modifyDatabase();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Modify Query"))){
					do_modifySQL();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Query Parameters"))){
					do_param();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("View Table"))){
					do_viewRecord();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("View Chart Data"))){
					do_viewTable();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("View Data Source Info"))){
					do_viewDataSourceInfo();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("item_go_back"))){
					do_goback();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Ordering"))){
					do_DataOrder();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Titles..."))){
					do_Titles();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Text..."))){
					do_Text(true);
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Background..."))){
					do_ImageDialog();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Dial Foreground..."))){
					do_DialPlotFGDialog();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Dial Background..."))){
					do_DialPlotBGDialog();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Link..."))){
					do_DefineHyperLink();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("TrendLine..."))){
					do_DefineTrendLine();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Horz/Vert Line..."))){
					do_DefineHorzVertLine();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Control Area..."))){
					do_DefineControlRange();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Line"))){
					do_AddLine();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Update"))){
					do_UpdateBean();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Reset"))){
					do_ResetBean();
					return;
				}
			}else{
				if(e.getSource()==closedialog){
					// Cancel skips the save, but the frame is still disposed; Yes saves first.
					if(e.getActionCommand().equals(LanguageEncoder.getText("Cancel"))){
					}else if(e.getActionCommand().equals(LanguageEncoder.getText("Yes"))){
						onDocSave();
					}
					dispose();
				}
			}
		}catch(Exception ex){
			LOGGER.log(Level.WARNING, "Failed to perform action", ex);
			if(firstErrorEncounter){
				new MessageDialog(this,LanguageEncoder.getText("Error")).show(ex.toString());
				firstErrorEncounter = false;
			}
		}catch(Error err){
			LOGGER.log(Level.WARNING, "Failed to perform action", err);
			// Errors are caught as well as exceptions. A collection is requested before the dialog
			// is shown, in case the error was a memory error.
			System.gc();
			if(firstErrorEncounter){
				new MessageDialog(this,LanguageEncoder.getText("Error")).show(err.toString());
				firstErrorEncounter = false;
			}
		}
	}
}
