/*
 * Describes one report parameter: its name, data type, default value, optional distinct values,
 * shared and multi-value flags, an optional ChartInfo, and the template paths that use it, each
 * paired with the name the parameter has inside that template. The paths and the per-template
 * names sit in two parallel Vectors whose entries at the same index belong together.
 * addTemplatePath and removeTemplatePath change both Vectors at that index, and getParamNameFor
 * looks up a name by path. setChartInfo throws while the shared flag is true, so a chart can only
 * be attached while the flag is false, and setting the flag afterwards leaves an attached chart in
 * place.
 */
package sellerio.dashboard.api;

import java.util.Vector;

public class ParamInfo
{
  private String          paramName = null;
  /**
   * Parallel with paramNameForTemplate: the path at index i here is the template whose parameter
   * name is at index i there.
   */
  private Vector          filePaths = null;
  private Vector          paramNameForTemplate = null;
  private Object          defaultValue = null;
  private int             dataType;
  private Vector          distinctValues = null;
  private boolean         isSharedParam = false;
  private boolean         isMultiValue = false;
  private ChartInfo chartInfo = null;

  public ParamInfo()
  {
  }

  public ParamInfo(String paramName, Vector templatePaths, Vector paramNameForTemplate, Object defaultValue, int dataType, boolean isSharedParam)
  {
    this.paramName = paramName;
    this.filePaths = templatePaths;
    this.paramNameForTemplate = paramNameForTemplate;
    this.defaultValue = defaultValue;
    this.dataType = dataType;
    this.isSharedParam = isSharedParam;
  }

  public void addTemplatePath(String templatePath, String pName)
  {
    // Both Vectors are created together on the first add, so their sizes stay equal.
    if(filePaths == null)
    {
      filePaths = new Vector();
      paramNameForTemplate = new Vector();
    }
    filePaths.add(templatePath);
    paramNameForTemplate.add(pName);
  }

  public void removeTemplatePath(String templatePath)
  {
    if(filePaths == null)
      return;

    // Only the first entry with this path is removed, from both Vectors at the same index; e.g.
    // after adding (a,x) and (a,y), removing a leaves (a,y).
    for(int i=0; i<filePaths.size(); i++)
    {
      if(templatePath.equals(filePaths.elementAt(i)))
      {
        filePaths.remove(i);
        paramNameForTemplate.remove(i);
        break;
      }
    }
  }

  public String getParamNameFor(String templatePath)
  {
    if(filePaths == null)
      return null;

    String pName = null;
    // Returns the name paired with the first matching path, or null when the path is absent or no
    // paths exist.
    for(int i=0; i<filePaths.size(); i++)
    {
      if(templatePath.equals(filePaths.elementAt(i)))
      {
        pName = (String)paramNameForTemplate.elementAt(i);
        break;
      }
    }
    return pName;
  }

  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("paramName: "+paramName+"\n");
    buf.append("isSharedParam: "+isSharedParam+"\n");
    buf.append("isMultiValue: "+isMultiValue+"\n");
    buf.append("dataType: "+dataType+"\n");
    buf.append("defaultValue: "+defaultValue+"\n");
    buf.append("templatePath and parameter name:\n");
    if(filePaths != null)
    {
      for(int i=0; i<filePaths.size(); i++)
      {
        String path = (String)filePaths.elementAt(i);
        String templateParamName = (String)paramNameForTemplate.elementAt(i);
        buf.append("\tpath: "+path+"\n");
        buf.append("\ttemplate parameter name: "+templateParamName+"\n");
      }
    }
    return buf.toString();
  }

  public String getParamName()
  {
    return paramName;
  }

  public void setParamName(String paramName)
  {
    this.paramName = paramName;
  }

  public Vector getFilePaths()
  {
    return filePaths;
  }

  /**
   * Replaces only one of the parallel Vectors, so callers keep both the same length;
   * getParamNameFor and toString index paramNameForTemplate by positions found in filePaths.
   */
  public void setFilePaths(Vector filePaths)
  {
    this.filePaths = filePaths;
  }

  public Object getDefaultValue()
  {
    return defaultValue;
  }

  public void setDefaultValue(Object defaultValue)
  {
    this.defaultValue = defaultValue;
  }

  public int getDataType()
  {
    return dataType;
  }

  public void setDataType(int dataType)
  {
    this.dataType = dataType;
  }

  public Vector getDistinctValues()
  {
    return distinctValues;
  }

  public void setDistinctValues(Vector distinctValues)
  {
    this.distinctValues = distinctValues;
  }

  public boolean isSharedParam()
  {
    return isSharedParam;
  }

  public boolean isMultiValue()
  {
    return isMultiValue;
  }

  public void setMultiValue(boolean isMultiValue)
  {
    this.isMultiValue = isMultiValue;
  }

  public void setSharedParam(boolean isSharedParam)
  {
    this.isSharedParam = isSharedParam;
  }

  public Vector getParamNameForTemplate()
  {
    return paramNameForTemplate;
  }

  public void setParamNameForTemplate(Vector paramNameForTemplate)
  {
    this.paramNameForTemplate = paramNameForTemplate;
  }

  public ChartInfo getChartInfo()
  {
    return chartInfo;
  }

  public void setChartInfo(ChartInfo chartInfo) throws Exception
  {
    if(isSharedParam)
    {
      throw new Exception("Can't set chartInfo for shared parameter");
    }

    this.chartInfo = chartInfo;
  }
}
