package sellerio.reportdesigner.report;

import java.io.DataInput;

import sellerio.common.util.internal.FileInMemTable;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTableElement;

/**
 * Makes report sections: new ones for a table, or ones read from a report file.
 */
public class ReportSectionFactory extends AbstractReportSectionFactory {

  /**
   * Use this constructor for sections made from a table. Reading from a file uses the version,
   * pack flag, sub-files and domain path that the other constructor sets.
   */
  public ReportSectionFactory() {
  }

  /**
   * @param version the version of the report file that sections are read from
   * @param pack whether the file is packed with its sub-files
   * @param subFilesTable the sub-files of a packed report
   * @param domainPath the report's relative domain path
   */
  public ReportSectionFactory(int version, boolean pack, FileInMemTable subFilesTable, String domainPath) {
    this.version = version;
    this.pack = pack;
    this.subFilesTable = subFilesTable;
    this.domainPath = domainPath;
  }

  public ReportSection createSection(ReportTableElement rtelem) {
    return new ReportSection(rtelem);
  }

  /**
   * @param fromReportDesigner whether the report designer reads the file
   */
  public ReportSection createSection(DataInput fio, boolean fromReportDesigner) throws Exception {
    // The section starts empty and is filled from the stream. If read throws, the exception
    // propagates and no section is returned.
    ReportSection section = new ReportSection();
    section.read(fio, version, pack, fromReportDesigner, subFilesTable, domainPath);
    return section;
  }
}
