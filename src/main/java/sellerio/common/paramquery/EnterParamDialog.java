/*
 * Modal dialog that collects parameter values for a report (query parameters plus formula
 * parameters) or for a chart (query parameters only). The values are entered in an EnterParamPanel
 * placed inside a titled border. Each constructor stores the owner and the shared state, then
 * calls init, which builds the panel and lets setPosition size the window. OK copies the panel's
 * prompt parameters into a ParameterSet and notifies registered listeners. Cancel, or closing the
 * window, appends true to the isCancelled vector, which callers may share across several dialogs
 * and later read through isCancelled().
 */
package sellerio.common.paramquery;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import sellerio.chart.Chart;
import sellerio.common.param.ParameterSet;
import sellerio.common.param.Parameters;
import sellerio.common.param.QueryParam;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;

public class EnterParamDialog extends OurDialog implements ActionListener,
		WindowListener,IEnterInParamDialog {

	/**
	 * Listener chain built with AWTEventMulticaster; it is null until the first addActionListener
	 * and is marked transient, so serialization skips it.
	 */
	private transient ActionListener listener; // for event handling
	EnterParamPanel enterPanel;
	boolean showCancelButton;
	/**
	 * Cancel flags. A vector passed in by the caller is appended to, so one vector can record
	 * cancellation across a series of dialogs.
	 */
	Vector<Boolean> isCancelled;
	Report report;
	Chart chart;
	Frame frame;
	Dialog dialog;
	QueryFileInfo fileInfo;
	Vector<Parameter> formulaParams;
	/**
	 * Parameter order the panel shows. The short constructors pass -1, and init raises it past any
	 * order that has no parameters.
	 */
	int order;
	ParameterSet parameterSet;
	/**
	 * Set false by init when no order up to the report's maximum yields any parameter.
	 */
	boolean show=true;
	boolean useDefaultValue = true;

	public EnterParamDialog(Frame frame, Report report, QueryFileInfo fileInfo,
			Vector<Parameter> formulaParams, boolean showCancelButton) {
		// Uses order -1 with no parameter set and no cancel vector. useDefaultValue keeps its
		// field default of true, as it also does in the long Frame constructor.
		this(frame, report, fileInfo, formulaParams, -1, showCancelButton, null,
				null);
	}

	public EnterParamDialog(Frame frame, Report report, QueryFileInfo fileInfo,
			Vector<Parameter> formulaParams, int order,
			boolean showCancelButton, ParameterSet parameterSet,
			Vector<Boolean> isCancelled) {
		super(frame, "Enter Dialog", true);
		this.frame = frame;
		this.fileInfo = fileInfo;
		this.formulaParams = formulaParams;
		this.order = order;
		this.parameterSet = parameterSet;
		this.isCancelled = isCancelled;
		// The fields are assigned before init because init reads the order and useDefaultValue
		// fields when it builds the panel.
		init(report, fileInfo, formulaParams, showCancelButton);
	}

	public EnterParamDialog(Dialog dialog, Report report,
			QueryFileInfo fileInfo, Vector<Parameter> formulaParams,
			boolean showCancelButton) {
		this(dialog, report, fileInfo, formulaParams, -1, showCancelButton,
				null, null, true);
	}

	public EnterParamDialog(Dialog dialog, Report report,
			QueryFileInfo fileInfo, Vector<Parameter> formulaParams, int order,
			boolean showCancelButton, ParameterSet parameterSet,
			Vector<Boolean> isCancelled, boolean useDefaultValue) {
		super(dialog, "Enter Dialog", true);
		this.dialog = dialog;
		this.fileInfo = fileInfo;
		this.formulaParams = formulaParams;
		this.order = order;
		this.parameterSet = parameterSet;
		this.isCancelled = isCancelled;
		this.useDefaultValue = useDefaultValue;
		init(report, fileInfo, formulaParams, showCancelButton);
	}

	public EnterParamDialog(Frame frame, Chart chart, QueryFileInfo fileInfo,
			boolean showCancelButton) {
		super(frame, "Enter Dialog", true);
		this.frame = frame;
		this.fileInfo = fileInfo;
		init(chart, fileInfo, showCancelButton);
	}

	public EnterParamDialog(Dialog dialog, Chart chart, QueryFileInfo fileInfo,
			boolean showCancelButton) {
		super(dialog, "Enter Dialog", true);
		this.dialog = dialog;
		this.fileInfo = fileInfo;
		init(chart, fileInfo, showCancelButton);
	}

	private void init(Report report, QueryFileInfo fileInfo,
			Vector<Parameter> formulaParams, boolean showCancelButton) {
		this.report = report;

		// The count of query in-parameters plus formula parameters is used only to choose the
		// singular or plural border title.
		int number=0;
		if(fileInfo!=null)
		number=fileInfo.getInParam().length;
		if(formulaParams!=null)
		number+=formulaParams.size();
		if(number>1)
		setBorder("Please enter values");
		else
		setBorder("Please enter value");
		this.showCancelButton = showCancelButton;
		addWindowListener(this);
			enterPanel = new EnterParamPanel(this, report, fileInfo,formulaParams,order, true, showCancelButton, useDefaultValue);
		// Walks forward through parameter orders until a panel has parameters or the report's
		// maximum order is reached. For example, starting at -1 with maximum 2, empty orders -1
		// and 0 lead to a panel for order 1. report must be non-null whenever the first panel is
		// empty.
		while(enterPanel.getParameterCount()<=0 && report.getMaxParameterOrder()>order)
		{	
			order++;
			enterPanel = new EnterParamPanel(this, report, fileInfo, formulaParams, order,true, showCancelButton, useDefaultValue);
		}	if(enterPanel.getParameterCount()<=0)
		show=false;
		
		// The dialog handles the panel's OK and Cancel commands itself.
		enterPanel.addActionListener(this);
		// Added after setBorder so that OurDialog routes the panel into the border panel rather
		// than the dialog.
		add("Center", enterPanel);
		setPosition();
	}

	private void init(Chart chart, QueryFileInfo fileInfo,
			boolean showCancelButton) {
		setBackground(Color.lightGray);
		int number=0;
		if(fileInfo!=null)
		number=fileInfo.getInParam().length;
		if(number>1)
		setBorder("Please enter values");
		else
		setBorder("Please enter value");
		
		this.showCancelButton = showCancelButton;
		addWindowListener(this);
		
			enterPanel = new EnterParamPanel(this, chart, fileInfo, true,
				showCancelButton);
		enterPanel.addActionListener(this);
		add("Center", enterPanel);
		setPosition();
	}

	private void setPosition() {
		// pack runs first so that getPreferredSize reflects the laid-out panel. The size then adds
		// 30 pixels but is capped at 90% of the screen: a preferred 400x300 on a 1920x1080 screen
		// gives 430x330, and a 2000-pixel-wide panel is cut to 1728.
		pack();
		Dimension screensize = getToolkit().getScreenSize();
		Dimension preferredSize = getPreferredSize();
		int width = (int) Math.min(screensize.width * 0.9,
				preferredSize.width + 30);
		int height = (int) Math.min(screensize.height * 0.9,
				preferredSize.height + 30);
		setSize(width, height);
		setLocationRelativeTo(getParent());
	}

	public void actionPerformed(ActionEvent e) {

		// OK records every prompt parameter into the parameter set, creating the set if needed,
		// closes the dialog, then notifies listeners with "OK". Nothing is added to isCancelled,
		// so flags left by earlier dialogs stay as they were.
		if (e.getActionCommand().equals("OK")) {
			if (parameterSet == null)
				parameterSet = new ParameterSet();
			if (isCancelled == null)
				isCancelled = new Vector<Boolean>();
			for (int i = 0; i < enterPanel.allPromptParams.size(); i++)
				parameterSet.add(enterPanel.allPromptParams.get(i));
			setVisible(false);
			dispose();
			fireEvent(this, 0, e.getActionCommand());
			
		} else if (e.getActionCommand().equals("Cancel")) {
			if (isCancelled == null)
				isCancelled = new Vector<Boolean>();
			// Appending rather than replacing keeps the flags of earlier dialogs that share this
			// vector.
			isCancelled.addElement(true);
			setVisible(false);
			dispose();
		}
	}

	public boolean hasParameter() {
		// True when either of the panel's nParam or mParam counts is positive.
		if ((enterPanel.nParam > 0) || (enterPanel.mParam > 0))
			return true;
		else
			return false;
	}

	public boolean queryParamHasChanged() {
		return enterPanel.queryParamHasChanged;
	}

	public boolean isCancelled() {
		if (isCancelled == null)
			return false;

		// A single true entry is enough, so one cancelled dialog in a shared series marks the
		// whole series cancelled.
		for (int i = 0; i < isCancelled.size(); i++) {
			if (isCancelled.elementAt(i))
				return true;
		}

		return false;
	}

	public QueryInParam[] getInParamValue() {
		return enterPanel.getInParamValue();
	}
	
	public Parameters getParameterValue() {
		// A set exists after OK, or when one was passed in, and it then takes precedence over the
		// panel's own prompt list.
		if(parameterSet!=null)
			return parameterSet;
		return enterPanel.allPromptParams;
	}
	public QueryParam[] getParamValue() {
		return enterPanel.getParamValue();
	}

	public Vector<Parameter> getFormulaParameters() {
		return enterPanel.formulaParams;
	}

	public synchronized void addActionListener(ActionListener l) {
		listener = AWTEventMulticaster.add(listener, l);
	}

	public synchronized void removeActionListener(ActionListener l) {
		listener = AWTEventMulticaster.remove(listener, l);
	}

	/**
	 * Listeners receive a new ActionEvent with the given component as source; on OK this happens
	 * after dispose.
	 */
	protected final void fireEvent(Component c, int id, String cmd) {
		if (listener != null) {
			listener.actionPerformed(new ActionEvent(c, id, cmd));
		}
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		// Closing the window counts as a cancel: the panel is reset and checked, and a true flag
		// is appended. The dialog closes only when a Cancel button is offered; otherwise it stays
		// open.
		enterPanel.resetPanel();
		enterPanel.areAllValid();
		if (isCancelled == null)
			isCancelled = new Vector<Boolean>();
		isCancelled.addElement(true);
		if (showCancelButton) {
			setVisible(false);
			dispose();
		}
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}
}
