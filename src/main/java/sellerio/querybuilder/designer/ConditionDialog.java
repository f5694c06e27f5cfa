package sellerio.querybuilder.designer;

public class ConditionDialog extends javax.swing.JDialog {
}
