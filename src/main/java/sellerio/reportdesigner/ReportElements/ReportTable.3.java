package sellerio.reportdesigner.ReportElements;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.ISubReport;

/**
 * This represents a basis for a table, made of a header section,
 * columns, charts, sub-reports and a footer section.
 */
public class ReportTable extends ReportTableElement implements Serializable
{

    private Vector<ReportColumn> columns = new Vector<ReportColumn>();
    private Vector<ReportElement> charts = new Vector<ReportElement>();
    protected ReportSection header, footer;
    private Vector<SubReportObject> subReports = new Vector<SubReportObject>();

    public int indexArray[];
    private int index=0;

    // rows formatted dynamically, keyed by row index and tree path
    private Hashtable<FormattedRowKey, FormattedRow> formattedRows = null;


   public String[] getSecurityLevels()
   {
       // The result is the union of the levels from this element, the header, the footer and the
       // table elements, in that order of first appearance. Entries inherited from super are
       // copied without checking for duplicates. header and footer must be non-null.
       Vector<String> levels = new Vector<String>();

       String[] temp = super.getSecurityLevels();

       for (String element : temp) {
		  levels.addElement(element);
       } //endfor


       temp = header.getSecurityLevels();
       for (int i = 0; i < temp.length; i++)
       {
          if (!levels.contains(temp[i]))
          {
             levels.addElement(temp[i]);
          }
       }

       temp = footer.getSecurityLevels();
       for (int i = 0; i < temp.length; i++)
       {
          if (!levels.contains(temp[i]))
          {
             levels.addElement(temp[i]);
          }
       }

       ReportElement[] elements = this.getTableElements();
       for (ReportElement element : elements)
       {
           temp = element.getSecurityLevels();
           for (int j = 0; j < temp.length; j++)
           {
              if (!levels.contains(temp[j]))
              {
                 levels.addElement(temp[j]);
              }
           }
       }

       String[] ls = new String[levels.size()];
       for (int i = 0; i < ls.length; i++)
       {
          ls[i] = (String)levels.elementAt(i);
       }

       return ls;
   }


    public String[] getSecuredScripts()
    {
       // Scripts are collected the same way as security levels: first the inherited ones, then new
       // ones from the header, the footer and the table elements.
       Vector<String> scripts = new Vector<String>();

       String[] temp = super.getSecuredScripts();
       for (String element : temp) {
    	  scripts.addElement(element);
       } //endfor

       temp = header.getSecuredScripts();
       for (int i = 0; i < temp.length; i++)
       {
          if (!scripts.contains(temp[i]))
          {
             scripts.addElement(temp[i]);
          }
       }

       temp = footer.getSecuredScripts();
       for (int i = 0; i < temp.length; i++)
       {
          if (!scripts.contains(temp[i]))
          {
             scripts.addElement(temp[i]);
          }
       }


       ReportElement[] elements = this.getTableElements();
       for (ReportElement element : elements)
       {
           temp = element.getSecuredScripts();
           for (int j = 0; j < temp.length; j++)
           {
              if (!scripts.contains(temp[j]))
              {
                 scripts.addElement(temp[j]);
              }
           }
       }

       String[] ls = new String[scripts.size()];
       for (int i = 0; i < ls.length; i++)
       {
          ls[i] = (String)scripts.elementAt(i);
       }

       return ls;
    }

   /**
    * The same level properties are pushed to this element, both sections and every table element.
    */
   public void setSecurityLevelProperties(String levelName, ReportElement level)
   {
      super.setSecurityLevelProperties(levelName, level);
      header.setSecurityLevelProperties(levelName, level);
      footer.setSecurityLevelProperties(levelName, level);

      ReportElement[] elements = this.getTableElements();
      for (ReportElement element : elements)
      {
          element.setSecurityLevelProperties(levelName,level);
      }
   }

