/*
 * Identifies a formatted row by an index plus an optional array of tree-level numbers and serves
 * as a value key, since equals and hashCode compare the index and the level contents. It converts
 * to and from XML and a binary stream in the same order: index, level count, then each level. The
 * count field mirrors the array length; write recomputes it and the readers set it from the input,
 * while getTreeLevelCount measures the array itself.
 */
package sellerio.reportdesigner.ReportElements;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Arrays;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.reportdesigner.report.LoadXMLReportHelper;

public class FormattedRowKey implements Serializable
{
	private int rowIndex;
	/**
	 * Null means the key has no tree levels; the array is stored as given, so the caller and the
	 * key share it.
	 */
	private int treeStructure[];
	private int count = 0;

	public final static String XMLTAG = "FORMATTEDROWKEY";

	public FormattedRowKey()
	{
	}

	public FormattedRowKey(int index)
	{
		rowIndex = index;
		treeStructure = null;
		count = 0;
	}

	public FormattedRowKey(int index, int[] level)
	{
		rowIndex = index;
		treeStructure = level;
		if(level == null)
		{
			count = 0;
		}
		else
		{
			count = level.length;
		}
	}

	public int getRowIndex()
	{
		return rowIndex;
	}

	public int[] getTreeStructure()
	{
		return treeStructure;
	}

	public void setRowIndex(int index)
	{
		rowIndex = index;
	}

	public void setTreeStructure(int[] level)
	{
		treeStructure = level;
		count = level.length;
	}

	public int getTreeLevelCount()
	{
		if(treeStructure != null)
		{
			return treeStructure.length;
		}
		else
		{
			return 0;
		}
	}

	public void writeXML(Writer w, boolean writeThisElementTag) throws IOException
	{
		if(writeThisElementTag)
		{
			w.write("<" + XMLTAG + ">\n");                                                                                // formattedRowKey
		}
		w.write("<" + XMLTAG + "_ROWINDEX>" + rowIndex + "</" + XMLTAG + "_ROWINDEX>\n");                     // rowIndex
		// The level count is written before the levels so readXML can size the array before the
		// level tags arrive.
		w.write("<" + XMLTAG + "_TREELEVELCOUNT>" + getTreeLevelCount() + "</" + XMLTAG + "_TREELEVELCOUNT>\n"); // count

		for(int i = 0; i < getTreeLevelCount(); ++i)
		{
			w.write("<" + XMLTAG + "_TREELEVEL>" + treeStructure[i] + "</" + XMLTAG + "_TREELEVEL>\n");         // ith level
		}

		if(writeThisElementTag)
		{
			w.write("</" + XMLTAG + ">\n");                                                                        // formattedRowKey
		}
	}

	public void readXML(Node frmtdRowKeyNode, int tldRev) throws Exception
	{
		boolean rowIndexfound = false;  // formattedRowKey
		NodeList nl = frmtdRowKeyNode.getChildNodes();
		// Reset so that level tags seen before a count tag fail the levelsFound < count test and
		// are skipped.
		count = 0 ;
		int levelsFound = 0;

		for(int i = 0; i < nl.getLength(); ++i)
		{
			Node cn = nl.item(i);
			if ( cn.getNodeName().equalsIgnoreCase(XMLTAG+"_ROWINDEX") )
			{
				rowIndex = Integer.parseInt(LoadXMLReportHelper.readText(cn));
				rowIndexfound = true;
			}
			else if ( cn.getNodeName().equalsIgnoreCase(XMLTAG+"_TREELEVELCOUNT") )
			{
				count = Integer.parseInt(LoadXMLReportHelper.readText(cn));
				// A stated count cannot exceed the number of child nodes, so a bogus count cannot
				// allocate a huge array. The array is made anew whenever its length differs from
				// the stated count.
				if(count > nl.getLength())
				{
					throw new Exception ("Invalid '" + FormattedRowKey.XMLTAG + "' attribute TREELEVELCOUNT.");
				}
				if(treeStructure == null || treeStructure.length != count)
				{
					treeStructure = count > 0 ? new int[count] : null;
				}
			}
			else if ( cn.getNodeName().equalsIgnoreCase(XMLTAG+"_TREELEVEL") && levelsFound < count )
			{
				treeStructure[levelsFound++] = Integer.parseInt(LoadXMLReportHelper.readText(cn));
			}
		}

		if (!rowIndexfound )
		{
			throw new Exception ("Missing '" + FormattedRowKey.XMLTAG + "' attributes ROWINDEX.");
		}
	}

