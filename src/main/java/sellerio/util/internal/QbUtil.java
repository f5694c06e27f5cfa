/*
 * Collects static helpers for AWT layout, file names, rounding, multi-value parsing and value
 * conversion. It also adapts parameter and query-file objects from sellerio.common.util to the
 * sellerio.util interfaces. The cast overloads choose the adapter: CQueryFileInfo builds on
 * CDatabaseInfo, and its getInParam sends each raw parameter back through cast, so multi-valued
 * ones get CQueryMultiValueInParam. Each adapter keeps a reference to the wrapped object and
 * forwards to it, so changes made through an adapter land on that object. The HTML and URL helpers
 * do no work here and only forward to the class of the same name in sellerio.common.util.internal.
 */
package sellerio.util.internal;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import sellerio.common.formula.Formula;
import sellerio.common.paramquery.ISupportsDefaultSql;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.internal.DataType;
import sellerio.util.ICustomParameterDateFormat;
import sellerio.util.IDatabaseInfo;
import sellerio.util.IJNDIDatabaseInfo;
import sellerio.util.IQueryInParam;
import sellerio.util.IQueryParamValuesProvider;

/**
 * Layout, escaping, URL and parameter helpers. It also holds adapters that expose
 * sellerio.common.util types through the sellerio.util interfaces.
 */
public class QbUtil { 

    //////////////////////////////////////////////////////////////////////
    // 레이아웃 구성을 간편하게 해주는 메소드들 
    //////////////////////////////////////////////////////////////////////
    public static final void add(Container x, Component c, GridBagLayout gbl, GridBagConstraints gbc, int gx, int gy, int w, int h) {
        // Only grid position and span are written to the shared gbc; fill, weights, insets and
        // anchor keep whatever the caller set earlier. GridBagLayout.setConstraints stores a copy,
        // so the same gbc can be reused for the next component. For example, add(p, a, gbl, gbc,
        // 0, 0, 1, 1) followed by add(p, b, gbl, gbc, 1, 0, 2, 1) places b to the right of a,
        // spanning two columns. The container x is expected to use gbl as its layout, or the
        // stored constraints are never consulted.
        gbc.gridx = gx; gbc.gridy = gy;         
        gbc.gridwidth = w; gbc.gridheight = h;
        gbl.setConstraints( c, gbc );
        x.add( c );
    }

    //////////////////////////////////////////////////////////////////////
    // HTML 특수 문자 escape
    //////////////////////////////////////////////////////////////////////
    public static String escapeHTML(String value) {
        return sellerio.common.util.internal.QbUtil.escapeHTML(value);
    }

    public static String escapeHTMLIfNecessary(String value) {
        return sellerio.common.util.internal.QbUtil.escapeHTMLIfNecessary(value);

    }


    /////////////////////////////////////////////////////////////////
    // 레이블과 함께 보여주고 싶은 콤포넌트를 전달하면 패널에 넣어서
    // 리턴한다.
    /////////////////////////////////////////////////////////////////
    public static Panel labelComponent(String label, Component component) {
        Panel panel = new Panel();
        // FlowLayout.LEFT with a 5 pixel horizontal and 2 pixel vertical gap keeps the label and
        // the component on one left-aligned row while space allows, with the label first.
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
        Label lab = new Label(label);
        panel.add(lab);
        panel.add(component);
        return panel;
    }

    
    public  static String getFileName(String filePathAndFileName) {
        // Backslashes become slashes only for the search; replace keeps the length, so idx is also
        // valid in the original string. For example, C:\dir\a.txt gives a.txt. A name with no
        // separator is returned whole, and so is one like dir/ that ends in a separator; a null
        // argument throws NullPointerException.
        String tmp2 = filePathAndFileName.replace('\\', '/');
        int idx = tmp2.lastIndexOf('/');
        if (idx < 0)
            return filePathAndFileName;
        else if (idx + 1 < filePathAndFileName.length())
            return filePathAndFileName.substring(idx + 1);
        else
            return filePathAndFileName;
    }        
    //////////////////////////////////////////////////////////////////////
    // IQueryFileInfo의 파라미터 목록을 sellerio.util.IQueryInParam 배열로 반환
    //////////////////////////////////////////////////////////////////////
    public static IQueryInParam[] getInParam(Object dbInfo) {
        // Anything that is not a common IQueryFileInfo, null included, yields null; otherwise the
        // object goes through cast, which may wrap it, and the parameters are read from the
        // result.
        if( dbInfo instanceof IQueryFileInfo )
            return cast((IQueryFileInfo)dbInfo).getInParam();
        return null;
    }    

