package sellerio.chart.chart3d.lib3d;

/**
 * A node of a linked list of the 3D library: DList links the nodes forward only, the vertex
 * rings of a VertexPolygon link them both ways.
 */
public class ListNode {

	/**
	 * Walks over a DList stop at a null next.
	 */
	public ListNode next;
	ListNode prev;
	private Object element;

	public ListNode(Object element) {
		this.element = element;
	}

	public Object getElement() {
		return element;
	}

	public ListNode getNext() {
		return next;
	}

	public void setNext(ListNode next) {
		this.next = next;
	}

	public ListNode getPrev() {
		return prev;
	}

	public void setPrev(ListNode prev) {
		this.prev = prev;
	}
}