    public static FormattedRowKey createFormattedRowKey(Node frmtdRowKeyNode, int tldRev) throws Exception
	{
		String cn = frmtdRowKeyNode.getNodeName();
		if ( !cn.equalsIgnoreCase(XMLTAG) )
		{
			throw new Exception ("'" + XMLTAG + "' element expected, but found '" + cn  + "' element.");
		}
		FormattedRowKey frmtdRowKey = new FormattedRowKey();
		frmtdRowKey.readXML( frmtdRowKeyNode , tldRev);

		return frmtdRowKey;
	}

	public void write(DataOutput out) throws IOException
	{
		out.writeInt(rowIndex);
		// Refreshes count from the array so the field matches the value written.
		count = getTreeLevelCount();
		out.writeInt(count);

		for(int i = 0; i < count; ++i)
		{
			out.writeInt(treeStructure[i]);
		}
	}

	/**
	 * An array that already exists is overwritten in place when its length matches the count that
	 * was read; otherwise it is replaced.
	 */
	public void read(DataInput  in, int subVersion) throws Exception
	{
		if(subVersion >= 37)
		{
			rowIndex = in.readInt();
			count = in.readInt();
			// A positive count with a differently sized or absent array reads into a new array
			// from readLevels.
			if(count > 0 && (treeStructure == null || treeStructure.length != count))
			{
				treeStructure = readLevels(in, count);
			}
			else if(count <= 0)
			{
				treeStructure = null;
			}
			else
			{
				for(int i = 0 ; i < count; i++)
				{
					treeStructure[i] = in.readInt();
				}
			}
		}
	}

	private static int[] readLevels(DataInput in, int count) throws IOException
	{
		// The array grows only as ints are actually read, so a huge stated count on a short stream
		// ends in an EOFException before a large allocation; for count 200 the sizes go 64, 128,
		// then 200.
		int[] levels = new int[Math.min(count, 64)];
		for(int i = 0; i < count; i++)
		{
			if(i == levels.length)
			{
				levels = Arrays.copyOf(levels, (int)Math.min((long)levels.length * 2, count));
			}
			levels[i] = in.readInt();
		}
		return levels;
	}

	public static FormattedRowKey createFormattedRowKey(DataInput in, int subVersion) throws Exception
	{
		FormattedRowKey frmtdRowKey = new FormattedRowKey();
		frmtdRowKey.read(in, subVersion);

		return frmtdRowKey;
	}

	@Override
	public boolean equals( Object obj)
	{
		// Also returns false for null, since null is not an instance of any type.
		if(!(obj instanceof FormattedRowKey))
		{
			return false;
		}
		FormattedRowKey frmtKey = (FormattedRowKey)obj;
		if(rowIndex != frmtKey.rowIndex)
		{
			return false;
		}
		else if(treeStructure == null && frmtKey.treeStructure == null)
		{
			return true;
		}
		else if(treeStructure != null && frmtKey.treeStructure != null)
		{
			if(treeStructure.length != frmtKey.treeStructure.length)
			{
				return false;
			}
			else
			{
				for(int i = 0; i < treeStructure.length; ++i)
				{
					if(treeStructure[i] != frmtKey.treeStructure[i])
					{
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Keys without levels hash to their index; otherwise index, an underscore and the digits
		// of each level are joined, so index 5 with levels {1, 2} hashes the string "5_12", and
		// equal keys always build the same string.
		if(treeStructure == null)
		{
        	return rowIndex;
        }
        String s = rowIndex + "_";
        for(int i = 0; i < treeStructure.length; ++i)
        {
        	s += treeStructure[i];
        }
        return s.hashCode();
    }
}