    //////////////////////////////////////////////////////////////////////
    ////  sellerio.common.util.IQueryFileInfo 를 
    ////  sellerio.util.IQueryFileInfo 화 시키는데 다음 메소드를 사용합니다.
    //////////////////////////////////////////////////////////////////////
    public static sellerio.util.IQueryFileInfo cast(IQueryFileInfo dbInfo) {
        // An object that already implements sellerio.util.IQueryFileInfo is returned unchanged;
        // only other objects get a new CQueryFileInfo.
        if( dbInfo instanceof sellerio.util.IQueryFileInfo )
            return (sellerio.util.IQueryFileInfo)dbInfo;
        return new CQueryFileInfo(dbInfo);
    }    

    public static IDatabaseInfo cast(sellerio.common.util.IDatabaseInfo dbInfo) {
        // Unlike the overload above, this always builds a new wrapper, even when the argument
        // already implements the target interface.
        return new CDatabaseInfo(dbInfo);
    }

    public static IQueryInParam cast(sellerio.common.util.IQueryInParam dbInfo) {
        // Multi-valued parameters need their own adapter so that getValues and setValues reach the
        // underlying object; every other parameter gets CQueryInParam.
        if( dbInfo instanceof IQueryMultiValueInParam ) 
            return new CQueryMultiValueInParam((IQueryMultiValueInParam)dbInfo);
        else 
            return new CQueryInParam(dbInfo);
    }
    
    /**
     * Serves plain and JNDI database information from one object. The plain getters dereference
     * dbInfo and the JNDI getters dereference jndiInfo. With the JNDI-only constructor, only the
     * JNDI getters and isUseJNDIDataSource may be called. With the other constructor, getJNDIName
     * and getEnvProperties need isUseJNDIDataSource to be true first.
     */
    public static class CDatabaseInfo implements IDatabaseInfo, IJNDIDatabaseInfo {

        sellerio.common.util.IDatabaseInfo dbInfo;
        sellerio.common.util.IJNDIDatabaseInfo jndiInfo;
        boolean isUseJNDIDataSource;
        
        public CDatabaseInfo(sellerio.common.util.IDatabaseInfo dbInfo) {
            // JNDI use is detected only for a concrete QueryFileInfo that reports
            // isUseJNDIDataSource; any other implementation leaves jndiInfo null and the flag
            // false.
            if( dbInfo instanceof sellerio.common.paramquery.QueryFileInfo) {
                QueryFileInfo qfi = (QueryFileInfo)dbInfo;
                if( qfi.isUseJNDIDataSource() ) {
                    this.jndiInfo = (sellerio.common.util.IJNDIDatabaseInfo)dbInfo;
                    this.isUseJNDIDataSource = true;
                }
            }
            // dbInfo is kept in both cases, so the plain getters still work when JNDI is in use.
            this.dbInfo = dbInfo;
        }

        public CDatabaseInfo(sellerio.common.util.IJNDIDatabaseInfo jndiInfo) {
            this.jndiInfo = jndiInfo;
            this.isUseJNDIDataSource = true;
        }

        public String getURLString() {
            return this.dbInfo.getURLString();
        }

        public String getDriverName() {
            return this.dbInfo.getDriverName();
        }

        public String getUserID() {
            return this.dbInfo.getUserID();
        }

        public String getPassword() {
            return this.dbInfo.getPassword();
        }

        public Connection getConnection() {
            return this.dbInfo.getConnection();
        }

        public String getQuery() {
            return this.dbInfo.getQuery();
        }

        public String getJNDIName() {
            return this.jndiInfo.getJNDIName();
        }

        public Hashtable getEnvProperties() {
            return this.jndiInfo.getEnvProperties();
        } 

        public boolean isUseJNDIDataSource() {
            return this.isUseJNDIDataSource;
        }

