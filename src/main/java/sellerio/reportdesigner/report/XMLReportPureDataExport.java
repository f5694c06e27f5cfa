/*
 * Exports the report's raw data as XML rows, reading blocks of Report.getInputDataBlockSize rows
 * from a ColDataBuffer filled from dbInfo or, if that is null, the original result set.
 */
package sellerio.reportdesigner.report;

public class XMLReportPureDataExport extends XMLReportPureData{

    private ColDataBuffer colDataBuffer;
	public XMLReportPureDataExport(Report report){
		super(report);
	}

      /**
  		 * write the real data to file
		 */
	protected boolean exportXML() throws Exception{
		int displayRow = Report.getInputDataBlockSize();
		int startIndex = 0;
		int nRow = 0, recNo = 0;
		
			if (report.dbInfo != null)
					colDataBuffer = new ColDataBuffer(report.dbInfo,startIndex,displayRow);
			else
					colDataBuffer = new ColDataBuffer(report.originalIResultSet,startIndex,displayRow);
			colDataBuffer.start();
			boolean init = true;	
			while (true){
				// Polls until the block starting at startIndex is ready.
				if (!colDataBuffer.isDataReady(startIndex)) continue;
				ColData colData[] = colDataBuffer.getData(startIndex);
				colDataBuffer.clearDataBuffer(startIndex);
				if (init){
					// The header is written once, from the first block's columns.
					writeDataHeader(colData);
					init = false;
				}
				nRow = colData[0].getSize();
				startIndex = nRow + startIndex;
				for(recNo = 0; recNo < nRow;recNo++){
					this.openElementTag(ROW);
					for(int i = 0; i < colData.length;i++){
						// Only columns marked valid are written, and a null value is passed on as
						// null.
						if(validColumn[i]){
							String data = null;
							if (colData[i].getData(recNo) != null) {
								data = colData[i].getData(recNo).toString();
							}
							writeDataElement(data);
						}
					}
					this.closeElementTag(ROW);
				}
			// A block shorter than the block size ends the export: with size 100 and a final block
			// of 37 rows, the root element is closed, the stream is closed, and true is returned.
			if (displayRow != nRow){
				this.closeElementTag(ESPRESSREPORTDATA);
				out.flush();
				out.close();
				return true;
			}
		}
	}

}
