package sellerio.datasourcemanager.manager;

/**
 * Check a user's privileges on a particular registry.
 */
public interface ICheckPrivilege
{
/**
 * Read a registry file.
 * @param fileName the full filename of the registry file.
 * @return false if insufficient privileges to read
 */
public boolean canRead(String fileName);
/**
 * Modify a registry file.
 * @param fileName the full filename of the registry file.
 * @return false if insufficient privileges to make modifications
 */
public boolean canModify(String fileName);
/**
 * Assign privileges on a registry file.
 * @param fileName the full filename of the registry file.
 * @return false if insufficient privileges to assign privileges
 */
public boolean canAssignPrivilege(String fileName);
/**
 * Return the full path of the registry directory.
 * @return the full path of the registry directory.
 */
public String getDataRegistryDir();

}
