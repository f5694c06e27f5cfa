package sellerio.chart;

/**
Encapsulate an Image Map's node.
*/

public class ImageMapNode {
  /**  node's object. */
    public Object obj;
    /** node's link,. */
    public String link;
    /** the target which is used in html. */
    public String target;
    /** hint. */
    public String hint = null;

    /**
       Creates a ImageMapNode.
       @param obj the node's object. 
       @param link the node's link. 
       @param target the target which is used in html.
    */

    public ImageMapNode(Object obj, String link, String target) {
	this.obj = obj;
	this.link = link;
	this.target = target;
    }

    /**
       Creates a ImageMapNode.
       @param obj the node's object. 
       @param link the node's link. 
       @param target the target which is used in html.
       @param hint the hint to use when rollover
    */

    public ImageMapNode(Object obj, String link, String target, String hint) {
	this(obj, link, target);

	// A null or empty hint falls back to the link, so the tooltip shows the link text.
	if (hint != null && !hint.equals("")) {
	    this.hint = hint;
	} else {
	    this.hint = link;
	}
    }

}