        /**
         * Gives the same result as getConnection: both ask the wrapped object for its connection,
         * whatever the JNDI flag says.
         */
        public Connection openConnection() {
            return dbInfo.getConnection();
        }
    }

    /**
     * Adapts one common parameter. The basic accessors always forward. The extras, such as
     * getSqlSelect, getDefaultSql, isAllOptionEnabled and getAllOptionLabel, answer only when the
     * wrapped object is a concrete QueryInParam; otherwise they return null or false, and
     * setDefaultSql does nothing.
     */
    public static class CQueryInParam implements IQueryInParam, IQueryParamValuesProvider, ICustomParameterDateFormat {
        
        sellerio.common.util.IQueryInParam param;

        public CQueryInParam(sellerio.common.util.IQueryInParam dbInfo) {
            this.param = dbInfo;
        }

        /**
         * Hands back the wrapped object itself, so the caller and this adapter share one
         * parameter.
         */
        public sellerio.common.util.IQueryInParam getQueryInParam() {
            return param;
        }

        public String getParamName() {
            return param.getParamName();
        }

        public String getPromptName() {
            return param.getPromptName();
        }

        public void setPromptName(String promptName) {
            param.setPromptName(promptName);
        }

        public boolean isMapToColumn() {
            return param.isMapToColumn();
        }

        public void setMapToColumn(boolean isMapToColumn) {
            this.param.setMapToColumn(isMapToColumn);
        }

        public String getTableName() {
            return param.getTableName();
        }

        public void setTableName(String tableName) {
            param.setTableName(tableName);
        }

        public String getColumnName() {
            return param.getColumnName();
        }

        public void setColumnName(String columnName) {
            param.setColumnName(columnName);
        }    

        public int getSqlType() {
            return param.getSqlType();
        }

        public void setSqlType(int sqlType) {
            param.setSqlType(sqlType);
        }    

        public Object getDefaultValue() {
            return param.getDefaultValue();
        }

        /**
         * The argument named param shadows the field: this.param is the wrapped parameter, and
         * param is the query file passed to QueryInParam.getDefaultValue. For any other wrapped
         * type the query file is ignored and the plain default is returned.
         */
        public Object getDefaultValue(QueryFileInfo param) {
            if( this.param instanceof sellerio.common.paramquery.QueryInParam ) {
                QueryInParam qParam = (QueryInParam)this.param;
                return qParam.getDefaultValue(param);
            } else {
                return this.param.getDefaultValue();
            }
        }

        public void setDefaultValue(Object obj) {
            param.setDefaultValue(obj);
        }

        public Object getValue() {
            return param.getValue();
        }

        public void setValue(Object obj) {
            param.setValue(obj);
        }

        public Vector getSelectionChoices() {
            // Here the test is on the common interface rather than the concrete class, so any
            // implementation of IQueryParamValuesProvider supplies choices; all other parameters
            // give null.
            if( this.param instanceof sellerio.common.util.IQueryParamValuesProvider ) {
                sellerio.common.util.IQueryParamValuesProvider provider = 
                    (sellerio.common.util.IQueryParamValuesProvider)this.param;
                return provider.getSelectionChoices();
            } 
            return null;
        }

        public String getDateFormat() {
            if( this.param instanceof sellerio.common.util.ICustomParameterDateFormat ) {
                sellerio.common.util.ICustomParameterDateFormat dateFmt = (sellerio.common.util.ICustomParameterDateFormat)this.param;
                return dateFmt.getDateFormat();
            }
            return null;
        }


        public String getSqlSelect() {
            if( this.param instanceof sellerio.common.paramquery.QueryInParam ) {
                QueryInParam qParam = (QueryInParam)this.param;
                return qParam.getSqlSelect();
            }
            return null;
        }

        public String getDefaultSql() {
            if( this.param instanceof sellerio.common.paramquery.QueryInParam ) {
                QueryInParam qParam = (QueryInParam)this.param;
                return qParam.getDefaultSql();
            }
            return null;
        }

        /**
         * Ignored when the wrapped object is not a QueryInParam, so a later getDefaultSql still
         * returns null.
         */
        public void setDefaultSql(String sql) {
            if( this.param instanceof sellerio.common.paramquery.QueryInParam ) {
                QueryInParam qParam = (QueryInParam)this.param;
                qParam.setDefaultSql(sql);
            }
        }

