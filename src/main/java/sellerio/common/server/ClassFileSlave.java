/*
 * Answers a client request about a Java class that produces data: messageThread.packageLen picks
 * the action and messageThread.infile names the class. Operation 0 replies with whether the class
 * takes input parameters. Operation 1 replies with its input parameter set. Operation 2 replies
 * with the result set it produces for messageThread.inParamSet. Each reply is an int 0 followed by
 * the payload, after which cleanup(0, ...) is called, while any exception instead leads to cleanup
 * with code 3 and the exception text. Result sets are transposed and then filtered when the
 * message thread flags ask for it, and are then buffered and written.
 */
package sellerio.common.server;

import java.io.DataOutputStream;

import sellerio.chart.FilterInfo;
import sellerio.common.network.IConnection;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.CastUtil;
import sellerio.common.util.internal.ClassFileUtil;
import sellerio.common.util.internal.CloseUtils;
import sellerio.queryproc.filter.EqFilter;
import sellerio.queryproc.filter.RunSimpleFilter;
import sellerio.reportdesigner.util.IResultSet;
import sellerio.util.internal.TransposeRS;

/**
 * This class calls java class to produce data.
 */
public class ClassFileSlave extends StreamSlave {

    /**
     * Constructor, initializes member variables.
     */
    public ClassFileSlave(MessageThread messageThread, Server server,
            IConnection socket) {
        super(messageThread, server, socket);
    }

    /**
     * This method does the work.
     */
    public void run() {
        try {
            // Values other than 0, 1 and 2 match no branch, so nothing is written for them.
            int operationType = messageThread.packageLen;
            String className = messageThread.infile;
            // check if it is input parameterized
            if (operationType == 0) {
                boolean inputType = ClassFileUtil.isParameterized(className);
                sendReply(inputType);
            }
            // Get input set
            if (operationType == 1) {
                QueryInParamSet paramSet = ClassFileUtil.getInSet(className);
                sendReply(paramSet);
            }
            if (operationType == 2) {
                Object rs = ClassFileUtil
                        .getResultSet(className, messageThread.inParamSet);
                // The class may return either result set interface; the report designer one is
                // converted with CastUtil, anything else is cast directly, and a failed cast falls
                // to the catch below.
                if (rs instanceof IResultSet) {
                    sendResultSet(CastUtil.cast((IResultSet) rs));
                } else {
                    sendResultSet((sellerio.util.IResultSet) rs);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            cleanup(3, "Server failed to read data: " + ex.toString() + "\n");
        }
    }

    /**
     * Sends whether the class is input parameterized.
     */
    private void sendReply(boolean state) throws Exception {
        DataOutputStream outstream = null;
        try {
            outstream = new DataOutputStream(client_socket.getOutputStream());
            // The leading 0 is the success code the client reads before the payload; the failure
            // path reports code 3 through cleanup instead.
            outstream.writeInt(0);
            outstream.writeBoolean(state);
            cleanup(0, "Finish\n", false);
        } finally {
            CloseUtils.close(outstream);
        }
    }

    /**
     * Sends the input parameter set of the class.
     */
    private void sendReply(QueryInParamSet paramSet) throws Exception {
        DataOutputStream dout = null;
        try {
            dout = new DataOutputStream(client_socket.getOutputStream());
            dout.writeInt(0);
            paramSet.write(dout);
            cleanup(0, "Finish\n", false);
        } finally {
            CloseUtils.close(dout);
        }
    }

    /**
     * Transposes and filters the result set if requested and sends it to the client.
     */
    private void sendResultSet(sellerio.util.IResultSet irs) throws Exception {

        // Transposing runs before filtering, so filter column indexes refer to the transposed
        // layout.
        if (messageThread.transposeData) {
            irs = TransposeRS.doTranspose(irs, messageThread.transposeCol);
        }
        if (messageThread.filterData) {
            RunSimpleFilter rsf = new RunSimpleFilter();
            FilterInfo filterInfo = messageThread.filterInfo;
            int[] compareOp = filterInfo.getCompareOp();
            int[] colIndex = filterInfo.getColIndex();
            Object[] value = filterInfo.getValue();
            for (int i = 0; i < filterInfo.getSize(); i++) {
                // only equality conditions are applied
                if (compareOp[i] == 0) {
                    // Conditions are combined with AND; with operators {0, 2, 0} only the first
                    // and third become EqFilters, and a row must match both.
                    rsf.andCondition(new EqFilter(colIndex[i], value[i]));
                }
            }
            irs = rsf.run(irs);
        }
        writeOutput(writeToBuffer(irs));
    }
}
