/*
 * Rewrites SQL text so that rows are limited by a security level, using a list of SecParamInfo
 * entries tied to a data source (JDBC driver and URL, or JNDI name, context factory and provider
 * URL) and a table. Each public entry point first calls isValidLevel on the query's tables: 0
 * leaves the query unchanged, 2 raises SecuredParameterException, and 1 goes on to
 * appendConditionsToQuery. That method masks parentheses and keywords with placeholder tokens,
 * adds WHERE conditions to each nested subquery and then to the top level, and restores the tokens
 * at the end. The param-report and param-chart methods also force the values of matching input
 * parameters to what the entry allows for the level.
 */
package sellerio.common.util;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.parser.GenericParser;
import sellerio.common.util.internal.QbDebug;
import sellerio.reportdesigner.ReportAPI.DBInfo;
import sellerio.util.SimpleQueryFileInfo;
import sellerio.util.internal.QbUtil;

public class SecParamInfoList {
    /**
     * Placeholder tokens written in place of real brackets and keywords while the query is
     * rewritten, so the bracket regex and the SELECT test no longer see text already handled;
     * revertReplacements turns each one back into "(", ")", "SELECT", "FROM" or "WHERE".
     */
    public static final String LEFT_BRACKET_REPLACEMENT  = "<l#E#f#T>";
    public static final String RIGHT_BRACKET_REPLACEMENT = "<R#i#G#h#T>";
    public static final String SELECT_REPLACEMENT        = "<s#E#l#E#c#T>";
    public static final String FROM_REPLACEMENT          = "<F#r#O#m>";
    public static final String WHERE_REPLACEMENT         = "<W#h#e#R#e>";
    /**
     * Raw Vector of SecParamInfo entries, filled through add; every lookup walks it in insertion
     * order, so in isValidLevel the first covering entry that denies the level decides the result.
     */
    protected Vector infoList = new Vector();
    
    /**
     * True when any entry for the table part of colName reports the level as secured; the column
     * part is ignored.
     */
    public boolean isSecured(String colName,String secLevel) {
        for(int i = 0;i < infoList.size();i ++) {
            SecParamInfo tmp = (SecParamInfo)infoList.elementAt(i);
            // The table part is everything before the last dot, so "SALES.ORDERS.AMOUNT" gives
            // "SALES.ORDERS", and a name with no dot is compared whole as a table name.
            int tidx = colName.lastIndexOf('.');
            String tName = colName;
            if(tidx >= 0)
                tName = colName.substring(0,tidx);
            if(tmp.getTableName().equals(tName))
                if(tmp.isSecured(secLevel))
                    return true;
        }
        return false;
    }
    
    /**
     * Unlike isSecured, this compares columns: colName may be the bare column ("AMOUNT") or the
     * table-qualified form ("ORDERS.AMOUNT"), both compared case-sensitively.
     */
    public boolean isSecuredColumn(String colName,String secLevel) {
        for(int i = 0;i < infoList.size();i ++) {
            SecParamInfo tmp = (SecParamInfo)infoList.elementAt(i);
            if((tmp.getColumnName().equals(colName)) || ((tmp.getTableName()+"."+tmp.getColumnName()).equals(colName))) {
                if(tmp.isSecured(secLevel))
                    return true;
            }
        }
        return false;
    }

    /**
     * Collects the entries whose match accepts these tables and this JDBC driver and URL; the
     * level-4 debug lines dump every entry examined, matching or not.
     */
    protected Vector getParamInfos(String tblNames[][],String driver,String dbURL) {
        Vector res = new Vector();
        QbDebug.println(4,"PARAM INFO SQL [DRIVER] = "+driver);
        QbDebug.println(4,"PARAM INFO SQL [URL] = "+dbURL);
        for(int i = 0;i < infoList.size();i ++) {
            SecParamInfo tmp = (SecParamInfo)infoList.elementAt(i);
            QbDebug.println(4,"SEC XML [DRIVER] = "+tmp.getDriver());
            QbDebug.println(4,"SEC XML [URL] = "+tmp.getDBUrl());
            QbDebug.println(4,"SEC XML [TABLE NAME] = "+tmp.getTableName());
            QbDebug.println(4,"SEC XML [COL NAME] = "+tmp.getColumnName());
            QbDebug.println(4,"SEC XML [SEC LEVELS] = "+tmp.getSecurityLevels());
            if(tmp.match(tblNames,driver,dbURL)) {   
                res.add(tmp);
            }
        }
        return res;
    }

