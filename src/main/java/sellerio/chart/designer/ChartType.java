/*
 * Lets a chart wizard step pick a chart style (2D, 3D or gauge) and one chart type or gauge
 * template, then passes the choice on through fireEvent. init builds a card panel with one button
 * grid per style, and the style radio buttons switch cards through itemStateChanged. Gauge tabs
 * fill on demand through LoadGaugePanelHelper, which keeps its buttons and template paths in
 * static arrays so every instance reuses them. chartType, chartStyle, currentGaugeTab and
 * isPrevGauge are read and written by setType, the listeners and the helper, so the order in which
 * each method updates them matters.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sellerio.chart.Chart;
import sellerio.chart.ReadDataFile;
import sellerio.common.client.ReadURL;
import sellerio.common.client.ServerMessage;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.CanShowHint;
import sellerio.common.swing.PanelAction;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Acts as the action listener for the chart and navigation buttons, the item listener for the
 * style radios and the change listener for the gauge tabs.
 */
public class ChartType extends PanelAction implements ItemListener, ChangeListener {

	private static final Logger LOGGER = Logger.getLogger(ChartType.class.getName());

	/**
	 * Size used for the scroll panes and tab panels; gWidth and gHeight set the preferred size of
	 * each gauge tab's scroll pane.
	 */
	int width = 600, height = 500, gWidth = 450, gHeight = 380;
	boolean bcompute = true;
	Chart chart;
	/**
	 * Meaning depends on chartStyle: a chart type id (0–20) for 2D and 3D, the index of a button
	 * in the current gauge tab for gauges, and 17 once a gauge choice has been confirmed.
	 */
	int chartType = 0;
	JRadioButton[] chart2DBut, chart3DBut;
	/**
	 * Tab indexes into GAUGETYPE; -1 means no gauge tab has been shown or picked yet.
	 * selectedGaugeTab is the tab of the last clicked gauge.
	 */
	int currentGaugeTab, selectedGaugeTab;
	/**
	 * Maps a button position to its chart type id; the reverse maps, sized 21 for ids 0–20, map an
	 * id back to a position. Ids that are not valid for a style keep 0 and so point at the first
	 * button.
	 */
	int[] chart2DButMap;
	int[] chart3DButMap;
	int[] chart2DButReverseMap;
	int[] chart3DButReverseMap;

	JButton cancel, button2dim, button3dim, buttonNext, buttonprev;
	JRadioButton checkbox2dim, checkbox3dim, gaugestyle;
	JTabbedPane gaugeTabbedPane;
	int chartStyle = CHART2D;
	/**
	 * True after a click has selected a gauge. It makes a click on a 2D or 3D button count as a
	 * fresh selection rather than a confirming second click.
	 */
	boolean isPrevGauge = false;
	CardLayout cardlayout;
	JPanel cardpanel, gaugePanel;
	JPanel gaugeTabs[];
	ButtonGroup checkbox_group;
	CanShowHint statusBar;
	/**
	 * Cleared while actionPerformed runs, so an event arriving meanwhile is ignored.
	 */
	boolean eventDone = true;
	/**
	 * Template path of the confirmed gauge; set to empty when a 2D or 3D chart is confirmed.
	 */
	String gaugeTemplate = "";
	boolean is2DChart = true;

	JScrollPane gaugeScrollPane[];

	public static final int CHART2D = 0;
	public static final int CHART3D = 1;
	public static final int CHARTGAUGE = 2;
	/**
	 * Directory names by gauge tab index, in the same order as the tab titles in initGaugeTabs.
	 * setType finds a template's tab by searching its path for '/' plus one of these names.
	 */
	public static String[] GAUGETYPE = {"Circular/", "Square/", "Semicircular/", "QuarterCircle/",
		"Misc/", "Custom/"};
	/**
	 * Shared by all instances. gaugeCount is the number of loaded buttons per tab, and 0 means the
	 * tab has not loaded yet. gaugeMap holds each button's template path, and gaugeReverseMap maps
	 * a path back to its button index.
	 */
	private static int gaugeCount[];
	private static JRadioButton gaugeBut[][];
	private static String[][] gaugeMap;
	private static Hashtable[] gaugeReverseMap;
	QbDialog wizard;

	public ChartType(QbDialog wizard) {
		this.wizard = wizard;
		// The dialog stays fixed in size while this step is shown; actionPerformed makes it
		// resizable again before passing an event on.
		wizard.setResizable(false);
	}

