package sellerio.util;

import java.sql.Connection;
import java.util.Hashtable;

import sellerio.ChartAPI.DBInfo;

/**
 * A query given in code, with a connection, a URL and driver, or a JNDI name, together with its IN
 * parameters and the levels at which they are prompted.
 */
public class SimpleQueryFileInfo extends DBInfo implements IQbQueryFileInfo {

  /**
   * Constructor.
   * Specify connection for the report to the database server.
   * @param conn java.sql.Connection 
   * @param query String
   */
  public SimpleQueryFileInfo(Connection conn, String query) {
    super(conn, query);
  }
  
  /**
   * Constructor.
   * Specify connection for the report to the database server.
   * @param url Database url
   * @param driver Driver class
   * @param username User name
   * @param password Password
   * @param query String
   */
  public SimpleQueryFileInfo(String url, String driver, String username, String password, String query) {
    super( url, driver, username, password, query);
  }
  
  /**
   * Constructor.
   * Connection for the report is looked up through JNDI.
   * @param JNDIName String
   * @param query String
   * @param env Hashtable
   */
  public SimpleQueryFileInfo(String JNDIName, String query, Hashtable env) {
    super(JNDIName, query, env);
  }
  
  /**
   * Must be set before addParameterPromptOrder, which reads its length.
   */
  private IQueryInParam[] parameters;
  private IQueryInParam[][] parameterInPromptSequence;
  
  public void setInParam(IQueryInParam[] parameters){
    this.parameters = parameters;
  }
  
  public IQueryInParam[] getInParam(){
    return parameters;
  }
  
  public IQueryInParam[][] getParameterInPromptSequence(){
    return parameterInPromptSequence;
  }
  
  /**
   * Replaces the grid; later addParameterPromptOrder calls add to the one given here.
   */
  public void setParameterInPromptSequence(IQueryInParam[][] parameterInPromptSequence){
    this.parameterInPromptSequence = parameterInPromptSequence;
  }
  
  /*
   *order is 1-based
   */
  public void addParameterPromptOrder(IQueryInParam inParam, int order) {
    // An order past the number of parameters is ignored. order must be at least 1, or the index
    // below is negative.
    if (order > parameters.length) return;
    
    // The grid is made on first use, n by n for n parameters, so all parameters could share one
    // level.
    if (parameterInPromptSequence == null)
      parameterInPromptSequence = new IQueryInParam[parameters.length][parameters.length];
    
    // Adds to the first free cell of the level, and the same parameter added twice takes two
    // cells. With 3 parameters, adding A and then B at order 1 fills [0][0] and [0][1].
    int ct = 0;
    while(parameterInPromptSequence[order-1][ct] != null) ct++;
    parameterInPromptSequence[order-1][ct] = inParam;
  }

}
