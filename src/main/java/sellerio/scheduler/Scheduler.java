/*
 * Builds the scheduling panel: a read-only, single-selection table over a ScheduleTableModel
 * loaded from ScheduleModifier, with buttons to refresh, view, add, edit and remove tasks, plus a
 * Done button when the parent is a JFrame. Every button reaches actionPerformed, which calls one
 * task method; those methods read the selected row, open a dialog, push the result into the model
 * and then call setButtons so the row-dependent buttons match the row count. The table's row index
 * is used directly as an index into the model's schedule list. The constructor runs init before
 * starting the background refresh thread, which is handed this panel.
 */
package sellerio.scheduler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbBrowseDirectories;

/**
 * This is the main scheduling GUI.  The functionality
 * of this class is used by running it through
 * <code>SchedulerClient</code>.
 *
 */

public class Scheduler extends JPanel implements ActionListener {
   private JTable folderTable;
   private ScheduleTableModel model;
   private JScrollPane scroller;
   private JButton refresh;
   private JButton add;
   private JButton edit;
   private JButton remove;
   private JButton details;
   private JButton done;
   private Component parent;
   private JFrame frame;
   /**
    * Created by startRefreshScheduleThread with this panel and refreshTime.
    */
   private RefreshScheduleThread refreshScheduleThread;
   private long refreshTime = 60000;// refresh interval in ms
   /**
    * Left at true, addTask uses SelectScheduleObjectDialog; when false it uses PackageDialog with
    * browseDir and securityLevel.
    */
   boolean isInsertCommandEnabled = true;
   /**
    * Null until setSecurityLevel is called; it is only passed on to PackageDialog instances.
    */
   private String securityLevel = null;
   /**
    * Stored and exposed through accessors; actionPerformed exits on Done only when this flag is set.
    */
   private boolean sysExitOnExit = true;
   /**
    * Created once in init and handed to the add and edit dialogs, so they share one directory
    * browser.
    */
   BrowseDirectories browseDir;

   /**
    * Constructs a new <code>Scheduler</code> with a given parent.
    * The parent is usually a <code>JFrame</code> or <code>JApplet</code>.
    *
    *@param	parent	The parent component - either a <code>JFrame</code> or <code>JApplet</code>
    */
   public Scheduler(Component parent)throws Exception {
      this.parent = parent;

      // init has to finish first because it creates the model, table and buttons that the other
      // methods use.
      init();
      startRefreshScheduleThread();
   }

   /**
    * Lazily picks and caches the owner for the delete confirmation dialog: the parent when it is a
    * JFrame, otherwise a new JFrame that this class never makes visible.
    */
   JFrame getFrame() {
      if (frame != null)
         return frame;
      if (parent instanceof JFrame)
         frame = (JFrame)parent;
      else
         frame = new JFrame();
      return frame;
   }

   void startRefreshScheduleThread() {
      refreshScheduleThread = new RefreshScheduleThread(this);
      refreshScheduleThread.setPriority(Thread.MIN_PRIORITY);
      // The interval is set before start so the thread begins with it.
      refreshScheduleThread.setTime(refreshTime);
      refreshScheduleThread.start();
   }

