/*
 * Abstract base for building report sections, either from a table element or by reading them from
 * a DataInput, with version, pack flag, sub-file table and domain path kept as protected state for
 * subclasses.
 */
package sellerio.reportdesigner.report;

import java.io.DataInput;

import sellerio.common.util.internal.FileInMemTable;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTableElement;

public abstract class AbstractReportSectionFactory {
  protected int version;
  protected boolean pack;
  protected FileInMemTable subFilesTable;  
  protected String domainPath;
  
  public abstract ReportSection createSection(ReportTableElement rtelem);
  public abstract ReportSection createSection(DataInput fio, boolean modifyDataFormat) throws Exception;
}
