/*
 * Wraps selection lists in a panel. Only the list of previous selections is placed on the panel at
 * construction, while getUserPanel and getGroupPanel build user and group lists in their own
 * scroll panes on request. Every list uses single or multiple-interval selection depending on the
 * constructor flag, and the selection getters read only the previous-selection list.
 */
package sellerio.scheduler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Selection lists: previous selections, users and groups
 */
public class UserGroupPanel extends JPanel {
    private Vector userList = null;
    private ArrayList groupList = null;
    private Vector previousSelectionList = null;
    private JList uList, gList, pList;
    private JDialog parentComp;
    /**
     * Chooses SINGLE_SELECTION or MULTIPLE_INTERVAL_SELECTION for every list that is built.
     */
    private boolean enableMultiSelection = false;

    public UserGroupPanel(boolean enableMultiSelection, Vector previousSelection) {
        this.enableMultiSelection = enableMultiSelection;
        this.previousSelectionList = previousSelection;
        init();
    }

    void init() {
        // The previous-selection list is the only one shown by default.
        add(getPreviousSelectionPanel());
    }

    JDialog getParentDialog() {
        return parentComp;
    }

    void setParentDialog(JDialog comp) {
        this.parentComp = comp;
    }

    //user's list
    JScrollPane getUserPanel() {
        // Each call builds a new JList and replaces uList.
        uList = new JList(userList);
        uList.setBackground(Color.white);
        if (!enableMultiSelection) {
            uList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        } else {
            uList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
        JScrollPane scrollPane = new JScrollPane(uList);

        return scrollPane;
    }


    JScrollPane getPreviousSelectionPanel() {
        pList = new JList(previousSelectionList);
        pList.setBackground(Color.white);
        if (!enableMultiSelection) {
            pList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        } else {
            pList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
        JScrollPane scrollPane = new JScrollPane(pList);

        return scrollPane;
    }

    //group's list
    JPanel getGroupPanel() {
        // groupList must be non-null here, because toArray is called on it.
        gList = new JList(groupList.toArray());
        gList.setBackground(Color.white);
        if (!enableMultiSelection) {
            gList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        } else {
            gList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
        JScrollPane scrollPane = new JScrollPane(gList);

        JPanel tmp = new JPanel();
        tmp.setLayout(new BorderLayout());
        tmp.add("Center", scrollPane);
        return tmp;

    }

    /**
     * Reads the most recently built previous-selection list and returns null when nothing is
     * selected.
     */
    Object getSelectedObject() {
        return pList.getSelectedValue();
    }

    /**
     * Returns the selected entries in index order, or an empty array when none are selected.
     */
    Object[] getSelectedObjects() {
        return pList.getSelectedValues();
    }
}