   void init()throws Exception {
      browseDir = new QbBrowseDirectories();

      setLayout(new BorderLayout());
      // While building rows, the model removes tasks whose next export time is -1 from this list,
      // so list indices and row indices stay aligned.
      model = new ScheduleTableModel(ScheduleModifier.getScheduleList());
      folderTable = new JTable(model);
      folderTable.setRowSelectionAllowed(true);
      folderTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      TableColumnModel colModel = folderTable.getColumnModel();
      JTextField notEditableField = new JTextField();
      notEditableField.setEditable(false);
      notEditableField.setHorizontalAlignment(JTextField.LEFT);
      DefaultCellEditor notEditor = new DefaultCellEditor(notEditableField);
      folderTable.clearSelection();
      // Five matches the five header columns of ScheduleTableModel; the non-editable field
      // together with isCellEditable returning false keeps every cell read-only.
      for (int i = 0; i < 5; i++)
         colModel.getColumn(i).setCellEditor(notEditor);
         // Despite its indentation this runs once, after the loop.
         folderTable.setShowGrid(false);

   	// Treats a press and release as a drag: the row selected at press is compared with the row
   	// selected at release.
   	folderTable.addMouseListener(new MouseAdapter() {
         private int rowIndex;

            // With the left button bit cleared from
            // MouseEvent.getModifiers(), a plain left click leaves 0.
            private int leftClickMask = 0;

            public void mousePressed(MouseEvent e) {
               rowIndex = -1;
               // For a plain left click the left button bit is cleared and nothing else is set, so
               // the result is 0 and matches; with Shift held the shift bit remains, no drag
               // starts and rowIndex stays -1.
               int mouseMask = e.getModifiers() & ~InputEvent.BUTTON1_MASK;

               if (mouseMask == leftClickMask) {
                  folderTable.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                  rowIndex = folderTable.getSelectedRow();
               }
            }

            public void mouseReleased(MouseEvent e) {
               // -1 means the press did not start a drag, for example a right click or a modified
               // click.
               if (rowIndex != -1) {
                  folderTable.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
     				int newRowIndex = folderTable.getSelectedRow();
     				// The same row at press and release is a plain click, so only the state is
     				// reset and the selection is kept.
     				if (rowIndex == newRowIndex) {
     					rowIndex = -1;
     					return;
     				}
     				model.moveRow(rowIndex, rowIndex, newRowIndex);
     				rowIndex = -1;
                  folderTable.clearSelection();
               }
            }
         });
      scroller = new JScrollPane();
      scroller.getViewport().add(folderTable);
   	scroller.getViewport().setBackground(folderTable.getBackground());
   	scroller.setBackground(folderTable.getBackground());

   	// adds buttons to the right side of the panel
   	JPanel buttonPanel = new JPanel();
   	// Six grid rows leave room for Done, which is only added for a JFrame parent; other parents
   	// get five rows.
   	if (parent instanceof JFrame)
   		buttonPanel.setLayout(new GridLayout(6, 1, 5, 5));
   	else
   		buttonPanel.setLayout(new GridLayout(5, 1, 5, 5));

   	refresh = new JButton(LanguageEncoder.getText("Refresh"));
      details = new JButton(LanguageEncoder.getText("Details"));
   	edit = new JButton(LanguageEncoder.getText("Edit"));
   	add = new JButton(LanguageEncoder.getText("Add"));
   	remove = new JButton(LanguageEncoder.getText("Remove"));
   	if (parent instanceof JFrame)
   		done = new JButton(LanguageEncoder.getText("Done"));
   	else
   		done = new JButton(LanguageEncoder.getText("Save"));

      buttonPanel.add(refresh);
   	buttonPanel.add(details);
   	buttonPanel.add(add);
   	buttonPanel.add(edit);
   	buttonPanel.add(remove);

      // In the free edition every button is disabled and a message is shown instead.
      if (LCKey.isFree()) {
         refresh.setEnabled(false);
         details.setEnabled(false);
         edit.setEnabled(false);
         add.setEnabled(false);
         remove.setEnabled(false);
         done.setEnabled(false);
         JMessageDialog.optionDialog(parent, LanguageEncoder.getText("EspressReport"), "Report Scheduler is only included in full version.\nWith Report Scheduler, you can export reports at a specific time or specific interval.\nFor more information, please contact sales@vendor.example.", 0);
      }

   	// Done is only added for a JFrame parent, so the done branch of actionPerformed can only fire
   	// inside a frame.
   	if (parent instanceof JFrame)
   		buttonPanel.add(done);

   	refresh.addActionListener(this);
   	details.addActionListener(this);
   	add.addActionListener(this);
   	edit.addActionListener(this);
   	remove.addActionListener(this);
   	done.addActionListener(this);

      add("Center", scroller);
   	add("East", buttonPanel);

   	setBackground(folderTable.getBackground());

   	// Runs last so edit, remove and details reflect the initial row count.
   	setButtons();
   }

   /**
    * Only edit, remove and details depend on an existing row; refresh, add and done are left as
    * they are.
    */
   private void setButtons() {
   	int rowCt = model.getRowCount();

   	if (rowCt == 0) {
   		edit.setEnabled(false);
   		remove.setEnabled(false);
         details.setEnabled(false);
   	}
   	else {
   		edit.setEnabled(true);
   		remove.setEnabled(true);
         details.setEnabled(true);
   	}
   }

   /**
    * Removes and deletes the scheduled task selected
    * by the user.
    */
   public void deleteTask() {
      // getSelectedRow returns -1 with no selection, which the row < 0 check turns into an error
      // message.
      int row = folderTable.getSelectedRow();
   	String msg = null;

      if (row < 0)
      	msg = LanguageEncoder.getText("Please select a job first!");

   	if (msg != null) {
         JMessageDialog.errorDialog(parent, msg);
         return;
      }

   	msg = LanguageEncoder.getText("Delete this job?");
      JMessageDialog dialog = new JMessageDialog(getFrame(), "Confirmation", msg, 2);
   	int response = dialog.getResponse();
   	// Only a response value of 4 deletes the task; any other response leaves it untouched.
   	if (response == 4) {
   		try {
            ScheduleObject obj = model.getScheduleObject(row);
   			// The task is removed from ScheduleModifier before the table; if that throws, the
   			// catch leaves the row in place.
   			ScheduleModifier.removeScheduleTask(obj);

            // now delete this row from the table
            model.removeRow(row);
   			// Clearing the selection keeps the old index from pointing at the task that moved up
   			// into it.
   			folderTable.clearSelection();
            folderTable.validate();
            folderTable.repaint();
            setButtons();
         } catch (Exception ex) {
            ex.printStackTrace();
         }
   	}
   }