	/**
	 * Builds the whole step; bprevButton decides whether a Back button is shown. It must run
	 * before setType or any listener, because they index the button arrays it fills.
	 */
	public void init(boolean bprevButton) {

		int buttonIndex = 0;
		ServerMessage.getApplet();
		chart2DBut = new JRadioButton[20];
		chart3DBut = new JRadioButton[14];

		chart2DButMap = new int[20];
		chart3DButMap = new int[14];
		chart2DButReverseMap = new int[21];
		chart3DButReverseMap = new int[21];

		statusBar = new YAStatusBar();
		try {

			ButtonGroup bg2D = new ButtonGroup();
			// Makes one radio button for each id that Chart accepts as a 2D type, using the images
			// ch2d<id>.gif and sel_ch2d<id>.gif. It records both directions of the id-to-position
			// mapping as it goes.
			for (int i = 0; i < 21; i++) {
				if (Chart.isValidChartType(true, i)) {
					String img = ServerMessage.imagesPath + "ch2d" + i + ".gif";
					String selimg = ServerMessage.imagesPath + "sel_ch2d" + i + ".gif";
					chart2DBut[buttonIndex] = new JRadioButton(IOUtil.getImageIcon(img));
					chart2DBut[buttonIndex].setSelectedIcon(IOUtil.getImageIcon(selimg));
					chart2DButMap[buttonIndex] = i;
					chart2DButReverseMap[i] = buttonIndex;
					chart2DBut[buttonIndex].setToolTipText(LanguageEncoder.getText("2D") + " "
							+ Chart.stypeName[i] + " " + LanguageEncoder.getText("Chart"));
					chart2DBut[buttonIndex].setMargin(new Insets(0, 0, 0, 0));
					bg2D.add(chart2DBut[buttonIndex]);
					chart2DBut[buttonIndex++].addActionListener(this);
				}
			}
			// Positions restart at 0 so that the 3D buttons fill their own arrays from the start.
			buttonIndex = 0;
			ButtonGroup bg3D = new ButtonGroup();
			for (int i = 0; i < 21; i++) {
				if (Chart.isValidChartType(false, i)) {
					String img = ServerMessage.imagesPath + "ch3d" + i + ".gif";
					String selimg = ServerMessage.imagesPath + "sel_ch3d" + i + ".gif";
					chart3DBut[buttonIndex] = new JRadioButton(IOUtil.getImageIcon(img));
					chart3DBut[buttonIndex].setSelectedIcon(IOUtil.getImageIcon(selimg));
					chart3DButMap[buttonIndex] = i;
					chart3DButReverseMap[i] = buttonIndex;
					chart3DBut[buttonIndex].setToolTipText(LanguageEncoder.getText("3D") + " "
							+ Chart.stypeName[i] + " " + LanguageEncoder.getText("Chart"));
					chart3DBut[buttonIndex].setMargin(new Insets(0, 0, 0, 0));
					bg3D.add(chart3DBut[buttonIndex]);
					chart3DBut[buttonIndex++].addActionListener(this);
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Failed to initialize GUI", ex);
		}
		buttonprev = new JButton(LanguageEncoder.getText("<< Back"));
		cancel = new JButton(LanguageEncoder.getText("Cancel"));
		buttonNext = new JButton(LanguageEncoder.getText("Next >>"));
		buttonprev.addActionListener(this);
		buttonNext.addActionListener(this);
		cancel.addActionListener(this);

		JPanel sspanel = new JPanel();
		sspanel.setLayout(new GridLayout(5, 4));
		JPanel sspanel2 = new JPanel();
		sspanel2.setLayout(new GridLayout(4, 4));

		gaugePanel = new JPanel();
		// Only the tab frames are built here; the gauge buttons load when the gauge style or a tab
		// is chosen. The -1 values record that no gauge tab is open yet.
		gaugePanel.add(initGaugeTabs(this));
		currentGaugeTab = -1;
		selectedGaugeTab = -1;

		for (int i = 0; i < 20; i++) {
			sspanel.add(chart2DBut[i]);
		}

		for (int i = 0; i < 14; i++) {
			sspanel2.add(chart3DBut[i]);
		}

		JScrollPane scrollpanel2 = new JScrollPane();
		scrollpanel2.setSize(width, height);
		scrollpanel2.getViewport().add(sspanel2);

		JScrollPane scrollpanel = new JScrollPane();
		scrollpanel.setSize(width, height);
		scrollpanel.getViewport().add(sspanel);

		// Style radios share one group, so selecting one deselects the others, and each change
		// reaches itemStateChanged.
		BorderPanel paneldim = new BorderPanel(LanguageEncoder.getText("Styles"));
		paneldim.setLayout(new GridLayout(3, 1));
		checkbox_group = new ButtonGroup();
		checkbox2dim = new JRadioButton(LanguageEncoder.getText("2D") + "       ", true);
		checkbox3dim = new JRadioButton(LanguageEncoder.getText("3D") + "       ", false);
		gaugestyle = new JRadioButton(LanguageEncoder.getText("Gauges") + "       ", false);

		checkbox_group.add(checkbox2dim);
		checkbox_group.add(checkbox3dim);
		checkbox_group.add(gaugestyle);
		checkbox3dim.addItemListener(this);
		checkbox2dim.addItemListener(this);
		gaugestyle.addItemListener(this);

		paneldim.add(checkbox2dim);
		paneldim.add(checkbox3dim);
		paneldim.add(gaugestyle);
		JPanel dpanel = new JPanel();
		dpanel.setLayout(new BorderLayout());
		dpanel.add("North", paneldim);
		JPanel panelbutton = new JPanel();
		panelbutton.setLayout(new FlowLayout(FlowLayout.RIGHT));
		if (bprevButton) {
			panelbutton.add(buttonprev);
		}
		panelbutton.add(cancel);
		panelbutton.add(buttonNext);
		JPanel spanel = new BorderPanel(LanguageEncoder.getText("Sample"));
		JPanel spanel2 = new BorderPanel(LanguageEncoder.getText("Sample"));
		spanel2.setLayout(new BorderLayout());
		spanel2.add(BorderLayout.CENTER, scrollpanel2);
		spanel.setLayout(new BorderLayout());
		spanel.add(BorderLayout.CENTER, scrollpanel);
		// The card names "2dpanel", "3dpanel" and "gaugepanel" are the keys that showcard chooses
		// from.
		cardpanel = new JPanel();
		cardlayout = new CardLayout();
		cardpanel.setLayout(cardlayout);
		cardlayout.addLayoutComponent(spanel, "2dpanel");
		cardlayout.addLayoutComponent(spanel2, "3dpanel");
		cardlayout.addLayoutComponent(gaugePanel, "gaugepanel");
		cardpanel.add(spanel, "2dpanel");
		cardpanel.add(spanel2, "3dpanel");
		cardpanel.add(gaugePanel, "gaugepanel");
		showcard(2);
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(BorderLayout.CENTER, cardpanel);
		mainPanel.add(BorderLayout.EAST, dpanel);
		mainPanel.add(BorderLayout.SOUTH, panelbutton);
		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, mainPanel);
		add(BorderLayout.SOUTH, (Component) statusBar);
		setBackground(Color.lightGray);
		// Marks the button for the starting type, which is id 0 unless chartType was changed
		// before init.
		chart2DBut[chart2DButReverseMap[chartType]].setSelected(true);
	}

	/**
	 * Reuses an existing tabbed pane after removing its change listeners, so that only the given
	 * listener gets tab changes. It then rebuilds six empty tab panels, each inside a scroll pane
	 * within a "Sample" border. The static gauge arrays are allocated only the first time and keep
	 * their contents afterwards.
	 */
	JTabbedPane initGaugeTabs(Object listener) {
		if (gaugeTabbedPane == null) {
			gaugeTabbedPane = new JTabbedPane();
		} else {
			for (int index = 0; index < gaugeTabbedPane.getListeners(ChangeListener.class).length; index++) {
				gaugeTabbedPane.removeChangeListener(gaugeTabbedPane.getListeners(ChangeListener.class)[index]);
			}
		}
		if (gaugeTabs == null) {
			gaugeTabs = new JPanel[6];
		}
		// Tab titles, in the same order as GAUGETYPE.
		String[] typeNames = {
			LanguageEncoder.getText("Circular"), LanguageEncoder.getText("Square"),
			LanguageEncoder.getText("Semi"), LanguageEncoder.getText("Quarter"),
			LanguageEncoder.getText("Misc"), LanguageEncoder.getText("Custom")
		};
		gaugeScrollPane = new JScrollPane[gaugeTabs.length];
		for (int i = 0; i < gaugeTabs.length; i++) {
			gaugeTabs[i] = new JPanel();
			gaugeTabs[i].setSize(width, height);
			gaugeScrollPane[i] = new JScrollPane();
			gaugeScrollPane[i].setPreferredSize(new Dimension(gWidth, gHeight));

			gaugeScrollPane[i].getViewport().add(gaugeTabs[i]);
			JPanel tempPanel = new BorderPanel(LanguageEncoder.getText("Sample"));
			tempPanel.setSize(width, height);
			tempPanel.setLayout(new BorderLayout());
			tempPanel.add(BorderLayout.CENTER, gaugeScrollPane[i]);
			gaugeTabbedPane.add(typeNames[i], tempPanel);
		}
		// The listener is registered only after the tabs are added.
		gaugeTabbedPane.addChangeListener((ChangeListener) listener);
		if (gaugeCount == null) {
			gaugeCount = new int[gaugeTabs.length];
		}
		if (gaugeBut == null) {
			gaugeBut = new JRadioButton[gaugeTabs.length][];
		}
		if (gaugeMap == null) {
			gaugeMap = new String[gaugeTabs.length][];
		}
		if (gaugeReverseMap == null) {
			gaugeReverseMap = new Hashtable[gaugeTabs.length];
		}
		return gaugeTabbedPane;
	}

	/**
	 * Shows a placeholder and fills the tab on the calling thread, so the tab is ready on return.
	 * currentGaugeTab is the tab active before the switch, used to clear its selection if the new
	 * tab has no images.
	 */
	void loadGaugePanel(int panel, Object listener, int currentGaugeTab) {
		// The placeholder label is replaced by the helper's own removeAll once it finishes.
		gaugeTabs[panel].removeAll();
		gaugeTabs[panel].add(new JLabel(LanguageEncoder.getText("Loading Templates...")));
		gaugeTabs[panel].repaint();

		ChartType.LoadGaugePanelHelper helper;

		// The current chartType is passed as the button index to select in the new tab; the helper
		// resets it to 0 if the tab has fewer buttons.
		helper = new ChartType.LoadGaugePanelHelper(this, panel, chartType, listener, currentGaugeTab);

		helper.run();
	}

	/**
	 * Loads one gauge tab. On first use it reads the image list and builds
	 * buttons. Afterwards it only moves the existing buttons' action listeners to the given
	 * listener.
	 */
	public class LoadGaugePanelHelper extends Thread {

		ChartType chartType;
		int panel, chartTypeInd, prevGaugeTab;
		Object listener;

		public LoadGaugePanelHelper(ChartType ct, int panel, int ctInd, Object listener, int prevGaugeTab) {
			this.chartType = ct;
			this.panel = panel;
			this.chartTypeInd = ctInd;
			this.listener = listener;
			this.prevGaugeTab = prevGaugeTab;
		}

		/**
		 * Builds a tab's buttons from the listed screenshot images on its first successful load.
		 * On later loads it moves the cached buttons to the given listener. In both cases it then
		 * lays out the tab and selects button chartTypeInd, writing that index back to chartType.
		 */
		public void run() {
			if (gaugeCount[panel] <= 0) {
				ButtonGroup bgGauge = new ButtonGroup();
				String gaugePrefix = "gauges/";
				String selImg = "screenshots/selected/",
						img = "screenshots/unselected/";
				String imgs[] = getFileList(gaugePrefix + img + GAUGETYPE[panel],
						new String[]{".GIF", ".JPG", ".JPEG", ".PNG"});
				// When no list is returned, it clears the previous tab's selected gauge and
				// empties this tab. gaugeCount stays 0, so the next visit tries to load again.
				if (imgs == null) {
					if (chartStyle == CHARTGAUGE && prevGaugeTab > -1 && chartTypeInd > -1
							&& gaugeBut[prevGaugeTab] != null
							&& chartTypeInd < gaugeBut[prevGaugeTab].length
							&& gaugeBut[prevGaugeTab][chartTypeInd] != null) {
						gaugeBut[prevGaugeTab][chartTypeInd].setSelected(false);
					}

					chartType.gaugeTabs[panel].removeAll();
					chartType.gaugeTabs[panel].repaint();
					chartType.gaugeScrollPane[panel].repaint();
					chartType.repaint();
					if (listener instanceof ApplyGaugeTemplateDialog) {
						((ApplyGaugeTemplateDialog) listener).repaint();
					}
					return;
				}
				gaugeCount[panel] = imgs.length;
				gaugeBut[panel] = new JRadioButton[imgs.length];
				gaugeMap[panel] = new String[imgs.length];
				gaugeReverseMap[panel] = new Hashtable();
				int loaded = 0;
				for (int i = 0; i < imgs.length; i++) {
					try {
						// Example: for image "Dial.png" in tab 0, s1 is
						// gauges/screenshots/unselected/Circular/, s2 is the selected variant and
						// s3 is gauges/templates/Circular/Dial.tpl.
						String s1 = gaugePrefix + img + GAUGETYPE[panel],
								s2 = gaugePrefix + selImg + GAUGETYPE[panel],
								s3 = gaugePrefix + "templates/" + GAUGETYPE[panel]
								+ imgs[i].substring(0, imgs[i].lastIndexOf('.')) + ".tpl";
						Image unselectedImage = ImageIO.read(new ReadDataFile().getInputStream(s1 + imgs[i]));
						Image selectedImage = ImageIO.read(new ReadDataFile().getInputStream(s2 + imgs[i]));

						gaugeBut[panel][loaded] = new JRadioButton(new ImageIcon(unselectedImage));
						gaugeBut[panel][loaded].setSelectedIcon(new ImageIcon(selectedImage));
						// tooltip from the file name: split on capitals and underscores
						String tooltip = imgs[i].substring(0, imgs[i].lastIndexOf('.'));
						StringBuffer sb = new StringBuffer();
						for (int c = 0; c < tooltip.length(); c++) {
							if (tooltip.charAt(c) >= 'A' && tooltip.charAt(c) <= 'Z') {
								sb.append(" ").append(tooltip.charAt(c));
							} else if (tooltip.charAt(c) == '_') {
								sb.append(" ");
							} else {
								sb.append(tooltip.charAt(c));
							}
						}
						gaugeBut[panel][loaded].setToolTipText(sb.toString().trim() + " " + LanguageEncoder.getText("Gauge"));
						gaugeBut[panel][loaded].setMargin(new Insets(0, 0, 0, 0));
						bgGauge.add(gaugeBut[panel][loaded]);
						gaugeBut[panel][loaded].addActionListener((ActionListener) listener);
						gaugeMap[panel][loaded] = s3;
						gaugeReverseMap[panel].put(gaugeMap[panel][loaded], loaded);
						// loaded counts only the images read without error, so a failed file
						// leaves no gap. With 5 files where the second fails, buttons 0–3 are
						// filled and the reverse map stores those indexes.
						loaded++;
					} catch (Exception e) {
						LOGGER.log(Level.WARNING, "Failed to initialize GUI - Gauges", e);
					}
				}
				// Arrays are trimmed to the loaded count so that every later loop can use the
				// array length.
				gaugeCount[panel] = loaded;
				gaugeBut[panel] = Arrays.copyOf(gaugeBut[panel], loaded);
				gaugeMap[panel] = Arrays.copyOf(gaugeMap[panel], loaded);
			} else {
				try {
					// The buttons are shared, so listeners from another owner are detached and the
					// given listener is attached.
					for (int j = 0; gaugeBut[panel] != null && j < gaugeBut[panel].length; j++) {
						for (int index = 0; gaugeBut[panel][j] != null
								&& index < gaugeBut[panel][j].getListeners(ActionListener.class).length; index++) {
							gaugeBut[panel][j].removeActionListener(
									gaugeBut[panel][j].
									getListeners(ActionListener.class)[index]);
						}
						gaugeBut[panel][j].addActionListener((ActionListener) listener);
					}
				} catch (Exception e) {
					LOGGER.log(Level.FINE, "Threading inconsistency", e);
					return;
				}
			}
			chartType.gaugeTabs[panel].removeAll();
			// Rounds up to full rows of four and uses at least three rows. Example: 9 gauges give
			// 2 + 1 = 3 rows, and 14 give 3 + 1 = 4.
			int rows = gaugeCount[panel] / 4 + (gaugeCount[panel] % 4 > 0 ? 1 : 0);
			chartType.gaugeTabs[panel].setLayout(new GridLayout(rows > 3 ? rows : 3, 4));
			for (int i = 0; i < gaugeCount[panel]; i++) {
				chartType.gaugeTabs[panel].add(gaugeBut[panel][i]);
			}
			// An index carried over from another style or tab may be out of range, so it falls
			// back to the first gauge. When the tab is empty, nothing is selected.
			if (gaugeBut[panel].length <= chartTypeInd) {
				chartTypeInd = 0;
			}
			if (gaugeBut[panel].length > chartTypeInd) {
				gaugeBut[panel][chartTypeInd].setSelected(true);
				chartType.chartType = chartTypeInd;
			}

			chartType.gaugeTabs[panel].repaint();
			chartType.gaugeScrollPane[panel].repaint();
			chartType.repaint();
			if (listener instanceof ApplyGaugeTemplateDialog) {
				((ApplyGaugeTemplateDialog) listener).repaint();
			}
		}
	}

	/**
	 * Reads the directory listing from the local file system only when not using the server and
	 * isLoadBalancer is set; otherwise it asks the server. Both paths return null on failure.
	 */
	private String[] getFileList(String dir, String[] extensions) {
		if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
			return getFileListFromFileSystem(dir, extensions);
		} else {
			return getFileListFromServer(dir, extensions);
		}
	}

