package sellerio.reportdesigner.report;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import sellerio.common.util.internal.IOUtil;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.util.ColInfo;

/**
 * Writes a report's style, meaning its layout and settings together with a few sample rows, in the
 * binary STL format.
 */
public class SaveReportStyle 
{
	public static final int VERSION = 7004;
	static final int BACKUPROWCOUNT = 2;
	protected Report report;
	
	public SaveReportStyle(Report report) 
	{
		this.report = report;
	}	
	
	public void saveToFile(String filename) throws Exception
	{
		// serialize it
		ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
		DataOutputStream out = new DataOutputStream(fstream);
		// The extension-adjusted name comes back from the overload and is used as the target file.
		String cname = saveToFile(filename, out);
		out.close();
		fstream.close();

		WriteDataFile wdfile = new WriteDataFile();
		wdfile.output(null, fstream.toByteArray(), cname);		
	}
	
	public String saveToFile(String cname, DataOutputStream out) throws Exception
	{
		if (cname==null || cname.trim().equals(""))
			throw new IOException("No file name selected !");
		
		saveData(out);
		// The check ignores case, so "a.STL" and "a.stl" are left unchanged, and only names
		// without it get ".stl".
		if (!cname.toUpperCase().endsWith(".STL"))
			cname += ".stl";

		return cname;
	}
	/**
	 * save report style file
	 * @param out	DataOutput
	 * @throws Exception
	 */
	private void saveData(DataOutput out) throws Exception
	{
		// The order of the fields below is the file format itself, so any reordering breaks
		// reading of existing files.
		out.writeInt(VERSION);
		// column data
		saveColData(out, report.colData, BACKUPROWCOUNT);
		// column information
		out.writeInt(report.colInfo.length);
		for(ColInfo element : report.colInfo)
		{
			element.write(out);
		}

		out.writeInt(report.getReportType());

		report.getPageHeader().writeSTL(out);
		report.getReportHeader().writeSTL(out);

		Vector vec = report.getReportTables();
		out.writeInt(vec.size());
		for (int i = 0; i < vec.size(); i++)
		{
			((ReportTable)vec.elementAt(i)).writeSTL(out);
		}

		report.getReportFooter().writeSTL(out);
		report.getPageFooter().writeSTL(out);

		report.labelSetting.write(out);
		report.chartSetting.write(out);
		report.imageSetting.write(out);
		report.stringFormulaSetting.write(out);
		report.logicFormulaSetting.write(out);
		report.numericFormulaSetting.write(out);
		report.timeFormulaSetting.write(out);
		report.stringColumnSetting.write(out);
		report.logicColumnSetting.write(out);
		report.numericColumnSetting.write(out);
		report.timeColumnSetting.write(out);
		report.barcodeColumnSetting.write(out);
		report.lineSetting.write(out);
		report.gridSetting.write(out);
		report.columnHeaderSetting.write(out);
		report.titleSetting.write(out);
		IOUtil.writeColor(out, report.getBackgroundColor());
		if (report.getBackgroundImage() == null)
			out.writeBoolean(false);
		else
		{
			out.writeBoolean(true);
			report.getBackgroundImage().write(out, true);
		}
	}

	/**
	 * Write ColData[] into output stream
	 * @param out DataOutput
	 * @param colData ColData[]
	 * @throws IOException if cannot write out data
	 */
	private void saveColData(DataOutput out, ColData[] colData, int nRow) throws IOException 
	{
		// With a single column or none, no columns or rows are stored. With more columns, all but
		// the last are saved.
		if( colData != null  && colData.length > 1 )
		{
			// Here to save backup rows for show data
			saveColData(out, colData, colData.length - 1, colData[0].getSize()>=nRow?nRow:colData[0].getSize());
		}
		else
			saveColData(out, colData, 0, 0);
	}

	/**
	 * Write the first nCol columns with up to nRow rows, encoded, into output stream
	 * @param out DataOutput
	 * @param colData ColData[]
	 * @param nCol number of columns to write
	 * @param nRow number of rows to write
	 * @throws IOException if cannot write out data
	 */
	private void saveColData(DataOutput out, ColData[] colData, int nCol, int nRow) 
	throws IOException 
	{
		// the number of column data
		ByteArrayOutputStream enstream = new ByteArrayOutputStream(2048);
		DataOutputStream enout = new DataOutputStream(enstream);
		enout.writeInt(nCol);
		// Zero here means no data will be stored.
		enout.writeInt(nRow); // 0 means no data will be stored.
		for(int i=0; i<nCol; i++)
		{
			colData[i].save(enout, nRow);
		}
		enout.flush();
		// The block is encoded as a whole and written with a length prefix, so a reader can skip
		// it without decoding.
		byte[] encrypb = IOUtil.encode(enstream.toByteArray());
		out.writeInt(encrypb.length);
		out.write(encrypb, 0, encrypb.length);
	}

}
