package sellerio.common.swing.worker;

/**
 * Runs a task on a background thread and hands its result to the event thread; the JDK's
 * javax.swing.SwingWorker does the work.
 */
public abstract class SwingWorker<T, V> extends javax.swing.SwingWorker<T, V>
{
}
