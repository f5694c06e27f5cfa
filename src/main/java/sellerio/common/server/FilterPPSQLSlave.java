/*
 * An SQLSlave that, after authentication, fetches a result set and may narrow it using the
 * request's filter conditions. It may also run it through a query processor before serializing it
 * to bytes. The database connection is closed before the bytes are sent. On an exception, the
 * failure message depends on whether a connection was open and whether a query was given.
 */
package sellerio.common.server;

import sellerio.chart.ColDataResultSet;
import sellerio.chart.FilterInfo;
import sellerio.common.network.IConnection;
import sellerio.queryproc.IQueryProc;
import sellerio.queryproc.filter.EqFilter;
import sellerio.queryproc.filter.FilterResultSet;
import sellerio.queryproc.filter.RunSimpleFilter;
import sellerio.util.IResultSet;
import sellerio.util.internal.IQueryProcInfo;

public class FilterPPSQLSlave extends SQLSlave{
	IResultSet irs;
	boolean filterData;
	
	public FilterPPSQLSlave(MessageThread messageThread, Server server,
			IConnection client_socket){
		super (messageThread, server, client_socket);
		filterData = messageThread.filterData;
	}
	
	public void run(){
		try{
			if(authenticate(27587)){
				irs = getResultSet();
				
				// A connection-buffer priority is set only for ColDataResultSet inputs, and its
				// value depends on filterData.
				if(irs instanceof ColDataResultSet){
					if(filterData){
						connectionBuffer.setPriority(dbInfo, messageThread.inParamSet, 4);
					} else {
						connectionBuffer.setPriority(dbInfo, messageThread.inParamSet, 1);
					}	
				}
				
				if(filterData){
					RunSimpleFilter rsf = new RunSimpleFilter();
					
					FilterInfo filterInfo = messageThread.filterInfo;

					int[] compareOp = filterInfo.getCompareOp();
					int[] colIndex = filterInfo.getColIndex();
					Object[] value = filterInfo.getValue();

					// Only entries whose compare op is 0 become equality conditions, and they are
					// combined with AND.
					for (int i=0; i<filterInfo.getSize(); i++) {	
						// only equality conditions are applied
						if (compareOp[i] == 0) {
							rsf.andCondition(new EqFilter(colIndex[i], value[i]));
						}
					}
					
					// irs now holds the filter's output; preprocess relies on this when it casts
					// irs to FilterResultSet.
					irs = rsf.run(irs);
				}
				
				// Serialization finishes before the connection is closed, and the output is sent
				// only after the close.
				byte[] outdata = null;
				
				if(messageThread.preProcessData){
					IResultSet ors = preprocess(irs);
					outdata = writeToBuffer(ors);
					ors.close();
				} else {
					outdata = writeToBuffer(irs);
				}
				
				irs.close();
				
				if(conn != null)
					closeConnection();
				
				writeOutput(outdata);
			}
		} catch (Exception ex) {
			// An open connection means the failure came during retrieval. A blank query passes the
			// raw message through. Otherwise the failure is reported as a connect error.
			if(conn != null){
				closeConnection();
				cleanup(1, "Failed to retrieve data.\n "+ ex.getMessage()+"\n", true);
			} else if (dbInfo.getQuery() == null || dbInfo.getQuery().trim().equals("")){
				cleanup(1, ex.getMessage()+"\n", true);
			} else {
				cleanup(1, "Failed to connect to database\n "+ ex.getMessage()+"\n", true);
			}
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			cleanup(2,err.toString()+"\n", true);
		} catch (Error err) {
			err.printStackTrace();
			cleanup(-1, err.toString()+"\n", true);
		}
	}
	IQueryProcInfo getPreprocessInfo(){
		return messageThread.tsInfo;
	} 
	
	IResultSet preprocess(IResultSet irs) throws Exception{
		try{
			IQueryProcInfo qInfo = getPreprocessInfo();
			// In run, preprocess is reached only when preProcessData is true, which makes this
			// flag true there.
			boolean useObjectBuffer = !filterData || messageThread.preProcessData;
			IQueryProc q = queryProcFactory.createQueryProc(qInfo.getSelectionColType(), useObjectBuffer);
			q.setDrawNullColumn(messageThread.drawNullColumn, messageThread.nullHandleName);
			// When filtering is on, the filtered result set is handed the query processor before
			// being set as its input.
			if(filterData)
				((FilterResultSet)irs).setIQueryProc(q);
			q.setInputResultSet(irs);
			q.setInputInfo(qInfo);	
			q.run();
		
			return q.getOutputRows();
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
	}
}
