package sellerio.chart.chart3d.lib3d;

import sellerio.chart.Axis;
import sellerio.chart.CGraphics;
import sellerio.chart.Grid;
import sellerio.chart.Ticker;
import sellerio.chart.chart3d.Chart3D;

/**
 * Hidden surface removal of a 3D chart. Every face of the scene registers itself here when it is
 * built; on the first draw the faces are ordered in a partition tree (PriorityTable), and every
 * draw then paints them from the back to the front as seen from the observer, so nearer faces
 * cover farther ones. The tree is kept until the scene is reset.
 */
public class HiddenSurface {

	/** Every face of the scene, in the order it was built. */
	public DList faceList = new DList();

	/** The partition tree of the faces, null until the faces are ordered. */
	public ConnectNode treeRoot = null;

	public HiddenSurface() {
	}

	/** Drops every face and the tree, before the scene is built again. */
	public void reset() {
		faceList = new DList();
		treeRoot = null;
	}

	public void addFace(Face face) {
		faceList.add(face);
	}

	/**
	 * Draws the faces. A wire frame (draw type 0) is drawn in the order the faces were built;
	 * every other draw type paints them back to front.
	 */
	public void draw(CGraphics g, Space space) {
		if (space == null)
			return;
		// A chart that is not 3D is drawn as flat faces.
		int drawType = (g.chart instanceof Chart3D) ? ((Chart3D) g.chart).drawType : Face.FLAT;
		int[] xpoints = new int[5];
		int[] ypoints = new int[5];
		// A wire frame is drawn in build order, so no tree is needed.
		if (drawType == Face.WIREFRAME) {
			space.transform();
			for (ListNode node = faceList.getHeadNode().next; node != null; node = node.next)
				((Face) node.getElement()).draw(g, drawType, xpoints, ypoints);
			return;
		}
		// splitting faces makes new vertices, so the scene is projected after the tree is built
		buildTree(space);
		space.transform();
		// the grids and tickers of the axes are anchored by hidden faces, and are drawn once, in
		// depth order, when their first anchor is reached
		final java.util.Set<Object> anchored = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Object, Boolean>());
		Painter painter = new Painter(space);
		painter.traverse(treeRoot, new FaceVisitor() {
			public void visit(Face face) {
				if (face.bshow)
					face.draw(g, drawType, xpoints, ypoints);
				else if (face.object != null && anchored.add(face.object))
					drawAnchored(g, face.object);
			}
		});
	}

	/** Draws the grid or the ticker, with the title, of an axis of the chart. */
	private static void drawAnchored(CGraphics g, Object object) {
		if (object instanceof Ticker) {
			((Ticker) object).axis.drawAxis(g);
		} else if (object instanceof Grid && g.chart != null) {
			Axis axis = null;
			// A grid is matched to its axis by identity; a grid of no axis is not drawn.
			for (int i = 0; g.chart.axis != null && i < g.chart.axis.length && axis == null; i++)
				if (g.chart.axis[i] != null && g.chart.axis[i].grid == object)
					axis = g.chart.axis[i];
			if (axis == null)
				return;
			// Without a column field every grid line is drawn.
			int step = axis.columnField != null ? axis.columnField.tickerSepSize : 1;
			axis.grid.draw(g, true, axis.skipGridOffset, step);
			axis.grid.draw(g, false, axis.skipGridOffset, step);
		}
	}

	/**
	 * Returns the object of the nearest shown face under the screen point, or null.
	 */
	public Object select(Chart3D chart, int x, int y) {
		Space space = chart.space;
		if (space == null)
			return null;
		// Select builds the tree itself, so it works before the first draw too.
		buildTree(space);
		space.transform();
		final Face[] hit = new Face[1];
		new Painter(space).traverse(treeRoot, new FaceVisitor() {
			public void visit(Face face) {
				// later faces lie in front, so the last hit is the visible one
				if (face.bshow && face.object != null && face.select(x, y))
					hit[0] = face;
			}
		});
		return hit[0] == null ? null : hit[0].object;
	}

	private void buildTree(Space space) {
		// The tree is built once per scene. With no faces treeRoot stays null and traversal draws
		// nothing.
		if (treeRoot != null || faceList.isEmpty())
			return;
		// the tree building consumes its list, so it works on a copy
		DList copy = new DList();
		for (ListNode node = faceList.getHeadNode().next; node != null; node = node.next)
			copy.add(node.getElement());
		treeRoot = new PriorityTable().dynamicBuildFeudalTree(space, copy);
	}

	private interface FaceVisitor {
		void visit(Face face);
	}

	/**
	 * Walks the partition tree back to front. A face that has every other face of its node behind
	 * it is painted last when the observer is in front of it and first otherwise, and the reverse
	 * holds for a face that has every other face in front of it; a splitting face is painted
	 * between the side away from the observer and the side towards it.
	 */
	private static class Painter {
		private final float vi, vj, vk;
		private final float xs, ys, zs;

		Painter(Space space) {
			Vector3D view = space.viewVec;
			// Without a view vector the observer looks along negative z.
			vi = view == null ? 0 : view.i;
			vj = view == null ? 0 : view.j;
			vk = view == null ? -1 : view.k;
			// A zero scale is taken as 1, so the normal is never divided by zero.
			xs = space.xscale == 0 ? 1 : space.xscale;
			ys = space.yscale == 0 ? 1 : space.yscale;
			zs = space.zscale == 0 ? 1 : space.zscale;
		}

		/** True when the observer sees the front side of the face's plane. */
		boolean facesObserver(Face face) {
			// the scene is scaled before it is projected, which scales the normal inversely
			return face.normal.i / xs * -vi + face.normal.j / ys * -vj + face.normal.k / zs * -vk > 0;
		}

		void traverse(ConnectNode node, FaceVisitor visitor) {
			if (node == null)
				return;
			java.util.Vector<DList> fronts = new java.util.Vector<DList>();
			for (BunchesNode b = node.frontNode; b != null; b = b.nextNode)
				fronts.insertElementAt(b.vec, 0); // back into the order they were taken
			java.util.Vector<DList> backs = new java.util.Vector<DList>();
			for (BunchesNode b = node.backNode; b != null; b = b.nextNode)
				backs.addElement(b.vec);

			// faces with all others behind them, the observer behind them: painted first
			for (DList list : fronts)
				if (!facesObserver(first(list)))
					paint(list, visitor);
			// faces with all others in front of them, the observer in front: painted first
			for (DList list : backs)
				if (facesObserver(first(list)))
					paint(list, visitor);

			SwitchNode split = node.splitNode;
			if (split != null) {
				if (facesObserver(split.face)) {
					traverse(split.rightNode, visitor);
					visitor.visit(split.face);
					paintBunches(split.middleNode, visitor);
					traverse(split.leftNode, visitor);
				} else {
					traverse(split.leftNode, visitor);
					visitor.visit(split.face);
					paintBunches(split.middleNode, visitor);
					traverse(split.rightNode, visitor);
				}
			}

			// The lists come in reverse of the first passes, so the bunch painted first on its
			// side is painted last here.
			for (int i = backs.size() - 1; i >= 0; i--)
				if (!facesObserver(first(backs.elementAt(i))))
					paint(backs.elementAt(i), visitor);
			for (int i = fronts.size() - 1; i >= 0; i--)
				if (facesObserver(first(fronts.elementAt(i))))
					paint(fronts.elementAt(i), visitor);
		}

		private static Face first(DList list) {
			// Every bunch list must hold at least one face.
			return (Face) list.getHeadNode().next.getElement();
		}

		private static void paint(DList list, FaceVisitor visitor) {
			for (ListNode n = list.getHeadNode().next; n != null; n = n.next)
				visitor.visit((Face) n.getElement());
		}

		private static void paintBunches(BunchesNode bunch, FaceVisitor visitor) {
			for (BunchesNode b = bunch; b != null; b = b.nextNode)
				if (b.vec != null)
					paint(b.vec, visitor);
		}
	}
}