        public boolean isAllOptionEnabled() {
            if( this.param instanceof sellerio.common.paramquery.QueryInParam ) {
                QueryInParam qParam = (QueryInParam)this.param;
                return qParam.isAllOptionEnabled();
            }
            return false;
        }


        public Formula getDefaultValueVariable() {
            if( this.param instanceof sellerio.common.paramquery.QueryInParam ) {
                QueryInParam qParam = (QueryInParam)this.param;
                return qParam.getDefaultValueVariable();
            }
            return null;
        }

        public String getAllOptionLabel() {
            if( this.param instanceof sellerio.common.paramquery.QueryInParam ) {
                QueryInParam qParam = (QueryInParam)this.param;
                return qParam.getAllOptionLabel();
            }
            return null;
        }

        public boolean isMapToFunctionOnly() {
            if( this.param instanceof sellerio.common.paramquery.QueryInParam ) {
                QueryInParam qParam = (QueryInParam)this.param;
                return qParam.isMapToFunctionOnly();
            }
            return false;
        }
    }

    /**
     * Counterpart of CQueryInParam for multi-valued parameters, and it additionally implements
     * ISupportsDefaultSql. It forwards the same way, but its extras require a concrete
     * QueryMultiValueInParam, and getValues and setValues pass the value list through to the
     * wrapped object.
     */
    public static class CQueryMultiValueInParam 
        implements sellerio.util.IQueryMultiValueInParam, 

                   sellerio.util.IQueryParamValuesProvider, 
                   sellerio.util.ICustomParameterDateFormat,

                   ISupportsDefaultSql {

        IQueryMultiValueInParam param = null;

        public CQueryMultiValueInParam(IQueryMultiValueInParam param ) {
            this.param = param;
        }

        public IQueryMultiValueInParam getQueryInParam() {
            return this.param;
        }


        public String getParamName() {
            return param.getParamName();
        }

        public String getPromptName() {
            return param.getPromptName();
        }

        public void setPromptName(String promptName) {
            param.setPromptName(promptName);
        }

        public boolean isMapToColumn() {
            return param.isMapToColumn();
        }

        public void setMapToColumn(boolean isMapToColumn) {
            this.param.setMapToColumn(isMapToColumn);
        }

        public String getTableName() {
            return param.getTableName();
        }

        public void setTableName(String tableName) {
            param.setTableName(tableName);
        }

        public String getColumnName() {
            return param.getColumnName();
        }

        public void setColumnName(String columnName) {
            param.setColumnName(columnName);
        }    

        public int getSqlType() {
            return param.getSqlType();
        }

        public void setSqlType(int sqlType) {
            param.setSqlType(sqlType);
        }    

        public Object getDefaultValue() {
            return param.getDefaultValue();
        }

        /**
         * As in CQueryInParam, the argument shadows the field; the query file is used only by a
         * concrete QueryMultiValueInParam.
         */
        public Object getDefaultValue(QueryFileInfo param) {
            if( this.param instanceof QueryMultiValueInParam ) { 
                QueryMultiValueInParam qParam = (QueryMultiValueInParam)this.param;
                return qParam.getDefaultValue(param);
            } else {
                return this.param.getDefaultValue();
            }
        }

        public void setDefaultValue(Object obj) {
            param.setDefaultValue(obj);
        }

        public Object getValue() {
            return param.getValue();
        }

        public void setValue(Object obj) {
            param.setValue(obj);
        }

        public Vector getValues() {
            return param.getValues();
        }

        public void setValues(Vector vs) {
            param.setValues(vs);
        }


        public Vector getSelectionChoices() {
            if( this.param instanceof sellerio.common.util.IQueryParamValuesProvider ) {
                sellerio.common.util.IQueryParamValuesProvider provider = 
                    (sellerio.common.util.IQueryParamValuesProvider)this.param;
                return provider.getSelectionChoices();
            }
            return null;
        }

        public String getDateFormat() {
            if( this.param instanceof sellerio.common.util.ICustomParameterDateFormat ) {
                sellerio.common.util.ICustomParameterDateFormat dateFmt = (sellerio.common.util.ICustomParameterDateFormat)this.param;
                return dateFmt.getDateFormat();
            }
            return null;
        }


        public String getSqlSelect() {
            if( this.param instanceof QueryMultiValueInParam ) {
                QueryMultiValueInParam qParam = (QueryMultiValueInParam)this.param;
                return qParam.getSqlSelect();
            }
            return null;
        }

        public String getDefaultSql() {
            if( this.param instanceof QueryMultiValueInParam ) {
                QueryMultiValueInParam qParam = (QueryMultiValueInParam)this.param;
                return qParam.getDefaultSql();
            }
            return null;
        }

        public void setDefaultSql(String sql) {
            if( this.param instanceof QueryMultiValueInParam ) {
                QueryMultiValueInParam qParam = (QueryMultiValueInParam)this.param;
                qParam.setDefaultSql(sql);
            }
        }

        public Formula getDefaultValueVariable() {
            if( this.param instanceof QueryMultiValueInParam ) {
                QueryMultiValueInParam qParam = (QueryMultiValueInParam)this.param;
                return qParam.getDefaultValueVariable();
            }
            return null;
        }

        public boolean isAllOptionEnabled() {
            if( this.param instanceof QueryMultiValueInParam ) {
                QueryMultiValueInParam qParam = (QueryMultiValueInParam)this.param;
                return qParam.isAllOptionEnabled();
            }
            return false;
        }

        public String getAllOptionLabel() {
            if( this.param instanceof QueryMultiValueInParam ) {
                QueryMultiValueInParam qParam = (QueryMultiValueInParam)this.param;
                return qParam.getAllOptionLabel();
            }
            return null;
        }

        public boolean isMapToFunctionOnly() {
            if( this.param instanceof QueryMultiValueInParam ) {
                QueryMultiValueInParam qParam = (QueryMultiValueInParam)this.param;
                return qParam.isMapToFunctionOnly();
            }
            return false;
        }
    }

