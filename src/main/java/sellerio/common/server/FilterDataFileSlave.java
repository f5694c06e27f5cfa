/*
 * Serves one client's data-file request after authentication. It builds a result set from the file
 * named in the shared message thread (class-based, plain stream or XML), then optionally
 * transposes, filters and preprocesses it, buffers it and writes it back. Each failure is reported
 * through cleanup with its own code.
 */
package sellerio.common.server;

import java.io.IOException;
import java.io.InputStream;

import sellerio.chart.FilterInfo;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;
import sellerio.queryproc.filter.EqFilter;
import sellerio.queryproc.filter.RunSimpleFilter;
import sellerio.util.IResultSet;
import sellerio.util.StreamResultSet;
import sellerio.util.internal.IQueryProcInfo;
import sellerio.util.internal.TransposeRS;

public class FilterDataFileSlave extends StreamSlave {
	
	public FilterDataFileSlave(MessageThread messageThread, Server server,
			IConnection client_socket) {
		super (messageThread, server, client_socket);
	}
	
	IQueryProcInfo getPreprocessInfo(){
		return messageThread.tsInfo;
	}

	public void run(){
		InputStream in = null;
		try{
			if (authenticate(28816)){
				server.getPathInside(messageThread.infile, ""); // refuses a name outside the server's folder
				IResultSet irs;
				// XML files and source type 4 take the XML branch. Source type 6 builds its result
				// set without opening a stream, so in stays null.
				if(! IOUtil.isXMLFormat(messageThread.infile) && messageThread.sourceType != 4){
					if(messageThread.sourceType == 6){
						irs = createClassResultSet();
					}
					else {
						in  = getInputStream();
						irs = new StreamResultSet(in, messageThread.encoding);
					}
				} else{
					in  = getInputStream();
					irs = createXMLResultSet();
				}
				
				// Transposing comes before filtering, so filter column indexes refer to the
				// transposed layout.
				if(messageThread.transposeData)
					irs = TransposeRS.doTranspose(irs, messageThread.transposeCol);
				
				if(messageThread.filterData) {
					RunSimpleFilter rsf = new RunSimpleFilter();
					
					FilterInfo filterInfo = messageThread.filterInfo;

					int[] compareOp = filterInfo.getCompareOp();
					int[] colIndex = filterInfo.getColIndex();
					Object[] value = filterInfo.getValue();

					// Entries with any other compare op are skipped. If none are equality, the
					// filter has no conditions.
					for (int i=0; i<filterInfo.getSize(); i++) {	
						// only equality conditions are applied
						if (compareOp[i] == 0) {
							rsf.andCondition(new EqFilter(colIndex[i], value[i]));
						}
					}
					
					irs = rsf.run(irs);
				}
				
				byte[] outdata = null;
				if(messageThread.preProcessData){
					IResultSet ors = preprocess(irs);
					irs.close();
					outdata = writeToBuffer(ors);
					ors.close();
				} else {
					outdata = writeToBuffer(irs);	
				}
				
				// The stream is closed before output is sent. If anything throws earlier, the
				// finally block closes it instead.
				if (in != null)
					in.close();
					
				writeOutput(outdata);
			}
		}catch(IOException ex){
			ex.printStackTrace();
			cleanup(3, "Server failed to read data :" + ex.toString() + "\n");
		}catch (Exception ex){
			ex.printStackTrace();
			cleanup(-2, ex.toString() + "\n");
		}catch(OutOfMemoryError err){
			err.printStackTrace();
			cleanup(2, err.toString() + "\n");
		}catch(Error err){
			err.printStackTrace();
			cleanup(-1, err.toString() + "\n");
		}finally{
			try{
				if (in != null)
					in.close();
			}catch(Exception e){}
		}
	}
}