    /**
     * JNDI twin of the driver overload: the same filter, but the data-source test is delegated to
     * match with the JNDI name, context factory and provider URL.
     */
    protected Vector getParamInfos(String tblNames[][],String JNDIName,String contextFactory,String providerURL) {
        Vector res = new Vector();
        QbDebug.println(4,"PARAM INFO SQL [JNDIName] = "+JNDIName);
        for(int i = 0;i < infoList.size();i ++) {
            SecParamInfo tmp = (SecParamInfo)infoList.elementAt(i);
            
            QbDebug.println(4,"SEC XML [JNDI NAME] = "+tmp.getJNDIName());
            QbDebug.println(4,"SEC XML [CONTEXT FACTORY] = "+tmp.getContextFactory());
            QbDebug.println(4,"SEC XML [PROVIDER URL] = "+tmp.getProviderURL());
            QbDebug.println(4,"SEC XML [TABLE NAME] = "+tmp.getTableName());
            QbDebug.println(4,"SEC XML [COL NAME] = "+tmp.getColumnName());
            QbDebug.println(4,"SEC XML [SEC LEVELS] = "+tmp.getSecurityLevels());
            if(tmp.match(tblNames,JNDIName,contextFactory,providerURL))
                res.add(tmp);
        }
        return res;
    }

    /**
     * Entries are appended with no check for duplicates, so two entries for the same table and
     * column are both applied.
     */
    public void add(SecParamInfo info) {
        infoList.add(info);
    }
    
    /**
     * Returns 0 when no entry for this driver and URL names a table of the query, 2 when a
     * covering entry denies secLevel, and 1 otherwise; appendConditionsToQuery and
     * appendConditionsForChart map these to "leave unchanged", "throw" and "add conditions".
     */
    public int isValidLevel(String driver,String dbURL,String tblNames[][],String secLevel) {
        QbDebug.println(4,"USER SEC LEVEL = "+secLevel);
        QbDebug.println(4,"DATAVIEW SQL [DRIVER] = "+driver);
        QbDebug.println(4,"DATAVIEW SQL [URL] = "+dbURL);
        boolean matchTable = false;
        for(int i = 0;i < infoList.size();i ++) {
            SecParamInfo tmp = (SecParamInfo)infoList.elementAt(i);
            QbDebug.println(4,"SEC XML [DRIVER] = "+tmp.getDriver());
            QbDebug.println(4,"SEC XML [URL] = "+tmp.getDBUrl());
            QbDebug.println(4,"SEC XML [TABLE NAME] = "+tmp.getTableName());
            QbDebug.println(4,"SEC XML [COL NAME] = "+tmp.getColumnName());
            QbDebug.println(4,"SEC XML [SEC LEVELS] = "+tmp.getSecurityLevels());

            boolean matchDriver = false;
            boolean matchUrl = false;
            // Driver and URL are compared case-insensitively, and both must match before the
            // entry's table is looked at.
            if(driver.equalsIgnoreCase(tmp.getDriver()))
                matchDriver = true;
            if(dbURL.equalsIgnoreCase(tmp.getDBUrl()))
                matchUrl = true;

            QbDebug.println(4,"DRIVER MATCH = "+matchDriver);
            QbDebug.println(4,"URL MATCH = "+matchUrl);

            if(matchDriver && matchUrl) {
                boolean matchEntry = false;
                // Each row of tblNames is a pair from getTableNamesAndAliases: [0] is the table
                // name, [1] its alias, so an entry for "ORDERS" matches "FROM ORDERS o" through
                // the name and an entry for "o" through the alias.
                for(int j = 0;j < tblNames.length;j ++) {
                    if(tmp.getTableName().equals(tblNames[j][0]) || tmp.getTableName().equals(tblNames[j][1])) {
                        matchTable = true;
                        matchEntry = true;
                        QbDebug.println(4,"MATCH TBL = "+tblNames[j][0]);

                        // One table match is enough to mark the entry as covering the query, so
                        // the scan stops here.
                        break;
                    }
                }
                // Only an entry that covers a table in the query is checked for denial.
                if(matchEntry) {
                    if(tmp.isDenied(secLevel))
                        return 2;
                }
                
            }
        }
        // Reached only when no covering entry denied the level: with, say, two entries for the
        // same driver and URL but neither naming a query table, matchTable stays false and the
        // result is 0.
        if(!matchTable)
            return 0;
        return 1;
    }

