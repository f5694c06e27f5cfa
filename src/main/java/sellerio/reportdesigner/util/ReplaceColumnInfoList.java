package sellerio.reportdesigner.util;

import java.io.Serializable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.ReplaceColumnInfo;
import sellerio.common.util.internal.QbDebug;

/**
 * Maintains a list of <code>ReplaceColumnInfo</code> objects.
 * It may maintain a document URI to identify the document it belongs to.
 */
public class ReplaceColumnInfoList implements Serializable {
  Vector<ReplaceColumnInfo> infoList;
  String docURI = null;

  /**
   * Constructor method.
   * Instantiates <code>ReplaceColumnInfoList</code> object.
   */
  public ReplaceColumnInfoList() {
    infoList = new Vector<ReplaceColumnInfo>();
  }

  /**
   * Set the document URL.
   *
   * @param uri the document URI.
   */
  void setDocumentURI(String uri) {
    docURI = uri;
  }

  /**
   * Gets the document URL that was previously set using the {@link #setDocumentURI(String)} method.
   *
   * @return the URL. This value may be null.
   */
  public String getDocumentURL() {
    return docURI;
  }

  /**
   * Get a list of <code>ReplaceColumnInfo</code> objects.
   *
   * @param driver String
   * @param dbURL  String
   * @return Vector
   */
  public Vector<ReplaceColumnInfo> getReplaceColumnInfo(String driver, String dbURL) {
    Vector<ReplaceColumnInfo> vecList = new Vector<ReplaceColumnInfo>();
    QbDebug.println(5, "REPORT DRIVER = " + driver);
    QbDebug.println(5, "REPORT DB URL = " + dbURL);
    for (int i = 0; i < infoList.size(); i++) {
      ReplaceColumnInfo tmp = infoList.elementAt(i);
      if (tmp.match(driver, dbURL)) {
        vecList.add(tmp);
      }
    }
    return vecList;
  }

  public void add(ReplaceColumnInfo info) {
    infoList.add(info);
  }
  
  /**
   * Replaces columns in the WHERE clauses of the query according to the matching <code>ReplaceColumnInfo</code> objects.
   * @param query String
   * @param driver String
   * @param url String
   * @return String
   */
  public String replaceColumnInfoForWhereClause(String query, String driver, String url){
    Vector<ReplaceColumnInfo> colInfoList = getReplaceColumnInfo(driver, url);
    // With no matching rule the query is returned unchanged.
    if(colInfoList.size() == 0)
      return query;
    
    Pattern patternStart = Pattern.compile("\\sWHERE\\s");
    // Matching runs on an upper-cased copy so keywords are found in any case; offsets stay valid
    // because only the copy changes case.
    Matcher mStart = patternStart.matcher(query.toUpperCase());
    String newQuery = query, whereClause;
    int whereInd, whereEnd, start = 0;
    Pattern patternEnd;
    Matcher mEnd;
    while(start < query.length() && mStart.find(start)){
      whereInd = mStart.start();
      // The WHERE clause ends at the first GROUP BY, ORDER BY or UNION after it, or at the end of
      // the query. Each keyword must have whitespace on both sides.
      patternEnd = Pattern.compile("\\sGROUP BY\\s");
      mEnd = patternEnd.matcher(query.toUpperCase());
      whereEnd = -1;
      while(mEnd.find()){
        if(mEnd.start() > whereInd){
          whereEnd = mEnd.start();
          break;
        }
      }
      patternEnd = Pattern.compile("\\sORDER BY\\s");
      mEnd = patternEnd.matcher(query.toUpperCase());
      while(mEnd.find()){
        if(mEnd.start() > whereInd){
          if (whereEnd == -1 || mEnd.start() < whereEnd){ 
            whereEnd = mEnd.start(); 
            break; 
          } else {
            break;
          }
        } 
      }
      patternEnd = Pattern.compile("\\sUNION\\s");
      mEnd = patternEnd.matcher(query.toUpperCase());
      while(mEnd.find()){
        if(mEnd.start() > whereInd){
          if (whereEnd == -1 || mEnd.start() < whereEnd){ 
            whereEnd = mEnd.start(); 
            break; 
          } else {
            break;
          }
        } 
      }
      if(whereEnd == -1)
        whereEnd = query.length();

      whereClause = query.substring(whereInd, whereEnd);

      for (int i = 0; i < colInfoList.size(); i++) {
        ReplaceColumnInfo colInfo = colInfoList.elementAt(i);
        Vector<String[]> vec = colInfo.getColumnPair();
        if (vec.size() != 0) {
          // Each rule applies to the clause as already rewritten by the earlier matching rules.
          whereClause = QueryParser.replaceColumns(whereClause, colInfo.getTableName(),
                                                   vec);
          newQuery = query.substring(0, whereInd) 
                     +  whereClause;
          if (whereEnd < query.length())
            newQuery += query.substring(whereEnd);
        }
      }
      
      query = newQuery;
      // Search resumes at the old clause end; if a replacement changed the clause length, this
      // offset is in the rewritten query.
      start = whereEnd;
      // Rebuilt on the rewritten query so later matches use its offsets.
      patternStart = Pattern.compile("\\sWHERE\\s");
      mStart = patternStart.matcher(query.toUpperCase());
    }
 
    return newQuery;
  }
}
