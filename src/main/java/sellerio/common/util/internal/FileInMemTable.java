package sellerio.common.util.internal;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>
 * Description: this table is used to save the file in memory
 * </p>
 */

public class FileInMemTable extends Hashtable<String, byte[]> {

  // Whether the table is modified or not
  private boolean isModified = false;

  // This field should always be increased and the name will be unique
  private static int count = 0;

  /**
   * Each table gets a distinct name from the shared counter; the counter itself is not
   * synchronized.
   */
  private String name = "FILEINMEMTABLE-"; // Name of table.

  private String topName = null; // Name of the top report

  // This field indicates whether FileInMem is turned on or off
  private boolean isEnabled = false;

  public FileInMemTable() {
    name += (count++);
  }

  /**
   * Set Enabled or disabled
   * @param b boolean
   */
  public void setFileInMemEnabled(boolean b) {
    this.isEnabled = b;
  }

  /**
   * Return the value of isEnabled
   */
  public boolean isFileInMemEnabled() {
    return this.isEnabled;
  }

  public void setTopName(String topName) {
    if (topName == null) {
      this.topName = null;

      return;
    }

    this.topName = topName;
  }

  public String getTopName() {
    return this.topName;
  }

  @Override
  public synchronized byte[] put(String key, byte[] value) {
    // Any put or remove marks the table changed until resetModify is called.
    this.isModified = true;

    return super.put(key, value);
  }

  /**
   * For compatibility, a missing pak file is looked up under its rpt name, and
   * vice versa
   *
   * @param key
   *          String
   * @return byte
   */
  @Override
  public synchronized byte[] get(Object key) {

    // Exact keys win; the rpt or pak alias is only tried when the key itself is absent.
    if (!this.containsKey(key) && key instanceof String) {
      String skey = (String) key;
      if (FileTypeUtil.isPAKFile(skey)
          && this.containsKey(FileTypeUtil.getRptFileName(skey))) {
        return super.get(FileTypeUtil.getRptFileName(skey));
      }
      if (FileTypeUtil.isRPTFile(skey)
          && this.containsKey(FileTypeUtil.getPakFileName(skey))) {
        return super.get(FileTypeUtil.getPakFileName(skey));
      }

    }

    return super.get(key);
  }

  @Override
  public synchronized byte[] remove(Object key) {
    this.isModified = true;

    return super.remove(key);
  }

  public boolean isModified() {
    return this.isModified;
  }

  public void resetModify() {
    this.isModified = false;
  }

  /**
   * Lists the keys and sizes of the stored files.
   *
   * @return the listing, or an empty String if disabled
   */
  @Override
  public synchronized String toString() {
    // Keys and byte sizes are listed on one line with no separator.
    if (!this.isFileInMemEnabled())
      return "";

    StringBuffer result = new StringBuffer();
    Enumeration<String> keys = this.keys();

    int i = 0;
    while (keys.hasMoreElements()) {
      String key = keys.nextElement();
      byte[] value = super.get(key);
      result.append("KEY[" + i + "] = " + key + " Size = " + value.length);
      i++;
    }
    return result.toString();
  }

}