    /**
     * Same contract and return codes as the driver overload, with the data source identified by
     * JNDI name, context factory and provider URL.
     */
    public int isValidLevel(String JNDIName,String contextFactory,String providerURL,String tblNames[][],String secLevel) {
        QbDebug.println(4,"USER SEC LEVEL = "+secLevel);
        QbDebug.println(4,"SEC XML [JNDI NAME] = "+JNDIName);
        QbDebug.println(4,"SEC XML [CONTEXT FACTORY] = "+contextFactory);
        QbDebug.println(4,"SEC XML [PROVIDER URL] = "+providerURL);

        boolean matchTable = false;
        for(int i = 0;i < infoList.size();i ++) {
            SecParamInfo tmp = (SecParamInfo)infoList.elementAt(i);
            
            QbDebug.println(4,"SEC XML [JNDI NAME] = "+tmp.getJNDIName());
            QbDebug.println(4,"SEC XML [CONTEXT FACTORY] = "+tmp.getContextFactory());
            QbDebug.println(4,"SEC XML [PROVIDER URL] = "+tmp.getProviderURL());
            QbDebug.println(4,"SEC XML [TABLE NAME] = "+tmp.getTableName());
            QbDebug.println(4,"SEC XML [COL NAME] = "+tmp.getColumnName());
            QbDebug.println(4,"SEC XML [SEC LEVELS] = "+tmp.getSecurityLevels());

            boolean matchJNDIName = false;
            boolean matchContextFactory = false; 
            boolean matchProviderURL = false;
            if(JNDIName.equalsIgnoreCase(tmp.getJNDIName()))
                matchJNDIName = true;
            
            // An unspecified context factory is treated as a match
            if(contextFactory == null || contextFactory.trim().length() == 0) {
                matchContextFactory = true;
            }
            else {
                if(contextFactory.equalsIgnoreCase(tmp.getContextFactory()))
                    matchContextFactory = true;
            }

            // An unspecified provider URL is treated as a match
            if(providerURL == null || providerURL.trim().length()==0) {
                matchProviderURL = true;
            }
            else {
                if(providerURL.equalsIgnoreCase(tmp.getProviderURL()))
                    matchProviderURL = true;
            }

            QbDebug.println(4,"JNDI NAME MATCH = "+matchJNDIName);
            QbDebug.println(4,"CONTEXT fACTORY MATCH = "+matchContextFactory);
            QbDebug.println(4,"PROVIDER URL MATCH = "+matchProviderURL);

            if(matchJNDIName && matchContextFactory && matchProviderURL) {
                boolean matchEntry = false;
                // This loop does not break on the first match, but further matches only set the
                // same flags again, so the result is the same as in the driver overload.
                for(int j = 0;j < tblNames.length;j ++) {
                    if(tmp.getTableName().equals(tblNames[j][0]) || tmp.getTableName().equals(tblNames[j][1])) {
                        matchTable = true;
                        matchEntry = true;
                        QbDebug.println(4,"MATCH TBL = "+tblNames[j][0]);
                    }
                }
                // As in the driver overload, only an entry that covers a table in the query is
                // checked for denial.
                if(matchEntry) {
                    if(tmp.isDenied(secLevel))
                        return 2;
                }
            }
        }
        if(!matchTable)
            return 0;
        return 1;
    }

    /**
     * Rewrites the query held in a report DBInfo in place and returns the same object; a denied
     * level surfaces as SecuredParameterException from appendConditionsToQuery.
     */
    public DBInfo appendConditions(DBInfo dbInfo,String secLevel) throws SecuredParameterException {
        if(!dbInfo.isUseJNDIDataSource()) 
            dbInfo.setQuery(appendConditionsToQuery(dbInfo.getDriverName(),dbInfo.getURLString(),dbInfo.getQuery(),secLevel));
        else
            dbInfo.setQuery(appendConditionsToQuery(dbInfo.getJNDIName(),dbInfo.getContextFactory(),dbInfo.getProviderURL(),dbInfo.getQuery(),secLevel));
        return dbInfo;
    }

    /**
     * Chart variant: it calls isValidLevel itself so a query with no covered tables returns
     * without touching dbInfo, then lets appendConditionsToQuery do the rewrite.
     */
    public void appendConditionsForChart(sellerio.ChartAPI.DBInfo dbInfo,String secLevel) throws SecuredParameterException {
        if(!dbInfo.isUseJNDIDataSource()) {
            int result = isValidLevel(dbInfo.getDriverName(),dbInfo.getURLString(),getTableNamesAndAliases(dbInfo.getQuery()),secLevel);
            if(result == 0) return;
            if(result == 2) throw new SecuredParameterException();
            dbInfo.setQuery(appendConditionsToQuery(dbInfo.getDriverName(),dbInfo.getURLString(),dbInfo.getQuery(),secLevel));
        } else {
            int result = isValidLevel(dbInfo.getJNDIName(),dbInfo.getContextFactory(),dbInfo.getProviderURL(),getTableNamesAndAliases(dbInfo.getQuery()),secLevel);
            if(result == 0) return;
            if(result == 2) throw new SecuredParameterException();
            dbInfo.setQuery(appendConditionsToQuery(dbInfo.getJNDIName(),dbInfo.getContextFactory(),dbInfo.getProviderURL(),dbInfo.getQuery(),secLevel));
        }
    }