    /**
     * Sub-reports in both sections and in this table whose file name equals filename get
     * rptobject. Entries with a null name never match.
     */
    public void setReportObjectForSubReports(String filename,ISubReport rptobject)
    {
      this.header.setReportObjectForSubReports(filename,rptobject);
      this.footer.setReportObjectForSubReports(filename,rptobject);

      for (int i=0; i<subReports.size(); i++)
      {
         if (subReports.elementAt(i)!=null)
         {
            SubReportObject sr = (SubReportObject)subReports.elementAt(i);
            if(sr.getFileName()!=null && sr.getFileName().equals(filename))
               sr.setSubReport(rptobject);
         }
      }
    }
	
	/**
	 * Only entries whose file name exactly equals oldfilename are renamed.
	 */
	public void updateSubReportFileName(String oldfilename,String newfilename)
	{
		this.header.updateSubReportFileName(oldfilename,newfilename);
		this.footer.updateSubReportFileName(oldfilename,newfilename);
		
		for(int i=0;i<subReports.size();i++)
		{
			if(subReports.elementAt(i)!=null)
			{
				SubReportObject repobj=(SubReportObject)subReports.elementAt(i);
				if(repobj.getFileName()!=null && repobj.getFileName().equals(oldfilename))
				{
					repobj.setFileName(newfilename);
				}
			}
		}
		
	}

	public void setHTMLParameters(String dirLocation, String url, String fileName)
   {
     //directly for table sections
       header.setHTMLParameters(dirLocation, url, fileName);
       footer.setHTMLParameters(dirLocation, url, fileName);

       // A tree table passes the parameters only to its first sub-table, and only when it has one.
       if(this instanceof ReportTreeTable)
    	{
    		ReportTreeTable sTbl=(ReportTreeTable)this;
    		if(sTbl.countSubTable()>0)
    		{
    			sTbl.getSubTable(0).setHTMLParameters(dirLocation, url, fileName);
    		}
    	}

       // Charts that are not ReportChartObject are skipped.
       for (int i = 0; i < charts.size(); i++)
       {
			if(charts.elementAt(i) instanceof ReportChartObject)
			{
                ReportChartObject cell = (ReportChartObject)charts.elementAt(i);
                cell.setHTMLParameters(dirLocation, url, fileName);
            } // end if
       } // endfor

    if (subReports != null)
    {
         for (int i=0; i<subReports.size(); i++)
         {
                // Each sub-report entry is dereferenced here with no null check, unlike the loops
                // in the file-name methods.
                SubReportObject srobj =(SubReportObject)subReports.elementAt(i);
                srobj.setHTMLParameters(dirLocation, url, fileName);
         }
    } // end if
  } // end setHTMLParameters method

  /**
   *
   * Resets the ReportBaseCell Path where the image is saved
   *
   */
   public void setChartPath(String path)
   {
      header.setChartPath(path);
      footer.setChartPath(path);

      for (int i=0; i < charts.size(); i++)
      {
		 if(charts.elementAt(i) instanceof ReportChartObject)
         {
            ReportChartObject cell = (ReportChartObject)charts.elementAt(i);
 	        // Paths are rewritten only when Report.applyChartPathToAllCharts is off or the chart
 	        // uses report data. Charts with an empty location are skipped and keep their text.
 	        if ((!Report.applyChartPathToAllCharts)
               ||(cell.isReportDataUsed()))
 	        {
               String loc = cell.getText();
               if ((loc == null) || (loc.trim().equals("")))
                  continue;
               loc   = loc.replace('\\', '/');
               // The normalized path is written back to the parameter, so later charts and the
               // sub-reports below receive the form with forward slashes and a trailing slash. For
               // example, "out\charts" becomes "out/charts/".
               path  = path.replace('\\', '/');
               if (!path.endsWith("/"))
               {
                  path += "/";
               }
               String fileName = QbUtil.getFileName(loc);
 		       // Only the file name part of the old location is kept and is placed under the new
 		       // directory.
 		       cell.setText(path+fileName);
 	        }
		 }
      } // end for

      if (subReports!=null)
      {
	     for (int i=0; i<subReports.size(); i++)
	     {
            SubReportObject srobj =(SubReportObject)subReports.elementAt(i);
	        srobj.setChartPath(path);
	     } // endfor
	  } // end if
   } // end setChartPath method

