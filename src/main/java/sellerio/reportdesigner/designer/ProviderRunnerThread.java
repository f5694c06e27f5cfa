/*
 * Runs an IDBProvider's processEvent on this thread and passes the resulting event to the wizard's
 * providerHook. If processing throws, the wizard is cancelled instead.
 */
package sellerio.reportdesigner.designer;

import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.reportdesigner.util.IDBProvider;
import sellerio.reportdesigner.util.ReportEvent;

public
class ProviderRunnerThread extends Thread
{
	private static final Logger LOGGER = Logger.getLogger(ProviderRunnerThread.class.getName());

	private IDBProvider dbProvider;
	private ReportEvent event;
	private ReportWizard wizard;

	public
	ProviderRunnerThread(IDBProvider provider, ReportEvent event,
			ReportWizard wizard)
	{
		dbProvider = provider;
		this.event = event;
		this.wizard = wizard;
	}

	@Override
	public
	void run()
	{
		try {
			// The field is replaced with the provider's returned event; only that event reaches
			// providerHook.
			event = dbProvider.processEvent(event);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Failed to run ProviderRunnerThread", ex);
			wizard.cancel();
			return;
		}
		wizard.providerHook(event);
	}

}