    /**
     * Forces secured input parameters to values permitted for secLevel, keeping a user's current
     * value where it is still allowed, and returns a new SimpleQueryFileInfo that carries the
     * in-params and the query with conditions appended.
     */
    public sellerio.util.IQueryFileInfo appendCondtionForParamChart(sellerio.util.IQueryFileInfo iqueryFileInfo,String secLevel) throws Exception {
        String query = iqueryFileInfo.getQuery();
        boolean isJNDI = false;
        // Only a QbUtil.CQueryFileInfo can say it uses JNDI; any other implementation is handled
        // through its driver and URL.
        if(iqueryFileInfo instanceof QbUtil.CQueryFileInfo)
            isJNDI = ((QbUtil.CQueryFileInfo)iqueryFileInfo).isUseJNDIDataSource();

        QbDebug.println(4,"USER SEC LEVEL = "+secLevel);
        Vector vect;
        if(isJNDI) {
            String providerURL = null;
            String contextFactory = null;
            Hashtable env = ((QbUtil.CQueryFileInfo)iqueryFileInfo).getEnvProperties();
            // The keys are the standard JNDI environment properties for the provider URL and
            // initial context factory; with a null or empty environment both stay null, which
            // isValidLevel treats as matching any entry.
            if(env != null && env.size() > 0) {
                providerURL = (String)env.get("java.naming.provider.url");
                contextFactory = (String)env.get("java.naming.factory.initial");
            }
            vect = getParamInfos(getTableNamesAndAliases(query),((QbUtil.CQueryFileInfo)iqueryFileInfo).getJNDIName(),contextFactory,providerURL);
        } else {
            vect = getParamInfos(getTableNamesAndAliases(query),iqueryFileInfo.getDriverName(),iqueryFileInfo.getURLString());
        }

        // Only entries that apply to this query's tables and data source and are secured for the
        // level affect the parameters.
        for(int i = 0;i < vect.size();i ++) {
            SecParamInfo tmp = (SecParamInfo)vect.elementAt(i);
            if(tmp.isSecured(secLevel)) {
                for(int j = 0;j < iqueryFileInfo.getInParam().length;j ++) {
                    sellerio.util.IQueryInParam iparam = iqueryFileInfo.getInParam()[j];
                    if(iparam.getTableName().equalsIgnoreCase(tmp.getTableName())) {
                        // A parameter matches when its table equals the entry's table (ignoring
                        // case) and its column, or its table-qualified column, lines up with the
                        // entry's column in either form, for example param ORDERS/REGION against
                        // entry column "REGION" or "ORDERS.REGION".
                        if(iparam.getColumnName().equalsIgnoreCase(tmp.getColumnName()) || iparam.getColumnName().equalsIgnoreCase(tmp.getTableName()+"."+tmp.getColumnName()) || tmp.getColumnName().equalsIgnoreCase(iparam.getTableName()+"."+iparam.getColumnName()) ) {
                            Object valObj = tmp.getObject(secLevel);
                            if(iparam instanceof sellerio.util.IQueryMultiValueInParam) {
                                // A single permitted value is wrapped in a one-element Vector,
                                // since multi-value parameters take Vectors as default and values.
                                if(!(valObj instanceof Vector)) {
                                    Vector v2 = new Vector();
                                    v2.add(valObj);

                                    ((sellerio.util.IQueryMultiValueInParam)iparam).setDefaultValue(v2);
                                    // The user's selection is replaced only when its first element
                                    // differs from the permitted value as a string, so a matching
                                    // choice is left as it is.
                                    if(!(((Vector)iparam.getValue()).get(0).toString().equals(valObj))) {
                                        ((sellerio.util.IQueryMultiValueInParam)iparam).setValues(v2);
                                    }
                                } else {
                                    
                                    ((sellerio.util.IQueryMultiValueInParam)iparam).setDefaultValue(valObj);
                                }
                            }
                            else {
                                // When several values are permitted, the first becomes the default
                                // and the current value is reset to it only when it is not one of
                                // them; for permitted [A, B] a current value B is kept and C
                                // becomes A.
                                if(valObj instanceof Vector) {
                                    Object obj = ((Vector)valObj).elementAt(0);
                                    iparam.setDefaultValue(obj);
                                    if(!((Vector)valObj).contains(iparam.getValue())) {
                                        iparam.setValue(obj);
                                    }
                                } else {
                                    iparam.setDefaultValue(valObj);
                                    // A single permitted value overrides the current value only
                                    // when their string forms differ.
                                    if(!(valObj.toString().equals(iparam.getValue()))) {
                                        iparam.setValue(valObj);
                                    }
                                }
                            }
                        } 
                    } 
                }
            }
        }
        
        // The rewritten query is put on a new SimpleQueryFileInfo rather than on iqueryFileInfo,
        // so the caller's own query text stays as it was.
        SimpleQueryFileInfo sqf = null;
        if(isJNDI) {
            String providerURL = null;
            String contextFactory = null;
            Hashtable env = ((QbUtil.CQueryFileInfo)iqueryFileInfo).getEnvProperties();
            if(env != null && env.size() > 0) {
                providerURL = (String)env.get("java.naming.provider.url");
                contextFactory = (String)env.get("java.naming.factory.initial");
            }
            sqf = new SimpleQueryFileInfo(((QbUtil.CQueryFileInfo)iqueryFileInfo).getJNDIName(),iqueryFileInfo.getQuery(),env);
            sqf.setInParam(iqueryFileInfo.getInParam());
            // The rewrite starts from query, the text read at entry, and runs the isValidLevel
            // check again, so a denied level throws here.
            sqf.setQuery(appendConditionsToQuery(((QbUtil.CQueryFileInfo)iqueryFileInfo).getJNDIName(),contextFactory,providerURL,query,secLevel));
        }
        else {
            sqf = new SimpleQueryFileInfo(iqueryFileInfo.getURLString(),iqueryFileInfo.getDriverName(),iqueryFileInfo.getUserID(),iqueryFileInfo.getPassword(),iqueryFileInfo.getQuery());
            sqf.setInParam(iqueryFileInfo.getInParam());
            sqf.setQuery(appendConditionsToQuery(iqueryFileInfo.getDriverName(),iqueryFileInfo.getURLString(),query,secLevel));
        }
        return sqf;
    }