   /**
	*
	* Resets the location of ReportSubReport
	*
	*/
	public void setSubReportPath(String path)
	{
      header.setSubReportPath(path);
      footer.setSubReportPath(path);

	  // Each sub-report keeps its file name but moves to the given directory. Entries that are
	  // null or have an empty file name are left unchanged.
	  for (int i=0; i < subReports.size(); i++)
   	  {
		if(subReports.elementAt(i) != null)
   		{
   			SubReportObject cell = (SubReportObject)subReports.elementAt(i);
   			String loc = cell.getFileName();
			if ((loc == null) || (loc.trim().equals("")))
			 	continue;
			loc   = loc.replace('\\', '/');
			// As in setChartPath, the normalized path carries over to later entries.
			path  = path.replace('\\', '/');
			if (!path.endsWith("/"))
			{
			 	path += "/";
			}
			String fileName = QbUtil.getFileName(loc);
			cell.setFileName(path+fileName);
   		}
   	  } // end for
	}
  /**
   ** Resets the ReportBaseCell Path where the image is saved
   **/
   public void setImagePath(String path)
   {
      header.setImagePath(path);
      footer.setImagePath(path);

	  // Every entry that is not a chart, grid or line is treated as a ReportImage. Any other type
	  // in charts would fail the cast.
	  for (int i=0; i < charts.size(); i++)
	  {
		  if(charts.elementAt(i) instanceof ReportChartObject)
		  {
		  }
		  else if(charts.elementAt(i) instanceof ReportGrid)
		  {
		  }
		  else if(charts.elementAt(i) instanceof ReportLine)
		  {
		  }
		  else
		  {
			  ReportImage cell = (ReportImage)charts.elementAt(i);
			  String loc = cell.getImageURL().toString();
			  if ((loc == null) || (loc.trim().equals("")))
			  	continue;
			  loc   = loc.replace('\\', '/');
			  path  = path.replace('\\', '/');
			  if (!path.endsWith("/"))
			  {
			  	path += "/";
			  }
			  String fileName = QbUtil.getFileName(loc);
			  try
			  {
			  	// A path that IOUtil accepts as a URL is applied as an image URL, and any other
			  	// path as a file path.
			  	if(IOUtil.isURL(path))
			  	{
			  		cell.setImageURL(new URL(path + fileName),true);
			  	}
			  	else
			  	{
			  		cell.setImagePath(path + fileName,true);
			  	}
			  }
		      catch(Exception ex)
		      {
				  ex.printStackTrace();
		      }
		   }
	   }


       if (subReports!=null)
       {
	   	   for (int i=0; i<subReports.size(); i++)
	   	   {
               SubReportObject srobj =(SubReportObject)subReports.elementAt(i);
			   srobj.setImagePath(path);
	   	   }
	   }
   }

    /**
     * The minimum width is the largest of the header width, the body width and the footer width.
     */
    public double getMinWidth()
    {
		double max_x = 0;
		double tmp_x = 0;
		max_x = header.getMinWidth();

        tmp_x = getBodyMinWidth();
		if (tmp_x > max_x)
		    max_x = tmp_x;

        tmp_x = footer.getMinWidth();
		if (tmp_x > max_x)
			max_x = tmp_x;

		return max_x;
	}

    /**
     * The body width is the furthest right edge (x + width) of any visible column, any
     * non-GuideLine chart or any sub-report. For example, a column at x 1.5 with width 2 reaches
     * 3.5. The result is 0 when the table is empty.
     */
    public double getBodyMinWidth()
    {
        double max_x = 0;
        double tmp_x = 0;
        for(int i=0; i<columns.size(); i++)
        {
        	ReportColumn tmp = (ReportColumn)columns.elementAt(i);
            if(tmp.isVisible())
            {
                tmp_x = (tmp.getWidth() + tmp.getX());
                if(tmp_x > max_x)
                    max_x = tmp_x;
            }
        }

        for(int i=0; i<charts.size(); i++)
        {
        	ReportElement tmp = charts.elementAt(i);
            if(tmp instanceof GuideLine)
            {
            }
            else
            {
                tmp_x = (tmp.getWidth() + tmp.getX());
                if(tmp_x > max_x)
                    max_x = tmp_x;
            }
        }

        for(int i=0; i<subReports.size(); i++)
        {
        	ReportElement tmp = (ReportElement)subReports.elementAt(i);
            tmp_x = (tmp.getWidth() + tmp.getX());
            if(tmp_x > max_x)
                max_x = tmp_x;
        }
        return max_x;
    }