	private String[] getFileListFromFileSystem(String dir, String[] extensions) {
		File directory = new File(dir);
		try {
			ImageFilenameFilter iff = new ImageFilenameFilter(extensions);
			// File.list returns null when the path is not a readable directory, which the helper
			// treats as an empty tab.
			return directory.list(iff);
		} catch (Throwable t) {
			LOGGER.log(Level.WARNING, "Failed to get file list", t);
		}
		return null;
	}

	private String[] getFileListFromServer(String dir, String[] extensions) {
		try {
			return ReadURL.getFilename(dir, extensions, "", false, false);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Cannot open URL", ex);
		}
		return null;
	}

	// 2 shows the 2D card, 3 the 3D card, anything else the gauge card
	private void showcard(int panel2d) {
		cardlayout.show(cardpanel, panel2d == 2
				? "2dpanel"
				: (panel2d == 3
				? "3dpanel" : "gaugepanel"));
	}

	/**
	 * true maps to CHART2D (0) and false to CHART3D (1), with no gauge template.
	 */
	public void setType(int _chartType, boolean _is2DChart) {
		setType(_chartType, _is2DChart ? 0 : 1, "");
	}

	public void setType(int _chartType, boolean _is2DChart, String gaugeTemplate) {
		setType(_chartType, _is2DChart ? 0 : 1, gaugeTemplate);
	}