    /**
     * Report counterpart of appendCondtionForParamChart, differing in two ways: it mutates and
     * returns queryFileInfo itself, and it overwrites every matching parameter's value and default
     * without looking at the current value.
     */
    public QueryFileInfo appendConditionForParamReport(QueryFileInfo queryFileInfo,String secLevel) throws Exception {
        String query = queryFileInfo.getQuery();
        boolean isJNDI = queryFileInfo.isUseJNDIDataSource();

        QbDebug.println(4,"USER SEC LEVEL = "+secLevel);

        Vector vect;
        if(isJNDI)
            vect = getParamInfos(getTableNamesAndAliases(query),queryFileInfo.getJNDIName(),queryFileInfo.getContextFactory(),queryFileInfo.getProviderURL());
        else
            vect = getParamInfos(getTableNamesAndAliases(query),queryFileInfo.getDriverName(),queryFileInfo.getURLString());

        for(int i = 0;i < vect.size();i ++) {
            SecParamInfo tmp = (SecParamInfo)vect.elementAt(i);
            if(tmp.isSecured(secLevel)) {
                for(int j = 0;j < queryFileInfo.getInParam().length;j ++) {
                    IQueryInParam iparam = queryFileInfo.getInParam()[j];
                    if(iparam.getTableName().equalsIgnoreCase(tmp.getTableName())) {
                        if(iparam.getColumnName().equalsIgnoreCase(tmp.getColumnName()) || iparam.getColumnName().equalsIgnoreCase(tmp.getTableName()+"."+tmp.getColumnName()) || tmp.getColumnName().equalsIgnoreCase(iparam.getTableName()+"."+iparam.getColumnName()) ) {
                            Object valObj = tmp.getObject(secLevel);
                            if(iparam instanceof sellerio.util.IQueryMultiValueInParam) {
                                // A single permitted value is wrapped in a Vector and becomes both
                                // the values and the default of a multi-value parameter.
                                if(!(valObj instanceof Vector)) {
                                    Vector v2 = new Vector();
                                    v2.add(valObj);
                                    ((sellerio.util.IQueryMultiValueInParam)iparam).setValues(v2);
                                    ((sellerio.util.IQueryMultiValueInParam)iparam).setDefaultValue(v2);
                                } else {
                                    ((sellerio.util.IQueryMultiValueInParam)iparam).setValues((Vector)valObj);
                                    ((sellerio.util.IQueryMultiValueInParam)iparam).setDefaultValue(valObj);
                                }
                            }
                            else {
                                // For a single-value parameter with several permitted values, the
                                // first one is used for both value and default.
                                if(valObj instanceof Vector) {
                                    Object obj = ((Vector)valObj).elementAt(0);
                                    iparam.setValue(obj);
                                    iparam.setDefaultValue(obj);
                                } else {
                                    iparam.setValue(valObj);
                                    iparam.setDefaultValue(valObj);
                                }
                            }
                        }
                    }
                }
            }
        }
        // As in the chart variant, a level denied by a covering entry makes
        // appendConditionsToQuery throw before setQuery runs.
        String queryStr = null;
        if(isJNDI)
            queryStr = appendConditionsToQuery(queryFileInfo.getJNDIName(),queryFileInfo.getContextFactory(),queryFileInfo.getProviderURL(),query,secLevel);
        else
            queryStr = appendConditionsToQuery(queryFileInfo.getDriverName(),queryFileInfo.getURLString(),query,secLevel);
        queryFileInfo.setQuery(queryStr);
        return queryFileInfo;
    }

