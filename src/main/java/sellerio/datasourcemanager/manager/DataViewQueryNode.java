package sellerio.datasourcemanager.manager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.ReadDataFile;
import sellerio.querybuilder.designer.QueryMain;

/**
 * A data view node
 */
public class DataViewQueryNode extends DefaultDataSourceNode {

    /**
     * queryFile is opened as given, but dataViewFile is resolved against QueryMain.QUERYDIR.
     */
    private String queryFile, query, dataViewFile;

    //values for IN predicate; null if there are no IN parameters
    private QueryInParamSet inSet = null;
    /**
     * True once inSet is known, either loaded from the file or set. A file without parameters
     * leaves it false, so the file is read again on every call.
     */
    private boolean ready = false;

    //[0] is the data view file content and [1] the query file content
    private byte[][] data = null;

    /**
     * Flag kept for callers and never read inside this class.
     */
    private boolean justCreated = false;

    public DataViewQueryNode(String s) {
        super(s);
    }

    /**
     * Gets the data set name
     */
    public String getName() {
        return (String) getUserObject();
    }

    /**
     * Sets the data set name
     */
    public void setName(String s) {
        setUserObject(s);
    }

    /**
     * Gets the query file of this data view
     */
    public String getQueryFile() {
        return queryFile;
    }


    /**
     * Gets the dataview file of this data view
     */
    public String getDataViewFile() {
        return dataViewFile;
    }

    /**
     * Sets the dataview file of this data view.
     * @param qf The dataview file
     */
    public void setDataViewFile(String qf) {
        dataViewFile = qf;
    }

    /**
     * Sets the query file of this data view.
     * @param qf The query file
     */
    public void setQueryFile(String qf) {
        queryFile = qf;
    }

    /**
     * Gets the SQL statement
     */
    public String getSQL() {
        return query;
    }

    /**
     * Set the SQL statement.
     */
    public void setSQL(String q) {
        query = q;
    }

    /**
     * Gets the IN parameter set, reading it from the query file if not yet loaded
     */
    public QueryInParamSet getInSet(){
    	// Needs a non-null queryFile. A null queryFile throws inside the try, the exception is
    	// swallowed, and the current inSet (possibly null) is returned.
    	if (ready) return inSet;
        try {
            ReadDataFile readfile = new ReadDataFile();
            String file = queryFile;
            // The suffix check ignores case, so "X.DVW" is not given a second extension.
            if (!file.toUpperCase().endsWith(".dvw".toUpperCase())) file += ".dvw";
            DataInputStream in = readfile.getInputStream(file);

            int version=in.readInt();
            // Files with version 0 or lower carry no parameter section and leave inSet untouched.
            if (version>=1) {
                boolean hasParam=in.readBoolean();
                if (hasParam) {
                    int chartversion = in.readInt();
                    inSet = QueryInParamSet.read(in, chartversion);
                    ready = true;
                }
            }

            // On a read failure the stream is not closed here, and every exception is swallowed.
            in.close();
        } catch (Exception ex) {}
        return inSet;
    }

    /**
     * Sets the IN parameter set
     */
    public void setInSet(QueryInParamSet set){
        // Marking the set ready stops getInSet from overwriting a value set here, including null.
        inSet = set; ready = true;
    }

    /**
     * Sets the data byte arrays
     */
    public void setBytes(byte[][] bytes){
        data = bytes;
    }

    /**
     * Gets the data byte arrays, reading them from the files if not yet loaded
     */
    public byte[][] getBytes(){
		// Both file names are required, because the result always holds both file contents.
		if (queryFile == null) return null;
	    if (dataViewFile == null) return null;
        // The result is cached. A later change to either file name does not reload it until
        // setBytes(null) is called.
        if (data != null) return data;
        try {
            ReadDataFile readfile = new ReadDataFile();
            String file = QueryMain.QUERYDIR + dataViewFile;
            if (!file.toUpperCase().endsWith(".dvw".toUpperCase())) file += ".dvw";
            DataInputStream in = readfile.getInputStream(file);
            ByteArrayOutputStream bstream = new ByteArrayOutputStream();

            // Reads byte by byte until end of stream, copying the whole file unchanged.
            int c = in.read();
            while (c != -1) {
                bstream.write(c);
                c = in.read();
            }
            in.close();
            bstream.close();

            // Slot 0 holds the data view file and slot 1 the query file, matching the field
            // comment.
            byte[][] d2 = new byte[2][];
            d2[0] = bstream.toByteArray();

            file = queryFile;
            if (!file.toUpperCase().endsWith(".dvw".toUpperCase())) file += ".dvw";
            in = readfile.getInputStream(file);

            bstream = new ByteArrayOutputStream();
            c = in.read();
            while (c != -1) {
                bstream.write(c);
                c = in.read();
            }
            in.close();
            bstream.close();

            d2[1] = bstream.toByteArray();
            data = d2;
            return data;
        } catch (Exception ex) {
            // Any failure returns null and leaves data unset, so the next call tries again.
            return null;
        }
    }

    public boolean isJustCreated() {
        return justCreated;
    }

    public void setJustCreated(boolean c) {
        justCreated = c;
    }
}