    public double getMinHeight()
    {
		double max_y = 0;
		double tmp_y = 0;

        // Only visible columns count. Header and footer heights are not included in this value.
        for(int i=0; i<columns.size(); i++)
        {
        	ReportColumn tmp = (ReportColumn)columns.elementAt(i);
            if(tmp.isVisible())
            {
                tmp_y = (tmp.getHeight() + tmp.getY());
                if(tmp_y > max_y)
                    max_y = tmp_y;
            }
        }

        for(int i=0; i<charts.size(); i++)
        {
            // Reset for each entry, so ColumnWrap entries and charts that are neither lines nor
            // grids contribute 0 to the height.
            tmp_y = 0;
       	 	if( charts.elementAt(i) instanceof ColumnWrap)
        	{
        	}
        	else
        	{
        		if(charts.elementAt(i) instanceof ReportLine)
        		{
        			ReportLine line = (ReportLine)charts.elementAt(i);
        			if(line.isVertical())
        			{
        				tmp_y = line.getHeight()+line.getY();
        			}
        			else
        			{
        				// Horizontal lines subtract 0.02 from their bottom edge, and style 2 adds
        				// twice the remaining height. For example, height 0.1 at y 1.0 gives 1.08,
        				// and style 2 adds 2 * 0.08 = 0.16 for a total of 1.24.
        				tmp_y = line.getHeight()+line.getY()-0.02;
                        if(((ReportLine)line).getLineStyle()==2)
                        {
                            tmp_y = tmp_y + 2*(line.getHeight()-0.02);
                        } // end if
        			}
        		}
        		else if(charts.elementAt(i) instanceof ReportGrid)
        		{
        			tmp_y = ((ReportGrid)charts.elementAt(i)).getHeight()+((ReportGrid)charts.elementAt(i)).getY();
        		}

            }

            if(tmp_y > max_y)
                max_y = tmp_y;
        }

        return max_y;
    }


	/**
	 * The header, columns, charts and footer are scaled by the same ratios.
	 */
	public void resize(double xratio, double yratio)
	{
		header.resize(xratio, yratio);
	    for (int i = 0; i < columns.size(); i++)
	    {
	        ((ReportColumn)columns.elementAt(i)).resize(xratio, yratio);
	    }
		for (int i = 0; i < charts.size(); i++)
	      charts.elementAt(i).resize(xratio, yratio);

		footer.resize(xratio, yratio);
	}

    public void setGridLineLink(IReport report)
    {
        // Sections are linked before and after the body, using the same report for ID lookup.
        header.setGridLineLink(report);

        for(int i=0; i<charts.size(); i++)
        {
            ReportElement tmp = charts.elementAt(i);
            if(tmp instanceof ReportLine)
            {
                ReportLine line = (ReportLine)tmp;
                if(line.getPreviousID() != null)
                {
                    ReportLine line2 = (ReportLine)report.getData(line.getPreviousID());
                    // The previous link is set even when the lookup returns null. The back link is
                    // set only when the earlier element exists.
                    line.setPrevious(line2);
                    if(line2 != null)
                        line2.setNext(line);
                }
            }
            else if(tmp instanceof ReportGrid)
            {
                ReportGrid grid = (ReportGrid)tmp;
                if(grid.getPreviousID() != null)
                {
                    // Grids are linked in both directions in the same way as lines.
                    ReportGrid grid2 = (ReportGrid)report.getData(grid.getPreviousID());
                    grid.setPrevious(grid2);
                    if(grid2 != null)
                        grid2.setNext(grid);
                }
            }
        }

        footer.setGridLineLink(report);
    }