    /**
     * Builds the [name, alias] pairs that isValidLevel, getParamInfos and getCondition expect; row
     * i pairs the i-th table name from QueryParser with the i-th alias.
     */
    private String[][] getTableNamesAndAliases(String query) {
        // Placeholders are turned back first so QueryParser sees real brackets and keywords,
        // including text already masked by an earlier pass.
        query = revertReplacements(query);
        
        String[] tableNames = QueryParser.getAllTableNames(query);
        String[] tableAliases = QueryParser.getAllTableAlias(query);
        String[][] tableNamesAndAliases = new String[tableNames.length][2];

        for(int i=0;i<tableNames.length;i++) {
            tableNamesAndAliases[i][0]=tableNames[i];
            tableNamesAndAliases[i][1]=tableAliases[i];
        }

        return tableNamesAndAliases;

    }

    /**
     * Adds security conditions to every SELECT in the query, nested ones included, for a JDBC data
     * source; returns the query unchanged for result 0 and throws for result 2.
     */
    public String appendConditionsToQuery(String driver,String url,String query,String secLevel) throws SecuredParameterException {
        int result = isValidLevel(driver,url,getTableNamesAndAliases(query),secLevel);
        if(result == 0) {
            return query;
        }
        if(result == 2) {
            throw new SecuredParameterException();
        }

        QbDebug.println(4,"Appending conditions\nOriginal query:\n"+query);

        // Matches an innermost bracket pair, one with no "(" or ")" inside, capturing its content
        // in group 1.
        Pattern bracketPattern = Pattern.compile("\\(([^()]*)\\)");
        // Case-insensitive, dot-all test for SELECT as a whole word anywhere in the text, used to
        // tell subqueries from plain brackets.
        Pattern selectPattern = Pattern.compile("(?i)(?s).*\\bSELECT\\b.*");
        
        StringBuffer sb = new StringBuffer(query);
        String oldQuery;
        
        // Each outer pass masks all plain brackets, then rewrites the innermost subqueries; the
        // loop ends on a pass that changes nothing, which happens once no real parentheses remain.
        do{
            oldQuery = sb.toString();
            //Replace the brackets that do not contain SELECT statements
            boolean found = false;

            // Repeats until no plain bracket is left, so nested ones such as "((a+b)*c)" are
            // masked from the inside out over two rounds; a bracket holding SELECT is skipped and
            // copied later by appendReplacement or appendTail.
            do{
                Matcher m = bracketPattern.matcher(sb);
                sb = new StringBuffer();
                found = false;
                    while(m.find()){
                        if(!selectPattern.matcher(m.group()).matches()){
                            // "$1" keeps the captured content, so "(a+b)" becomes the two
                            // placeholders around "a+b" and the regex no longer matches it.
                            m.appendReplacement(sb,LEFT_BRACKET_REPLACEMENT+"$1"+RIGHT_BRACKET_REPLACEMENT);
                            found = true;
                        }
                    }
                m.appendTail(sb);
            }while(found);

            //Process the brackets that do contain SELECT statements, from innermost to outermost
            Matcher m = bracketPattern.matcher(sb);
            sb = new StringBuffer();
            while(m.find()){
                // Every bracket still matched here contains SELECT, because the inner loop masked
                // the others; the outer parentheses are stripped before the subquery is rewritten.
                String subQuery = m.group().substring(1,m.group().length() - 1);
                subQuery = appendConditionsToSubQuery(driver,url,subQuery,secLevel);
                // quoteReplacement stops a "$" or "\" in the subquery text from being read as a
                // group reference, and the placeholders hide the brackets from later passes.
                m.appendReplacement(sb,LEFT_BRACKET_REPLACEMENT + Matcher.quoteReplacement(subQuery) + RIGHT_BRACKET_REPLACEMENT);
            }
            m.appendTail(sb);
        }
        while(!sb.toString().equals(oldQuery));

        // The top-level statement is rewritten last, after all subqueries are already masked
        // inside placeholders.
        query = appendConditionsToSubQuery(driver,url,sb.toString(),secLevel) ;
        // The placeholders from both the masking and the rewrite are turned back into real
        // brackets and keywords only here.
        query = revertReplacements(query);

        QbDebug.println(4,"Modified query:\n"+query);

        return query;
    }
    
