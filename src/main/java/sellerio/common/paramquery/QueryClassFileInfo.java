/*
 * Describes a query whose input parameter set is loaded from a class file path, not from its own
 * fields. The superclass is built with placeholder arguments, and getInSet fills the inherited
 * inSet field once from ClassFileUtil and caches it. getInParam calls getInSet first so the
 * superclass method sees a loaded set.
 */
package sellerio.common.paramquery;

import sellerio.common.util.IQueryInParam;
import sellerio.common.util.internal.ClassFileUtil;
import sellerio.common.util.internal.DBInfoBasic;

public class QueryClassFileInfo extends QueryFileInfo {
  private String classFile = null;

  public QueryClassFileInfo(String cf) {
    super(null, -1, new DBInfoBasic("", "", "", "", ""), null);

    classFile = cf;
  }

  public String getClassFile() {
    return classFile;
  }

  @Override
  public QueryInParamSet getInSet() {
    if(inSet != null)
      return inSet;
    try {
      inSet = ClassFileUtil.getInSet(classFile);
      return inSet;
    } catch(Exception ex) {
      // Any failure is rethrown as an unchecked IllegalArgumentException carrying only the
      // message, so callers see no checked exception; inSet stays null and the next call retries.
      throw new IllegalArgumentException(ex.getMessage());
    }
  }

  @Override
  public IQueryInParam[] getInParam() {
    getInSet();
    return super.getInParam();
  }
}