    /**
     * Adds parameter access on top of CDatabaseInfo. Its own dbInfo field hides the superclass
     * field of the same name; both hold the same object. The inherited getters read the superclass
     * field, and getInParam reads this one. super(dbInfo) also runs the JNDI detection.
     */
    public static class CQueryFileInfo extends CDatabaseInfo implements sellerio.util.IQueryFileInfo {
        IQueryFileInfo dbInfo;
        
        public CQueryFileInfo(IQueryFileInfo dbInfo) {
            super(dbInfo);
            this.dbInfo = dbInfo;
        }

        public IQueryFileInfo getIQueryFileInfo() {
            return this.dbInfo;
        }

        public IQueryInParam [] getInParam() {
            sellerio.common.util.IQueryInParam [] oparam = null;
            // Sources are tried in order. An object already implementing
            // sellerio.util.IQueryFileInfo returns its own array, unwrapped. The reportdesigner
            // interface and a concrete QueryFileInfo give raw arrays that are wrapped below. Any
            // other type leaves oparam null.
            if( this.dbInfo instanceof sellerio.util.IQueryFileInfo )
                return ((sellerio.util.IQueryFileInfo)this.dbInfo).getInParam();
            else if (this.dbInfo instanceof sellerio.reportdesigner.util.IQueryFileInfo)
                oparam = ((sellerio.reportdesigner.util.IQueryFileInfo)this.dbInfo).getInParam();
            else if (this.dbInfo instanceof sellerio.common.paramquery.QueryFileInfo )
                oparam = ((sellerio.common.paramquery.QueryFileInfo)this.dbInfo).getInParam();
            // Returns null when no array was found or the source returned null; an empty source
            // array gives an empty result.
            if( oparam == null ) return null;
            IQueryInParam[] param = new IQueryInParam[oparam.length];
            for( int i = 0; i < oparam.length; i++) {
                // Each element goes through cast, so multi-valued parameters get
                // CQueryMultiValueInParam and the rest get CQueryInParam, each at its original
                // position.
                param[i] = QbUtil.cast(oparam[i]);
            }
            return param;
        }
    }    