    /**
     * The width is applied to both sections as well as to this element.
     */
    public void setWidth(double width)
    {
       super.setWidth(width);
       header.setWidth(width);
       footer.setWidth(width);
    }

    /**
    * Find the columns containing the specified point at the given row, searched
    * from the last column to the first. Returns null if none is found.
    */
    public int[] findReportColumnIndex(double cx, double cy, int row)
    {
    	int[] indexArray;
        Vector<Integer> index = new Vector<Integer>();
        // The search runs from the last column to the first, so the column added last is reported
        // first. A formatted cell at the given row replaces the column's own bounds for the hit
        // test.
        for (int i=getColumnCount()-1; i >=0; i--)
        {
			if(this.getColumn(i).getFormattedCellAtRow(row) == null)
			{
				if(this.getColumn(i).contains(cx,cy))
				{
					index.addElement(i);
				}
			}
			else if(this.getColumn(i).getFormattedCellAtRow(row).contains(cx,cy))
			{
				index.addElement(i);
			}
		}

		// The method returns null rather than an empty array when no column contains the point.
		if(index.size() == 0)
		{
			return null;
		}

		indexArray = new int[index.size()];

        for (int i=0; i<index.size(); i++)
        {
            indexArray[i] = Integer.parseInt(index.elementAt(i).toString());
        }

        return indexArray;
    }

    /**
	* Get the formatted rows, if any for the current table.
	*/
	public Hashtable<FormattedRowKey, FormattedRow> getFormattedRows()
	{
		return formattedRows;
	}

	/**
	 * Set the table's formatted rows.
	 *
	 * @param formattedRows the formatted rows.
	 */
	public void setFormattedRows(Hashtable<FormattedRowKey, FormattedRow> formattedRows)
	{
		this.formattedRows = formattedRows;
	}

	/**
	 * Get the formatted rows count.
	 */
	public int getFormattedRowsCount()
	{
		if (this.formattedRows == null)
		{
			return 0;
		}
		return formattedRows.size();
	}

	/**
	 * Add formatted row to this table.
	 *
	 *
	 * @param rowIndex
	 * @param formattedRow
	 */
	public void addFormattedRow(int rowIndex, FormattedRow formattedRow)
	{
		// The map is created lazily. Callers of getFormattedRows may therefore see null until the
		// first row is added, and again after removeAllFormattedRows.
		if (this.formattedRows == null)
		{
			this.formattedRows = new Hashtable<FormattedRowKey, FormattedRow>();
		}
		// set the id for the formatted row elements
		if (!this.getID().equals(""))
		{
			Vector<ReportElement> elements = formattedRow.getRowElements();
			if (elements != null && elements.size() > 0)
			{
				for (int i = 0; i < elements.size(); i++)
				{
					ReportElement element = (ReportElement)elements.elementAt(i);
					// only elements without an id
					if (element.getID().equals(""))
					{
						element.setID(getID(), QbUtil.toArray(elements));
					}
				}
			}
		}
		// The key has no tree path, and Hashtable.put replaces any row already stored under the
		// same row index.
		formattedRows.put(new FormattedRowKey(rowIndex, null), formattedRow);
	}
	/**
	 * Set table's formatted row.
	 * @see getFormattedRow, isFormattedRow, getFormattedRows, removeFormattedRow
	 * @see removeAllFormattedRows
	 */
	public void setFormattedRow(int rowIndex, FormattedRow formattedRow)
	{
		addFormattedRow(rowIndex, formattedRow);
	}

	/**
	 * Add a formatted row at the given row index and tree path.
	 *
	 * @param row the rowIndex of the row.
	 * @param tree the tree path of the row, may be null or empty.
	 * @param formattedRow the formatted row values.
	 */
	public void addFormattedRow(int row, Vector<Integer> tree, FormattedRow formattedRow)
	{
		int[] intArray = null;

		// A null tree and an empty tree both produce a null path. Either one therefore addresses
		// the same entry as the plain row-index overloads.
		if (tree != null && tree.size() > 0)
		{
			intArray = QbUtil.convertVectorToIntArray(tree);
		}

		FormattedRowKey key = new FormattedRowKey(row, intArray);
		addFormattedRow(key, formattedRow);
	}

