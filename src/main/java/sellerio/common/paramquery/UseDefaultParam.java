package sellerio.common.paramquery;

/**
 *	Marker value for runtime parameters.
 */
public class UseDefaultParam
{

}
