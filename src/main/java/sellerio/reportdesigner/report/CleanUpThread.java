/*
 * A background thread that deletes the files behind database images found in row data, and then
 * requests garbage collection. Which branch runs depends on which source is set: data is a vector
 * of rows or single images, and dataSet is the array given to the constructor. When neither is
 * set, it only requests finalization and collection.
 */
package sellerio.reportdesigner.report;

import java.util.Vector;

import sellerio.common.util.internal.DataSet;
import sellerio.common.util.internal.DeleteFile;
import sellerio.reportdesigner.ReportElements.ReportImage;

/**
 * Thread that deletes database image files and runs garbage collection
 *
 */
public class CleanUpThread extends Thread
{
	Vector data = null;
	DataSet[] dataSet = null;
	public CleanUpThread()
	{
	}
	public CleanUpThread(DataSet[] dataSets)
	{
		dataSet = dataSets;
	}

	/**
	 * Start clean up thread
	 *
	 */
	public void run()
	{
		// Without data the thread only prompts finalization and garbage collection; data takes
		// precedence over dataSet when both are set.
		if (data == null && dataSet == null)
		{
			System.runFinalization();
			System.gc();
			System.runFinalization();
		}
		else if (data != null)
		{
			// Each element is either a nested row vector or a single image; only images flagged by
			// isDBImage have their relative-path file deleted.
			for (int i = 0; i < data.size(); i++)
			{
				if (data.elementAt(i) instanceof Vector) // multi-row
				{
					Vector rowVect = (Vector)data.elementAt(i);
					for (int j = 0; j < rowVect.size(); j++)
					{
						if (rowVect.elementAt(j) instanceof ReportImage)
						{
							ReportImage ri = (ReportImage)rowVect.elementAt(j);
							if (ri.isDBImage())
							{
								new DeleteFile(ri.getRelativePath()).delete();
							}
						}
					}
				}
				else if (data.elementAt(i) instanceof ReportImage) // single row
				{
					ReportImage ri = (ReportImage)data.elementAt(i);
					if (ri.isDBImage())
					{
						new DeleteFile(ri.getRelativePath()).delete();
					}
				}
			}
			System.runFinalization();
			System.gc();
		}
		else if (dataSet != null)
		{
			for (DataSet element : dataSet)
			{
				for (int j = 0; j < element.size(); j++)
				{
					if (element.elementAt(j) instanceof ReportImage)
					{
						ReportImage ri = (ReportImage)element.elementAt(j);
						if (ri.isDBImage())
						{
							new DeleteFile(ri.getRelativePath()).delete();
						}
					}
				}
			}
			System.runFinalization();
			System.gc();
		}

	}

} // end CleanUp thread
