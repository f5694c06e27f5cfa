/* Stand-in for a user's rights on a Report Organizer document, which this source does not hold. */
package sellerio.reportorganizer.data;

public class UserPermission {

    public boolean canModify;
}