    /**
     * Splits the text at UNION / UNION ALL, adds the conditions for matching secured entries to
     * each SELECT part, and joins the parts back with the original separators.
     */
    private String appendConditionsToSubQuery(String driver,String url,String query,String secLevel) {
        // "UNION ALL" is listed first so the alternation prefers it, keeping "ALL" out of the
        // following part.
        Pattern unionPattern = Pattern.compile("(?i)UNION ALL|UNION");
        String[] unionParts = unionPattern.split(query);
        for(int partNo=0;partNo<unionParts.length;partNo++) {
            // A part with no SELECT keyword is left untouched.
            if(!unionParts[partNo].matches("(?i)(?s).*\\bSELECT\\b.*"))
                continue;
            String conditions = "";
            QbDebug.println(4,"APPEND CONDITION TO SUB QUERY");
            String namesAndAliases[][] = getTableNamesAndAliases(unionParts[partNo]);
            // Only entries for the tables of this part are considered, so in "A UNION B" each part
            // gets only the conditions for its own tables.
            Vector vec = getParamInfos(namesAndAliases,driver,url);
            for(int i = 0;i < vec.size();i ++) {
                SecParamInfo tmp = (SecParamInfo)vec.elementAt(i);
                if(tmp.isSecured(secLevel)) {
                    // getCondition receives the part's names and aliases; a null result adds
                    // nothing, and several conditions are joined with AND.
                    String cond = tmp.getCondition(namesAndAliases,secLevel);
                    if(cond != null) {
                        if(conditions.length() > 0)
                            conditions = conditions+" AND ";
                        conditions = conditions+cond;
                    }
                }
            }

            if(conditions.length() != 0) {
                // The part is rebuilt from its SELECT, FROM and WHERE parts from GenericParser,
                // with placeholder keywords so a later pass does not treat it as a fresh subquery.
                String result = SELECT_REPLACEMENT+" "+GenericParser.getQueryPart(unionParts[partNo],GenericParser.SELECT,false);
                String from = GenericParser.getQueryPart(unionParts[partNo],GenericParser.FROM,false);
                if(from != null)
                    result += " "+FROM_REPLACEMENT+" "+from;
                String where = GenericParser.getQueryPart(unionParts[partNo],GenericParser.WHERE,false);
                // An existing WHERE is kept inside placeholder brackets so its ORs cannot escape
                // the new conditions: conditions C and original W give "WHERE C AND (W)".
                if(where != null && where.length() != 0)
                    result += " "+WHERE_REPLACEMENT+" "+conditions+" AND "+LEFT_BRACKET_REPLACEMENT+where+RIGHT_BRACKET_REPLACEMENT+" ";
                else
                    result += " "+WHERE_REPLACEMENT+" "+conditions+" ";
                // Whatever GenericParser returns as following the WHERE part is appended after the
                // new WHERE.
                result += GenericParser.getPostWhereQuery(unionParts[partNo]);
                unionParts[partNo] = result;
            }
        }
        
        //Put query back together again
        StringBuffer newQuery = new StringBuffer(unionParts[0]);
        // The separators are found again in the original text, so each one, with its original
        // case, is put back between the same two parts.
        Matcher m = unionPattern.matcher(query);
        int i = 1;
        while(m.find()){
            newQuery.append(" "+m.group()+" "+unionParts[i]);
            i++;
        }
        return newQuery.toString();
    }

