package sellerio.common.util.internal;

public class FileTypeUtil {

  public static final String PAK = ".pak";
  public static final String RPT = ".rpt";
  public static final String XML = ".xml";

  /**
   * Get the pak file name from an rpt, xml or unsuffixed file name
   *
   * @param fileName
   *          String
   * @return String
   */
  public static String getPakFileName(String fileName) {
    if (isRPTFile(fileName) || isXMLFile(fileName)) {
      // All three suffixes are four characters, so cutting four removes the suffix: a.rpt gives
      // a.pak.
      return fileName.substring(0, fileName.length() - 4) + PAK;
    }
    if (isPAKFile(fileName)) {
      return fileName;
    }
    return fileName + PAK;
  }

  /**
   * Get the rpt file name from a pak, rpt, xml or unsuffixed file name
   *
   * @param fileName
   *          String
   * @return String
   */
  public static String getRptFileName(String fileName) {
    // Any known suffix is swapped for .rpt, so the next check is never reached.
    if (isPAKFile(fileName) || isRPTFile(fileName) || isXMLFile(fileName)) {
      return fileName.substring(0, fileName.length() - 4) + RPT;
    }
    if (isRPTFile(fileName)) {
      return fileName;
    }

    return fileName + RPT;
  }

  public static boolean isPAKFile(String filename) {
    // Suffix tests ignore case, so A.PAK counts as a pak file.
    return filename.toLowerCase().endsWith(PAK);
  }

  public static boolean isXMLFile(String filename) {
    return filename.toLowerCase().endsWith(XML);
  }

  public static boolean isRPTFile(String filename) {
    return filename.toLowerCase().endsWith(RPT);
  }
}