	/**
	 * A CHART2D style with a non-empty template means a gauge. Selecting the gauge radio runs
	 * itemStateChanged, which loads a tab and sets chartStyle to CHARTGAUGE. Selecting the tab
	 * that matches the template path then loads that tab through stateChanged, so currentGaugeTab
	 * is set before the lookup.
	 */
	public void setType(int _chartType, int _chartStyle, String gaugeTemplate) {
		if (_chartStyle == CHART2D && gaugeTemplate != null && gaugeTemplate.length() > 0) {
			if (chartStyle != CHARTGAUGE) {
				showcard(1);
				gaugestyle.setSelected(true);
			} else {
				for (int i = 0; i < gaugeBut[currentGaugeTab].length; i++) {
					gaugeBut[currentGaugeTab][i].setSelected(false);
				}
			}
			for (int i = 0; i < GAUGETYPE.length; i++) {
				if (gaugeTemplate.indexOf('/' + GAUGETYPE[i]) > -1) {
					gaugeTabbedPane.setSelectedIndex(i);
					break;
				}
			}
			// The template path is looked up in the current tab; if it is not found, the first
			// gauge is selected.
			Object val = gaugeReverseMap[currentGaugeTab].get(gaugeTemplate);
			if (val != null) {
				gaugeBut[currentGaugeTab][(Integer) val].setSelected(true);
				chartType = (Integer) val;
			} else {
				gaugeBut[currentGaugeTab][0].setSelected(true);
				chartType = 0;
			}
		} else if (_chartStyle == CHART2D) {
			// Deselects the old button in whichever grid was showing before it marks the new type.
			// Selecting checkbox2dim also runs itemStateChanged.
			if (chartStyle != CHART2D) {
				chart3DBut[chart3DButReverseMap[chartType]].setSelected(false);
				showcard(2);
				checkbox2dim.setSelected(true);
			} else {
				chart2DBut[chart2DButReverseMap[chartType]].setSelected(false);
			}
			chart2DBut[chart2DButReverseMap[_chartType]].setSelected(true);
			chartType = _chartType;
			chartStyle = _chartStyle;
		} else {
			if (chartStyle == CHART2D) {
				chart2DBut[chart2DButReverseMap[chartType]].setSelected(false);
				showcard(3);
				checkbox3dim.setSelected(true);
			} else {
				chart3DBut[chart3DButReverseMap[chartType]].setSelected(false);
			}
			chart3DBut[chart3DButReverseMap[_chartType]].setSelected(true);
			chartType = _chartType;
			chartStyle = _chartStyle;
		}
		repaint();
	}