    /**
     * JNDI twin of the driver overload: the same masking and subquery passes, with isValidLevel
     * and the subquery rewrite keyed on the JNDI name, context factory and provider URL.
     */
    public String appendConditionsToQuery(String jndiName,String contextFactory,String providerURL,String query,String secLevel) throws SecuredParameterException {
        int result = isValidLevel(jndiName,contextFactory,providerURL,getTableNamesAndAliases(query),secLevel);
        if(result == 0) {
            return query;
        }
        if(result == 2) {
            throw new SecuredParameterException();
        }

        QbDebug.println(4,"Appending conditions\nOriginal query:\n"+query);

        Pattern bracketPattern = Pattern.compile("\\(([^()]*)\\)");
        Pattern selectPattern = Pattern.compile("(?i)(?s).*\\bSELECT\\b.*");

        StringBuffer sb = new StringBuffer(query);
        String oldQuery;
        
        do{
            oldQuery = sb.toString();
            //Replace the brackets that do not contain SELECT statements
            boolean found = false;
            
            do{
                Matcher m = bracketPattern.matcher(sb);
                sb = new StringBuffer();
                found = false;
                while(m.find()){
                    if(!selectPattern.matcher(m.group()).matches()){
                        m.appendReplacement(sb,LEFT_BRACKET_REPLACEMENT+"$1"+RIGHT_BRACKET_REPLACEMENT);
                        found = true;
                    }
                }
                m.appendTail(sb);
            }while(found);

            //Process the brackets that do contain SELECT statements, from innermost to outermost

            Matcher m = bracketPattern.matcher(sb);
            sb = new StringBuffer();
            while(m.find()){
                String subQuery = m.group().substring(1,(m.group().length()-1));
                subQuery = appendConditionsToSubQuery(jndiName,contextFactory,providerURL,subQuery,secLevel);
                m.appendReplacement(sb,LEFT_BRACKET_REPLACEMENT + Matcher.quoteReplacement(subQuery) + RIGHT_BRACKET_REPLACEMENT);
            }
            m.appendTail(sb);
        }
        while(!sb.toString().equals(oldQuery));

        // Top-level statement rewritten last, after which the placeholders are restored.
        query = appendConditionsToSubQuery(jndiName,contextFactory,providerURL,sb.toString(),secLevel);
        query = revertReplacements(query);
        
        QbDebug.println(4,"Modified query:\n"+query);        
        
        return query;
    }
    /**
     * Same UNION split, condition building and reassembly as the driver overload, with entries
     * chosen by the JNDI lookup.
     */
    private String appendConditionsToSubQuery(String jndiName,String contextFactory,String providerURL,String query,String secLevel) {
        Pattern unionPattern = Pattern.compile("(?i)UNION ALL|UNION");
        String[] unionParts = unionPattern.split(query);
        for(int partNo=0;partNo<unionParts.length;partNo++) {
            if(!unionParts[partNo].matches("(?i)(?s).*\\bSELECT\\b.*"))
                continue;
            String conditions = "";
            QbDebug.println(4,"APPEND CONDITION TO SUB QUERY");
            String namesAndAliases[][] = getTableNamesAndAliases(unionParts[partNo]);
            Vector vec = getParamInfos(namesAndAliases,jndiName,contextFactory,providerURL);
            for(int i = 0;i < vec.size();i ++) {
                SecParamInfo tmp = (SecParamInfo)vec.elementAt(i);
                if(tmp.isSecured(secLevel)) {
                    String cond = tmp.getCondition(namesAndAliases,secLevel);
                    if(cond != null) {
                        if(conditions.length() > 0)
                            conditions = conditions+" AND ";
                        conditions = conditions+cond;
                    }
                }
            }

            if(conditions.length() != 0) {
                String result = SELECT_REPLACEMENT+" "+GenericParser.getQueryPart(unionParts[partNo],GenericParser.SELECT,false);
                String from = GenericParser.getQueryPart(unionParts[partNo],GenericParser.FROM,false);
                if(from != null)
                    result += " "+FROM_REPLACEMENT+" "+from;
                String where = GenericParser.getQueryPart(unionParts[partNo],GenericParser.WHERE,false);
                if(where != null && where.length() != 0)
                    result += " "+WHERE_REPLACEMENT+" "+conditions+" AND "+LEFT_BRACKET_REPLACEMENT+where+RIGHT_BRACKET_REPLACEMENT+" ";
                else
                    result += " "+WHERE_REPLACEMENT+" "+conditions+" ";
                result += GenericParser.getPostWhereQuery(unionParts[partNo]);
                unionParts[partNo] = result;
            }
        }
        
        //Put query back together again
        StringBuffer newQuery = new StringBuffer(unionParts[0]);
        Matcher m = unionPattern.matcher(query);
        int i = 1;
        while(m.find()){
            newQuery.append(" "+m.group()+" "+unionParts[i]);
            i++;
        }
        return newQuery.toString();
    }
    

    /**
     * Restores all five placeholders; the keywords always come back in upper case whatever their
     * case in the input.
     */
    private String revertReplacements(String query){
        query = query.replaceAll(LEFT_BRACKET_REPLACEMENT,"(");
        query = query.replaceAll(RIGHT_BRACKET_REPLACEMENT,")");
        query = query.replaceAll(SELECT_REPLACEMENT,"SELECT");
        query = query.replaceAll(FROM_REPLACEMENT,"FROM");
        query = query.replaceAll(WHERE_REPLACEMENT,"WHERE");
        return query;
    }
    /**
     * Returns the backing Vector itself, so entries added or removed through it change what this
     * list checks.
     */
    public Vector getInfoList() {
        return infoList;
    }    
}