	/**
	 * Add a formatted row to this table, with a currently existing or newly created key.
	 *
	 * @param rowKey the key for this formatted row.
	 * @param formattedRow the formatted row values.
	 */
	public void addFormattedRow(FormattedRowKey rowKey, FormattedRow formattedRow)
	{
		if (this.formattedRows == null)
		{
			this.formattedRows = new Hashtable<FormattedRowKey, FormattedRow>();
		}

		// set the id for the formatted row elements
		if (!this.getID().equals(""))
		{
			Vector<ReportElement> elements = formattedRow.getRowElements();
			for (int i = 0; elements != null && i < elements.size(); i++)
			{
				ReportElement element = (ReportElement)elements.elementAt(i);
				if (element.getID().equals(""))
				{
					element.setID(getID(), QbUtil.toArray(elements));
				}
			}
		}
		// A row stored again under an existing key replaces the previous row.
		formattedRows.put(rowKey, formattedRow);
	}

	/**
	 * Set formatted row using FormattedRowKey to identify the location.
	 *
	 * @param FormattedRowKey rowKey
	 *            the key to identify the row
	 * @param FormattedRow formattedRow
	 *            the formatted row value
	 */
	public void setFormattedRow(FormattedRowKey rowKey, FormattedRow formattedRow)
	{
		addFormattedRow(rowKey, formattedRow);
	}

	/**
	 * Retrieve the given formatted row using the integer rowIndex.
	 *
	 * @param rowIndex
	 *            integer specifying row.
	 *
	 */
	public FormattedRow getFormattedRow(int rowIndex, Vector<Integer> tree)
	{
		int[] intArray = null;
		if (tree != null && tree.size() > 0)
		{
			intArray = QbUtil.convertVectorToIntArray(tree);
		}

		FormattedRowKey key = new FormattedRowKey(rowIndex, intArray);
		return getFormattedRow(key);
	}

	/**
	 * Retrieve the formatted row using the FormattedRowKey key.
	 *
	 * @param key
	 *            The key to use to retrieve the formatted row.
	 */
	public FormattedRow getFormattedRow(FormattedRowKey key)
	{
		// The method returns null both when no map exists and when the key is absent.
		if (formattedRows != null && formattedRows.containsKey(key))
		{
			return (FormattedRow)formattedRows.get(key);
		}
		return null;
	}

	/**
	 * Test to see if this table has a given formatted row.
	 *
	 * @param rowIndex
	 *            integer specifying row.
	 *
	 */
	public boolean isFormattedRow(int rowIndex)
	{
		return isFormattedRow(new FormattedRowKey(rowIndex, null));
	}

	/**
	 * Test to see if this table has a given FormattedRowKey.
	 */
	public boolean isFormattedRow(FormattedRowKey key)
	{
		if (formattedRows != null)
			return formattedRows.containsKey(key);
		return false;
	}

	/**
	 * Remove the formatted row.
	 *
	 * @param rowIndex
	 *            integer specifying row.
	 *
	 */
	public void removeFormattedRow(int rowIndex)
	{
		removeFormattedRow(new FormattedRowKey(rowIndex, null));
	}

	/**
	 * Remove the formatted row with the given key.
	 */
	public void removeFormattedRow(FormattedRowKey key)
	{
		if (formattedRows != null && formattedRows.containsKey(key))
		{
			formattedRows.remove(key);

		}
	}

	/**
	 * Remove all the formatted rows.
	 */
	public void removeAllFormattedRows()
	{
		// This drops the whole map instead of clearing it. getFormattedRowsCount then reports 0.
		formattedRows = null;
	}