	/**
	 * A first click on a chart or gauge button only selects it. A second click on the selected one
	 * confirms it as if Next were pressed. Any other source (Next, Back, Cancel) falls through:
	 * the current choice is stored in chartType, gaugeTemplate and is2DChart, and the event is
	 * passed on.
	 */
	public void actionPerformed(ActionEvent e) {
		if (!eventDone) {
			return;
		}
		eventDone = false;
		Object target = e.getSource();
		if (chartStyle == CHART2D) {
			for (int i = 0; i < 20; i++) {
				if (target == chart2DBut[i]) {
					if (!isPrevGauge && chartType == chart2DButMap[i]) {
						fireEvent(buttonNext, 0);
						eventDone = true;
						return;
					}
					chart2DBut[chart2DButReverseMap[chartType]].setSelected(false);
					chart2DBut[i].setSelected(true);
					chartType = chart2DButMap[i];
					isPrevGauge = false;
					target = buttonNext;
					eventDone = true;
					return;
				}
			}
		} else if (chartStyle == CHARTGAUGE) {
			for (int i = 0; i < gaugeCount[currentGaugeTab]; i++) {
				if (target == gaugeBut[currentGaugeTab][i]) {
					// A click counts as confirming only if the same index was clicked in the same
					// tab, so index 3 in another tab counts as a new pick.
					if (isPrevGauge && chartType == i && selectedGaugeTab == currentGaugeTab) {
						gaugeTemplate = gaugeMap[currentGaugeTab][chartType];
						chartType = 17;
						is2DChart = true;
						isPrevGauge = false;
						fireEvent(buttonNext, 0);
						eventDone = true;
						return;
					}
					if (isPrevGauge && selectedGaugeTab == currentGaugeTab) {
						gaugeBut[currentGaugeTab][chartType].setSelected(false);
					}
					gaugeBut[currentGaugeTab][i].setSelected(true);
					selectedGaugeTab = currentGaugeTab;
					chartType = i;
					isPrevGauge = true;
					target = buttonNext;
					eventDone = true;
					return;
				}
			}
		} else {
			for (int i = 0; i < 14; i++) {
				if (target == chart3DBut[i]) {
					if (!isPrevGauge && chartType == chart3DButMap[i]) {
						fireEvent(buttonNext, 0);
						eventDone = true;
						return;
					}
					chart3DBut[chart3DButReverseMap[chartType]].setSelected(false);
					chart3DBut[i].setSelected(true);
					chartType = chart3DButMap[i];
					isPrevGauge = false;
					target = buttonNext;
					eventDone = true;
					return;
				}
			}
		}
		// A confirmed gauge is recorded as chart type 17 with its template path and marked as a 2D
		// chart, and only if the stored index exists in the current tab's map.
		if (chartStyle == CHARTGAUGE && gaugeMap.length > currentGaugeTab
				&& gaugeMap[currentGaugeTab] != null
				&& gaugeMap[currentGaugeTab].length > chartType) {
			gaugeTemplate = gaugeMap[currentGaugeTab][chartType];
			chartType = 17;
			is2DChart = true;
			isPrevGauge = false;
		} else if (chartStyle != CHARTGAUGE) {
			gaugeTemplate = "";
			if (chartStyle == CHART2D) {
				is2DChart = true;
			} else {
				is2DChart = false;
			}
			isPrevGauge = false;
		}
		if (wizard != null) {
			wizard.setResizable(true);
		}
		// On Back, the status bar's alarm is stopped before the event is passed on.
		if (target == buttonprev && statusBar != null && ((YAStatusBar) statusBar).alarm != null) {
			((YAStatusBar) statusBar).alarm.pleaseStop();
		}
		fireEvent((Component) target, 0);
		eventDone = true;
	}

