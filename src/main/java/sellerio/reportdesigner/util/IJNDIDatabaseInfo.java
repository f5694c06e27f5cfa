package sellerio.reportdesigner.util;

/**
 * Database information for a connection looked up through JNDI.
 *
 * @see sellerio.common.util.IJNDIDatabaseInfo
 */
public interface IJNDIDatabaseInfo extends sellerio.common.util.IJNDIDatabaseInfo {
}