    public static double roundUp(double val) {
        // Rounds to two decimals with Math.rint, which goes to the nearest value and sends ties to
        // the even neighbour, so despite the name it does not round up. For example, 1.236 gives
        // 1.24 and 1.234 gives 1.23, while 0.125 becomes 12.5, then 12, then 0.12.
        return Math.rint(val * 100) / 100;
    }



    //////////////////////////////////////////////////////////////////////////////////
    /**
      * 'val1', 'val2', 'val3' 와 같은 문자열을 주면, <br>
      * 각각의 토큰을 Vector의 element로 넣어서 Vector를 생성합니다. <br>
      * 숫자 토큰은 문자열로 변환해서 넣습니다. 읽는 중 오류가 나면 null을 리턴합니다.
      @param valueString - 'val1', 'val2', 'val3'과 같은 문자열 값
    */
    public static Vector readMultiValues(String valueString) {
        // A null input returns null without tokenizing.
        if( valueString == null )
            return null;
        
        try {
            //////////////////////////////////////////////////////////////////////////////////
            Vector vect = new Vector() ;
            // Uses StreamTokenizer's default syntax. Text inside single or double quotes comes
            // back in sval, unquoted words also set sval, numbers are parsed as doubles, and an
            // unquoted slash starts a comment that drops the rest of the line. So 'val1', 'val2',
            // 3 gives "val1", "val2" and "3.0".
            StreamTokenizer st = new StreamTokenizer(new java.io.StringReader(valueString));
            int ttype = st.nextToken() ;
            while( ttype != st.TT_EOF ) {
                if( ttype == st.TT_NUMBER ) {
                    vect.addElement(st.nval+"") ;
                } else  
                    if( st.sval != null ) {
                        vect.addElement(st.sval) ;
                    }
                ttype = st.nextToken() ;
            }
        
            return vect;
            //////////////////////////////////////////////////////////////////////////////////
        } catch( Exception ex ) {
        }
        return null;
    }

    public static Vector getMultiValueObject(int sqlType, String[] strValues) {
        return getMultiValueObject(sqlType, strValues, null);
    }

    public static Vector getMultiValueObject( int sqlType, String[] strValues, String dateFormat) {
        // Adds one element per input string, in order. A string that fails to convert adds null
        // instead of stopping the loop, so the size always equals strValues.length. A null array
        // throws NullPointerException.
        Vector valueObjects = new Vector();
        for (String strValue : strValues) {
            Object valueObject = getValueObject(sqlType, strValue, dateFormat);
            valueObjects.addElement(valueObject);
        }
        return valueObjects;
    }

    public static Object getValueObject(int sqlType, String strValue) {
        return getValueObject(sqlType, strValue, null);
    }

    public static Object getValueObject( int sqlType, String strValue, String dateFormat) {
        Object obj = null;

        try {
            // The SQL type is first mapped to a DataType type code; dateFormat is null when a
            // shorter overload is used. Conversion errors are printed and the method returns null.
            obj = DataType.createObject(strValue, DataType.mapType(sqlType), dateFormat);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return obj;
    }

    public static String urlEncode(String url) {
        return sellerio.common.util.internal.QbUtil.urlEncode(url);
    }

    public static String urlEncode2(String url) {
        // Forwards to encodeURIComponent, which is a different routine from the one behind
        // urlEncode.
        return sellerio.common.util.internal.QbUtil.encodeURIComponent(url);
    }

    public static String urlEncode2IfNecessary(String url) {
        return sellerio.common.util.internal.QbUtil.urlEncode2IfNecessary(url);
    }

    public static String urlDecode(String url) {
        return sellerio.common.util.internal.QbUtil.urlDecode(url);
    }

    public static String fixUrlString(String url) {
        return sellerio.common.util.internal.QbUtil.fixUrlString(url);
    }

    /**
      List의 각 요소를 문자열로 변환해서 String 배열로 리턴한다. 
      */
    public static <T>  String [] toStringArray(List<T> list) {
        Iterator<T> it = list.iterator();
        String [] result = new String[list.size()];
        int i = 0;
        while(it.hasNext()) {
            // String concatenation turns each element into its string form, and a null element
            // into the text "null". The array is sized from size() before iterating, so the list
            // must not change during the call.
            result[i] = it.next()+"";
            i++;
        }
        return result;
    }

}