   /**
    * Add a new scheduled task to the list of other already pre-
    * scheduled tasks.
    */
   public void addTask() {
      if (isInsertCommandEnabled) {
         SelectScheduleObjectDialog schDialog = new SelectScheduleObjectDialog(this);
         schDialog.setBrowseDirectories(browseDir);
   		schDialog.setVisible(true);
   		// Cancel returns before the model or buttons change.
   		if (schDialog.isCancelled()) {
   			return;
   		}
   		// addRow appends to the schedule list and rebuilds every row, so a task whose next export
   		// time is -1 is dropped instead of shown.
   		model.addRow(schDialog.getScheduleObject());
      } else {
         PackageDialog schDialog = new PackageDialog(this);
         schDialog.setBrowseDirectories(browseDir);
         schDialog.setSecurityLevel(securityLevel);
   		schDialog.setVisible(true);
   		if (schDialog.isCancelled()) {
   			return;
   		}
   		model.addRow(schDialog.getScheduleObject());
      }

      folderTable.validate();
   	folderTable.repaint();

   	setButtons();
   }

   /**
    * Helps the user change an already pre-existing
    * scheduled task.
    */
   public void editTask() {
   	String msg = null;
      int row = folderTable.getSelectedRow();

      if (row < 0)
      	msg = LanguageEncoder.getText("Please select a job first!");
   	if (msg != null) {
         JMessageDialog.errorDialog(parent, msg);
         return;
      }

      ScheduleObject obj = model.getScheduleObject(row);

      // Command tasks are edited in ScheduleCommandDialog; every other task goes to PackageDialog
      // with the shared browser and the security level.
      if (obj.isCommand()) {
         ScheduleCommandDialog schDialog = new ScheduleCommandDialog(this, obj, row);
   		schDialog.setVisible(true);
   		if (schDialog.isCancelled()) {
   			return;
   		}
   		// modifyRow replaces the list entry at the same index and then rebuilds all rows.
   		model.modifyRow(row, schDialog.getScheduleObject());
      } else {
         PackageDialog schDialog = new PackageDialog(this, obj, row);
         schDialog.setBrowseDirectories(browseDir);
         schDialog.setSecurityLevel(securityLevel);
   		schDialog.setVisible(true);
   		if (schDialog.isCancelled()) {
   			return;
   		}
   		model.modifyRow(row, schDialog.getScheduleObject());
      }

      folderTable.validate();
   	folderTable.repaint();

   	setButtons();
   }

   public void detailsTask() {
   	String msg = null;
      int row = folderTable.getSelectedRow();

      if (row < 0)
      	msg = LanguageEncoder.getText("Please select a job first!");
   	if (msg != null) {
         JMessageDialog.errorDialog(parent, msg);
         return;
      }

      // Shows a summary only; the model and buttons are not changed.
      new ScheduleSummaryDialog(this, model.getScheduleObject(row)).setVisible(true);
   }

   /**
    * Manually refreshes the scheduled task list.  This is used
    * if a user want the list to be immediately refreshed instead
    * of waiting for the <b>RefreshScheduleThread</b> to update
    * the list.
    */
   public void refreshList() {
   	// Reloads the list from ScheduleModifier; the rebuilt table may have fewer rows, so setButtons
   	// checks the count again.
   	model.updateScheduleList();
   	setButtons();
   }

   public void actionPerformed(ActionEvent e) {

   	// The source is compared by identity with the button fields.
   	Object target = e.getSource();
   	if (target == add)
   		addTask();
   	else if (target == refresh)
   		refreshList();
   	else if (target == edit)
   		editTask();
      else if (target == details)
         detailsTask();
   	else if (target == remove)
   		deleteTask();
   	else if (target == done) {
   		try {
   			// Save errors are reported and the frame stays open so the changes are not lost.
   			ScheduleModifier.saveScheduleTask();
   		} catch(Exception ex) {
            ex.printStackTrace();
            JMessageDialog.errorDialog(parent, LanguageEncoder.getText("Unable to save schedule tasks") + ": " + ex.getMessage());
            return;
         }

   		// For any other parent Done only saves and nothing is closed.
   		if (parent instanceof JFrame) {
   			JFrame frame = (JFrame)parent;
   			frame.setVisible(false);
            frame.dispose();
   			// setSysExitOnExit(false) lets an embedding program keep running after the frame is
   			// disposed.
   			if (sysExitOnExit)
   				System.exit(0);
   		}
   	}
   }

   public void setSecurityLevel(String sl) {
      securityLevel = sl;
   }

   public String getSecurityLevel() {
      return securityLevel;
   }

   public void setSysExitOnExit(boolean state) {
      sysExitOnExit = state;
   }

   public boolean sysExitOnExit() {
      return sysExitOnExit;
   }
}
