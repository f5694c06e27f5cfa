package sellerio.common.network.http;

/**
 * Two values kept together, such as a header's name as it was written and its value.
 */
class Pair
{
	Object first;
	Object second;

	/**
	 * Fields are package-visible and can be changed; neither is checked for null.
	 */
	Pair (Object first, Object second)
	{
		this.first = first;
		this.second = second;
	}
}
