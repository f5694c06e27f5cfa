/*
 * Holds a Face together with a BunchesNode built from a DList; the left and right links start out
 * null.
 */
package sellerio.chart.chart3d.lib3d;

public class SwitchNode {
	BunchesNode middleNode;
	ConnectNode leftNode;
	ConnectNode rightNode;

	Face face;

	public SwitchNode(Face face, DList vec) {

		this.face = face;
		middleNode = new BunchesNode(vec);

	}

}
