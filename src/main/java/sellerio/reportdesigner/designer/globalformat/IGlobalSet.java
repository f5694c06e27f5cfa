/*
 * Two-call contract for global format panels; both calls may throw.
 */
package sellerio.reportdesigner.designer.globalformat;

public interface IGlobalSet {
    public void verify() throws Exception ;
    public void apply() throws Exception;
}