	/**
	 * Find the elements of the formatted row containing the specified point.
	 * Returns null if none is found.
	 *
	 * @param rowIndex
	 *            integer specifying the row that should be searched on for the element.
	 */
	public int[] findRowElementIndex(double cx, double cy, int rowIndex)
	{
		// if the row index is valid (0 or more)
		if (rowIndex >= 0)
		{
			FormattedRowKey key = new FormattedRowKey(rowIndex, null);
			return findRowElementIndex(cx, cy, key);
		}
		return null;
	}

	/**
	 * Get the element at elementIndex in the given formatted row.
	 *
	 * @param rowIndex
	 *            integer specifying the row.
	 * @param elementIndex
	 *            index of the element in the row.
	 */
	public ReportElement getRowElement(int rowIndex, int elementIndex)
	{
		if (elementIndex >= 0 && rowIndex >= 0)
		{
			FormattedRowKey key = new FormattedRowKey(rowIndex, null);
			return getRowElement(key, elementIndex);
		}
		return null;
	}

	/**
	 * Find the elements of the formatted row containing the specified point.
	 * Returns null if none is found.
	 *
	 * @param cx the x-coord
	 * @param cy the y-coord
	 * @param key the key of the row to be searched.
	 */
	public int[] findRowElementIndex(double cx, double cy, FormattedRowKey key)
	{
		Vector<Integer> index = new Vector<Integer>();
		if (formattedRows != null && formattedRows.containsKey(key))
		{
			// Pick up the row and search for one containing the point.
			FormattedRow row = getFormattedRow(key);
			Vector<ReportElement> elements = row.getRowElements();
			if (elements != null && elements.size() > 0)
			{
				for (int i = 0; i < elements.size(); i++)
				{
					ReportElement elt = elements.elementAt(i);
					if (elt.contains(cx, cy))
					{
						index.addElement(i);
					}
				}
			}
		}
		// The method returns null instead of an empty array when no element contains the point.
		// Indexes are in the row's element order.
		if (index.size() == 0)
			return null;

		int[] indexArray = new int[index.size()];
		for (int i = 0; i < index.size(); i++)
		{
			indexArray[i] = Integer.parseInt(index.elementAt(i).toString());
		}

		return indexArray;
	}

	/**
	 * Get the element at elementIndex in the formatted row with the given key.
	 *
	 * @param key
	 *            the key of the row.
	 * @param elementIndex
	 *            index of the element in the row.
	 */
	public ReportElement getRowElement(FormattedRowKey key, int elementIndex)
	{
		if (key != null && elementIndex >= 0)
		{
			if (formattedRows != null && formattedRows.containsKey(key))
			{
				// Pick up the row and return the requested element.
				FormattedRow row = getFormattedRow(key);
				Vector<ReportElement> elements = row.getRowElements();
				if (elements != null && elements.size() > 0)
				{
					// elementIndex must be below the row's element count; Vector.elementAt throws
					// otherwise. A row with no elements yields null.
					return (ReportElement)elements.elementAt(elementIndex);
				}
			}
			return null;
		}
		return null;
	}

	@Deprecated
	public void addReportCellToRow(int rowIndex, ReportCell cell)
	{
		FormattedRowKey key = new FormattedRowKey(rowIndex, null);
		addReportCellToRow(key, cell);
	}

	/**
	 * Add a ReportCell to the formatted row, if row does not exist it will create it.
	 *
	 * @param rowIndex the rowIndex of the row specified to add the cell to.
	 * @param tree the tree path of the row.
	 * @param cell ReportCell to add to the table's formatted row.
	 */
	public void addReportCellToRow(int rowIndex, Vector<Integer> tree, ReportCell cell)
	{
		// The tree is passed straight to the conversion without the null or empty check used by
		// addFormattedRow and getFormattedRow.
		int[] intArray = QbUtil.convertVectorToIntArray(tree);
		FormattedRowKey key = new FormattedRowKey(rowIndex, intArray);
		addReportCellToRow(key, cell);
	}

	public void addReportCellToRow(int rowIndex, int[] tree, ReportCell cell)
	{
		FormattedRowKey key = new FormattedRowKey(rowIndex, tree);
		addReportCellToRow(key, cell);
	}