	/**
	 * Switches the visible card and moves the selection to the chosen style. The early returns
	 * make an event for the style already active do nothing.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == checkbox2dim) {
			if (chartStyle == CHART2D) {
				return;
			}
			if (chartStyle == CHART3D) {
				chart3DBut[chart3DButReverseMap[chartType]].setSelected(false);
			} else if (chartStyle == CHARTGAUGE && currentGaugeTab > -1 && chartType > -1
					&& chartType < gaugeBut[currentGaugeTab].length) {
				gaugeBut[currentGaugeTab][chartType].setSelected(false);
			}

			// A gauge index or 3D id is kept as the 2D type only when it is also a valid 2D id;
			// otherwise the first type is used.
			if (!Chart.isValidChartType(true, chartType)) {
				chartType = 0;
			}
			showcard(2);
			chartStyle = CHART2D;

			if (chartType > chart2DButReverseMap.length) {
				chart2DBut[0].setSelected(true);
			} else {
				chart2DBut[chart2DButReverseMap[chartType]].setSelected(true);
			}
			isPrevGauge = false;
		} else if (e.getSource() == checkbox3dim) {
			if (chartStyle == CHART3D) {
				return;
			}
			if (chartStyle == CHART2D) {
				chart2DBut[chart2DButReverseMap[chartType]].setSelected(false);
			} else if (chartStyle == CHARTGAUGE && currentGaugeTab > -1 && chartType > -1
					&& chartType < gaugeBut[currentGaugeTab].length) {
				gaugeBut[currentGaugeTab][chartType].setSelected(false);
			}
			if (!Chart.isValidChartType(false, chartType)) {
				chartType = 0;
			}
			showcard(3);
			chartStyle = CHART3D;

			if (chartType > chart3DButReverseMap.length) {
				chart3DBut[0].setSelected(true);
			} else {
				chart3DBut[chart3DButReverseMap[chartType]].setSelected(true);
			}
			isPrevGauge = false;
		} else {
			if (chartStyle == CHARTGAUGE) {
				return;
			}
			if (chartStyle == CHART3D) {
				chart3DBut[chart3DButReverseMap[chartType]].setSelected(false);
			} else if (chartStyle == CHART2D) {
				chart2DBut[chart2DButReverseMap[chartType]].setSelected(false);
			}
			showcard(1);

			// Reopens the last gauge tab, or tab 0 the first time. The previous tab is passed
			// before currentGaugeTab is updated so that the helper can clear its selection.
			int newTab = 0;
			if (currentGaugeTab >= 0) {
				newTab = currentGaugeTab;
			}

			loadGaugePanel(newTab, this, currentGaugeTab);
			currentGaugeTab = newTab;
			chartStyle = CHARTGAUGE;
		}
		repaint();
	}

	private class ImageFilenameFilter implements FilenameFilter {

		String[] extensions = null;

		public ImageFilenameFilter(String[] ext) {
			extensions = ext;
		}

		/**
		 * Matches by file extension, ignoring case, so "dial.Png" passes for ".PNG".
		 */
		public boolean accept(File dir, String name) {
			String filenameUpper = name.toUpperCase();
			for (String extension : extensions) {
				if (filenameUpper.endsWith(extension.toUpperCase())) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Loads the newly selected gauge tab, passing the tab that was open before. currentGaugeTab is
	 * updated only after the load.
	 */
	public void stateChanged(ChangeEvent evt) {
		JTabbedPane pane = (JTabbedPane) evt.getSource();

		// Get current tab
		int sel = pane.getSelectedIndex();
		loadGaugePanel(sel, this, currentGaugeTab);
		currentGaugeTab = sel;
	}

	public JTabbedPane getGaugeTabbedPane() {
		return gaugeTabbedPane;
	}

	/**
	 * Returns the static arrays shared by all instances, not copies, so changes made by a caller
	 * are seen everywhere.
	 */
	public JRadioButton[][] getGaugeButtons() {
		return gaugeBut;
	}

	public String[][] getGaugeMap() {
		return gaugeMap;
	}
}