	/**
	 * If no row exists for the key, a new row is created using the table's current height. The row
	 * is then stored again through addFormattedRow, so the new cell receives an ID when it lacks
	 * one.
	 */
	private void addReportCellToRow(FormattedRowKey key, ReportCell cell)
	{
		// The row which the cell will be added to..
		FormattedRow row = null;

		if (isFormattedRow(key))
		{
			row = getFormattedRow(key);
			// This covers a key that is present but mapped to a null row.
			if (row == null)
				row = new FormattedRow(getHeight(), null);
			row.addElement(cell);

		}
		else
		{
			row = new FormattedRow(getHeight(), null);
			row.addElement(cell);
		}

		addFormattedRow(key, row);
	}

	public void setHeightOfRow(int rowIndex, double height)
	{
		FormattedRowKey key = new FormattedRowKey(rowIndex, null);
		setHeightOfRow(key, height);
	}

	public void setHeightOfRow(int rowIndex, Vector<Integer> tree, double height)
	{
		int[] intArray = QbUtil.convertVectorToIntArray(tree);
		FormattedRowKey key = new FormattedRowKey(rowIndex, intArray);
		setHeightOfRow(key, height);
	}

	public void setHeightOfRow(int rowIndex, int[] tree, double height)
	{
		FormattedRowKey key = new FormattedRowKey(rowIndex, tree);
		setHeightOfRow(key, height);

	}

	/**
	 * A missing row is created with the given height. An existing row is changed in place and
	 * stored again under the same key.
	 */
	public void setHeightOfRow(FormattedRowKey key, double height)
	{
		FormattedRow row = null;

		if (isFormattedRow(key))
		{
			row = getFormattedRow(key);
			if (row == null)
			{
				row = new FormattedRow(height, null);
			}
			else
			{
				row.setRowHeight(height);
			}
		}
		else
		{
			row = new FormattedRow(height, null);
		}
		addFormattedRow(key, row);
	}

	/**
	 * Section images come before the table's own images.
	 */
	public ReportImage[] getAllReportImages()
	{
		Vector<ReportImage> images = new Vector<ReportImage>();
		QbUtil.addArrayToVector(images, this.getSectionReportImages());
		QbUtil.addArrayToVector(images, this.getImage());
		ReportImage[] tmp = new ReportImage[images.size()];
		for (int i=0; i< images.size(); i++)
			tmp[i] = (ReportImage)images.elementAt(i);
		return tmp;
	}

	protected ReportImage[] getSectionReportImages()
	{
		Vector<ReportImage> images = new Vector<ReportImage>();
		QbUtil.addArrayToVector(images, this.header.getReportImages());
		QbUtil.addArrayToVector(images, this.footer.getReportImages());
		return (ReportImage[])images.toArray(new ReportImage[images.size()]);
	}

	/**
	 * Section charts come before the table's own charts. Every collected entry must be a
	 * ReportChartObject for the cast below.
	 */
	public ReportChartObject[] getAllReportChartObjects()
	{
		Vector<ReportImage> charts = new Vector<ReportImage>();
		QbUtil.addArrayToVector(charts, this.getSectionReportChartObjects());
		QbUtil.addArrayToVector(charts, this.getReportChartObjects());
		ReportChartObject[] tmp = new ReportChartObject[charts.size()];
		for (int i=0; i< charts.size(); i++)
			tmp[i] = (ReportChartObject)charts.elementAt(i);
		return tmp;
	}

	public ReportChartObject[] getSectionReportChartObjects()
	{
		Vector<ReportImage> charts = new Vector<ReportImage>();
		QbUtil.addArrayToVector(charts, this.header.getReportChartObjects());
		QbUtil.addArrayToVector(charts, this.footer.getReportChartObjects());
		ReportChartObject[] tmp = new ReportChartObject[charts.size()];
		for (int i=0; i< charts.size(); i++)
			tmp[i] = (ReportChartObject)charts.elementAt(i);
		return tmp;
	}

}
