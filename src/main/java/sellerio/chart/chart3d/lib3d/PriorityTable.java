/*
 * Builds a binary tree of quad faces for depth ordering by repeatedly peeling off faces that lie
 * wholly to one side of all others, and otherwise splitting the set by a chosen face's plane.
 * dynamicBuildFeudalTree walks the face list alongside a lazily filled list of FacePriority
 * entries that classify each face against the rest as front, back, cut or parallel. Faces that are
 * cut by the chosen plane are split into pieces along their edges by intersectpoint. The front and
 * back sets are then processed by recursion into the left and right children.
 */
package sellerio.chart.chart3d.lib3d;

import java.util.logging.Logger;

public class PriorityTable {
    private final static Logger LOGGER = 
            Logger.getLogger(PriorityTable.class.getName());

    /**
     * Intersects segment v1→v2 with the plane through vc with the given normal, solving dot(v1 +
     * t(v2−v1) − vc, normal) = 0 for t. For example, with normal (0,0,1), vc.z = 2, v1.z = 0 and
     * v2.z = 4, t2 = 4 and t = 0.5, which gives the midpoint. If v2.z = 1, t = 2 and the result is
     * null.
     */
    private Vertex intersectpoint(Vector3D normal, Vertex vc, Vertex v1, Vertex v2, Space space) {
	float t2 = ((v2.x - v1.x) * normal.i) + ((v2.y - v1.y) * normal.j) + ((v2.z - v1.z) * normal.k);
	// A segment almost parallel to the plane would make the division below blow up, so it counts
	// as no hit.
	if ((t2 > -0.0001) && (t2 < 0.0001)) {
	    return null;
	} else {
	    float t = (((vc.x - v1.x) * normal.i) + ((vc.y - v1.y) * normal.j) + ((vc.z - v1.z) * normal.k)) / t2;
	    // Only a strictly interior hit counts, so a plane passing exactly through an endpoint
	    // yields null for both edges meeting there.
	    return ((t > 0.0) && (t < 1.0))
		? new Vertex(v1.x + (t * (v2.x - v1.x)), v1.y + (t * (v2.y - v1.y)), v1.z + (t * (v2.z - v1.z)), space)
		: null;
	}
    }

	/**
	 * Drops f from the classification lists of every entry; the walk starts at headNode.next, so
	 * the head node holds no element.
	 */
	private void removeFace(Face f, DList facePriority)
	{
	    ListNode currNode = facePriority.headNode;
	    while (currNode.next != null)
	    {
	    	currNode = currNode.next;
	    	((FacePriority)currNode.getElement()).removeFace(f);
	    }
	}

    /**
     * Returns null for an empty list. Otherwise faceList is consumed: faces are removed from it as
     * they are placed in the tree, and the split face's front and back lists become the children's
     * inputs.
     */
    ConnectNode dynamicBuildFeudalTree(Space space, DList faceList) {
	if (faceList.isEmpty()) {
	    return null;
	}
	ConnectNode connectNode = new ConnectNode();
	DList facePriority = new DList();
	ListNode currNode = faceList.headNode;
	// facePriority is kept position-aligned with faceList, so both cursors advance together.
	ListNode fcurrNode = facePriority.headNode;

	while (currNode.next != null) {
	    ListNode prevNode = currNode;
	    currNode = currNode.next;
	    ListNode fprevNode = fcurrNode;
	    FacePriority fp;
	    // A FacePriority is computed only the first time a position is reached; after a restart,
	    // entries already computed are reused.
	    if (fcurrNode.next == null) {
	    	fp = new FacePriority( (Face)(currNode.getElement()) );
                fp.setPriority(space, faceList);
			facePriority.add(fp);
			fcurrNode = fcurrNode.next;
	    } else {
			fcurrNode = fcurrNode.next;
			fp = (FacePriority)(fcurrNode.getElement());
	    }

	    if (fp.cutFaces.isEmpty() == true) {
			// No face cuts this one and none is in front: the face and its parallel faces can go
			// into the tree without a split.
			if (fp.frontFaces.isEmpty() == true) {
				//Case all other faces are back.
				facePriority.remove(fprevNode);
				faceList.remove(prevNode);
				DList frontVector = new DList();
				frontVector.add( fp.face );
				DList backVector = new DList();

				ListNode scurrNode = fp.parallelFaces.headNode;
				Vector3D nor = fp.face.normal;

				while (scurrNode.next != null) {
				scurrNode = scurrNode.next;
				Face f = (Face) (scurrNode.getElement());
				// A parallel face whose normal points the same way (positive dot product) joins
				// the front group; opposite or perpendicular normals go to the back.
				if ((nor.i * f.normal.i) + (nor.j * f.normal.j) + (nor.k * f.normal.k) > 0) {
					frontVector.add(f);
				} else {
					backVector.add(f);
				}
				int pos = faceList.remove(f);
				// The index returned by removing f from faceList removes its priority entry too,
				// which keeps the two lists aligned.
				facePriority.remove(pos);
				removeFace(f, facePriority);
				}
				
				// The placed face must also leave the other entries' lists, or their front/back
				// emptiness tests below would still see it.
				removeFace(fp.face, facePriority);
				connectNode.addFront(frontVector);

				if (!backVector.isEmpty()) {
					connectNode.addBack(backVector);
				}
			}
			else
			{
				if (fp.backFaces.isEmpty() == true)
				{
					//Case all other faces are front.
					facePriority.remove(fprevNode);
					faceList.remove(prevNode);
					DList backVector = new DList();
					backVector.add(fp.face);
					DList frontVector = new DList();

					ListNode scurrNode = fp.parallelFaces.headNode;
					Vector3D nor = fp.face.normal;

					while (scurrNode.next != null)
					{
						scurrNode = scurrNode.next;
						Face f = (Face)(scurrNode.getElement());
						if (  nor.i * f.normal.i + nor.j * f.normal.j + nor.k * f.normal.k > 0)
							backVector.add(f);
						else frontVector.add(f);
						int pos = faceList.remove(f);
						facePriority.remove(pos);
						removeFace(f, facePriority);

					}
					removeFace(fp.face, facePriority);
					connectNode.addBack( backVector );
					if (!frontVector.isEmpty())
						connectNode.addFront( frontVector );

				}
				else
				{
					// Nothing is cut but faces lie on both sides, so this face splits the set as
					// it is and the rest of the list is not scanned.
					connectNode.addMiddle(fp.face, fp.parallelFaces);
					connectNode.splitNode.leftNode = dynamicBuildFeudalTree(space, fp.frontFaces);
					connectNode.splitNode.rightNode = dynamicBuildFeudalTree(space, fp.backFaces);
					return connectNode;
				}
			}
			// Removal shifts positions, so the scan restarts from both heads and earlier entries
			// are checked again against the reduced lists.
			currNode = faceList.headNode;
			fcurrNode = facePriority.headNode;
	    }
	}
	// Every face was placed by the peeling cases.
	if (facePriority.isEmpty() == true)
	{
		return connectNode;
	}

	// Choose the split plane cutting the fewest faces, then the most balanced front/back split.
	ListNode splitplane = null;
	int cutno = 0;
	int differ = 0;
	boolean findfirst = false;
	currNode = facePriority.headNode;
	while (currNode.next != null)
	{
		currNode = currNode.next;
		FacePriority fp = (FacePriority)(currNode.getElement());
		if (findfirst == true)
		{
			// Strict comparisons keep the earliest entry on ties. Example: A (cuts 2, differ 2), B
			// (cuts 1, front 4, back 0) and C (cuts 1, front 2, back 2) give A, then B, then C.
			if ((fp.cutFaces.size() < cutno) || ((fp.cutFaces.size() == cutno) && (Math.abs(fp.frontFaces.size() - fp.backFaces.size()) < differ)))
			{
				splitplane = currNode;
				differ = Math.abs(fp.frontFaces.size() - fp.backFaces.size());
				cutno = fp.cutFaces.size();
			}
		}
		else
		{
			splitplane = currNode;
			differ = Math.abs(fp.frontFaces.size() - fp.backFaces.size());
			cutno = fp.cutFaces.size();
			findfirst = true;
		}
    }

	FacePriority fp = (FacePriority)(splitplane.getElement());

	Face cutface = fp.face;

	currNode = fp.cutFaces.headNode;
	while (currNode.next != null)
	{
		currNode = currNode.next;
		Face cuttingface = (Face)(currNode.getElement());
		int count;
		// Edges are tested in order 12, 23, 34, 41, and the tests stop once two hits are found.
		Vertex cut12 = intersectpoint(cutface.normal, cutface.v1, cuttingface.v1, cuttingface.v2, space);
		count = (cut12 == null) ? 0 : 1;
		Vertex cut23 = intersectpoint(cutface.normal, cutface.v1, cuttingface.v2, cuttingface.v3, space);
		count += (cut23 == null) ? 0 : 1;
		if (count < 2)
		{
			Vertex cut34 = intersectpoint(cutface.normal, cutface.v1, cuttingface.v3, cuttingface.v4, space);
			count += (cut34 == null) ? 0 : 1;
	 		if (count < 2)
			{
				Vertex cut41 = intersectpoint(cutface.normal, cutface.v1, cuttingface.v4, cuttingface.v1, space);
				count += (cut41 == null) ? 0 : 1;
				// Other than two edge hits cannot be split here, so the face is kept whole on both
				// sides.
				if (count != 2)
				{
					LOGGER.finest("[PriorityTable] Numerical error !");
					fp.frontFaces.add(cuttingface);
					fp.backFaces.add(cuttingface);
				}
				else
				if (cut12 != null)
				{
					LOGGER.finest("case cut12 and cut41");
					// The v1 corner is cut off: the triangle (repeated v1) comes first, then the
					// remaining pentagon as a quad and a triangle. Edge k of a piece runs from its
					// k-th vertex to the next. Edges on the cut line or the inner diagonal are
					// flagged. Edges lying on an original edge copy that edge's flag; for example,
					// edge 2 (cut41→v1) copies original edge 4.
					Face tmp1 = new Face(cut12, cut41, cuttingface.v1, cuttingface.v1, cuttingface);

					tmp1.resetSkipLine();
					tmp1.setSkipLine(1);
					if(cuttingface.skipLine(1))
						tmp1.setSkipLine(4);
					if(cuttingface.skipLine(4))
						tmp1.setSkipLine(2);


					Face tmp2 = new Face(cut41, cut12, cuttingface.v2, cuttingface.v4, cuttingface);

					tmp2.resetSkipLine();
					tmp2.setSkipLine(1);
					tmp2.setSkipLine(3);
					if(cuttingface.skipLine(1))
						tmp2.setSkipLine(2);
					if(cuttingface.skipLine(4))
						tmp2.setSkipLine(4);

					Face tmp3 = new Face(cuttingface.v4, cuttingface.v2, cuttingface.v3, cuttingface.v3, cuttingface);
					tmp3.resetSkipLine();
					tmp3.setSkipLine(1);
					if(cuttingface.skipLine(2))
						tmp3.setSkipLine(2);
					if(cuttingface.skipLine(3))
						tmp3.setSkipLine(4);

					// The side of the isolated corner v1, by the sign of dot(v1, normal) minus
					// coeff, decides which side gets the corner triangle.
					if (((cuttingface.v1.x * cutface.normal.i) + (cuttingface.v1.y * cutface.normal.j) + (cuttingface.v1.z * cutface.normal.k)) - cutface.coeff > 0)
					{
						fp.frontFaces.add(tmp1);
						fp.backFaces.add(tmp2);
						fp.backFaces.add(tmp3);
					}
					else
					{
						fp.backFaces.add(tmp1);
						fp.frontFaces.add(tmp2);
						fp.frontFaces.add(tmp3);
					}
				}
				else
				if (cut23 != null)
					{
					LOGGER.finest("case cut23 and cut41");
					// Opposite edges are cut, so two quads result. The v1,v2 half goes to v1's
					// side, and only the new cut edge of each half is flagged.
					if (((cuttingface.v1.x * cutface.normal.i) + (cuttingface.v1.y * cutface.normal.j) + (cuttingface.v1.z * cutface.normal.k)) - cutface.coeff > 0)
					{
						Face tmp = new Face(cuttingface.v1, cuttingface.v2, cut23, cut41, cuttingface);
						tmp.setSkipLine(3);
						fp.frontFaces.add(tmp);
						Face tmp1 = new Face(cut23, cuttingface.v3, cuttingface.v4, cut41, cuttingface, -1);
						tmp1.setSkipLine(4);
						fp.backFaces.add(tmp1);
					}
					else
					{
						Face tmp = new Face(cuttingface.v1, cuttingface.v2, cut23, cut41, cuttingface);
						tmp.setSkipLine(3);
						fp.backFaces.add(tmp);
						Face tmp1 = new Face(cut23, cuttingface.v3, cuttingface.v4, cut41, cuttingface, -1);
						tmp1.setSkipLine(4);
						fp.frontFaces.add(tmp1);
					}
				}
				else
				{
					LOGGER.finest("case cut34 and cut41");
					// The v4 corner is cut off, with flags assigned as in the cut12/cut41 case.
					Face tmp1 = new Face(cut41, cut34, cuttingface.v4, cuttingface.v4, cuttingface);
					tmp1.resetSkipLine();
					tmp1.setSkipLine(1);
					if(cuttingface.skipLine(3))
						tmp1.setSkipLine(2);
					if(cuttingface.skipLine(4))
						tmp1.setSkipLine(4);

					Face tmp2 = new Face(cut34, cut41, cuttingface.v1, cuttingface.v3, cuttingface);
					tmp2.resetSkipLine();
					tmp2.setSkipLine(1);
					tmp2.setSkipLine(3);

					if(cuttingface.skipLine(3))
						tmp2.setSkipLine(4);
					if(cuttingface.skipLine(4))
						tmp2.setSkipLine(2);

					Face tmp3 = new Face(cuttingface.v3, cuttingface.v1, cuttingface.v2, cuttingface.v2, cuttingface);
					tmp3.resetSkipLine();
					tmp3.setSkipLine(1);
					if(cuttingface.skipLine(1))
						tmp3.setSkipLine(2);
					if(cuttingface.skipLine(2))
						tmp3.setSkipLine(4);

					if (((cuttingface.v4.x * cutface.normal.i) + (cuttingface.v4.y * cutface.normal.j) + (cuttingface.v4.z * cutface.normal.k)) - cutface.coeff > 0)
					{
						fp.frontFaces.add(tmp1);
						fp.backFaces.add(tmp2);
						fp.backFaces.add(tmp3);
					}
					else
					{
						fp.backFaces.add(tmp1);
						fp.frontFaces.add(tmp2);
						fp.frontFaces.add(tmp3);
					}
				}
			} else
			if (cut12 == null)
			{
				LOGGER.finest("case cut23 and cut34");
				Face tmp1 = new Face(cut34, cut23, cuttingface.v3, cuttingface.v3, cuttingface);
				tmp1.resetSkipLine();
				tmp1.setSkipLine(1);
				if(cuttingface.skipLine(2))
					tmp1.setSkipLine(2);
				if(cuttingface.skipLine(3))
					tmp1.setSkipLine(4);

				// tmp2a and tmp2b cover the same quad with different starting vertices, so their
				// flag positions differ. Which one is used depends on the side of v3.
				Face tmp2a = new Face(cuttingface.v4, cuttingface.v2, cut23, cut34, cuttingface);
				tmp2a.resetSkipLine();
				tmp2a.setSkipLine(1);
				tmp2a.setSkipLine(3);
				if(cuttingface.skipLine(2))
					tmp2a.setSkipLine(2);
				if(cuttingface.skipLine(3))
					tmp2a.setSkipLine(4);

				Face tmp2b = new Face(cuttingface.v2, cut23, cut34, cuttingface.v4, cuttingface);
				tmp2b.resetSkipLine();
				tmp2b.setSkipLine(4);
				tmp2b.setSkipLine(2);
				if(cuttingface.skipLine(2))
					tmp2b.setSkipLine(1);
				if(cuttingface.skipLine(3))
					tmp2b.setSkipLine(3);

				Face tmp3 = new Face(cuttingface.v2, cuttingface.v4, cuttingface.v1, cuttingface.v1, cuttingface);
				tmp3.resetSkipLine();
				tmp3.setSkipLine(1);
				if(cuttingface.skipLine(1))
					tmp3.setSkipLine(4);
				if(cuttingface.skipLine(4))
					tmp3.setSkipLine(2);

				// v3 is the isolated corner shared by edges 23 and 34.
				if (((cuttingface.v3.x * cutface.normal.i) + (cuttingface.v3.y * cutface.normal.j) + (cuttingface.v3.z * cutface.normal.k)) - cutface.coeff > 0)
				{
					fp.frontFaces.add(tmp1);
					fp.backFaces.add(tmp2a);
					fp.backFaces.add(tmp3);
				}
				else
				{
					fp.backFaces.add(tmp1);
					fp.frontFaces.add(tmp2b);
					fp.frontFaces.add(tmp3);
				}
			} else
			{
				LOGGER.finest("case cut12 and cut34"); 
				// Here v3 lies in the cut12→v2→v3→cut34 half, so its side places that half.
				if (((cuttingface.v3.x * cutface.normal.i) + (cuttingface.v3.y * cutface.normal.j) + (cuttingface.v3.z * cutface.normal.k)) - cutface.coeff > 0)
				{
					Face tmp = new Face(cut12, cuttingface.v2, cuttingface.v3, cut34, cuttingface);
					tmp.setSkipLine(4);
					fp.frontFaces.add(tmp);
					tmp = new Face(cuttingface.v1, cut12, cut34, cuttingface.v4, cuttingface);
					tmp.setSkipLine(2);
					fp.backFaces.add(tmp);
				} else {
					LOGGER.finest("SUB CASE 2");
					Face tmp = new Face(cut12, cuttingface.v2, cuttingface.v3, cut34, cuttingface);
					tmp.setSkipLine(4);
					fp.backFaces.add(tmp);
					Face tmp2 = new Face(cuttingface.v1, cut12, cut34, cuttingface.v4, cuttingface);
					tmp2.setSkipLine(2);
					fp.frontFaces.add(tmp2);
				}
			}
		}
		else
		{

				LOGGER.finest("case cut12 and cut23"); 

			// The v2 corner is cut off; the flags follow the same scheme of cut line and diagonal
			// plus copied original edges.
			Face tmp1 = new Face(cut23, cut12, cuttingface.v2, cuttingface.v2, cuttingface);
				tmp1.resetSkipLine();
				tmp1.setSkipLine(1);
				if(cuttingface.skipLine(1))
					tmp1.setSkipLine(2);
				if(cuttingface.skipLine(2))
					tmp1.setSkipLine(4);

			Face tmp2 = new Face(cuttingface.v1, cut12, cut23, cuttingface.v3, cuttingface);
				tmp2.resetSkipLine();
				tmp2.setSkipLine(2);
				tmp2.setSkipLine(4);
				if(cuttingface.skipLine(1))
					tmp2.setSkipLine(1);
				if(cuttingface.skipLine(2))
					tmp2.setSkipLine(3);

			Face tmp3 = new Face(cuttingface.v1, cuttingface.v3, cuttingface.v4, cuttingface.v4, cuttingface);
				tmp3.resetSkipLine();
				tmp3.setSkipLine(1);
				if(cuttingface.skipLine(3))
					tmp3.setSkipLine(2);
				if(cuttingface.skipLine(4))
					tmp3.setSkipLine(4);

			if (((cuttingface.v2.x * cutface.normal.i) + (cuttingface.v2.y * cutface.normal.j) + (cuttingface.v2.z * cutface.normal.k)) - cutface.coeff > 0)
			{
				fp.frontFaces.add(tmp1);
				fp.backFaces.add(tmp2);
				fp.backFaces.add(tmp3);
			}
			else
			{
				fp.backFaces.add(tmp1);
				fp.frontFaces.add(tmp2);
				fp.frontFaces.add(tmp3);
			}
		}
	}
	// The chosen face and its parallels become the node, with the front faces and pieces built
	// into the left child and the back ones into the right.
	connectNode.addMiddle(fp.face, fp.parallelFaces);
	connectNode.splitNode.leftNode = dynamicBuildFeudalTree(space, fp.frontFaces);
	connectNode.splitNode.rightNode = dynamicBuildFeudalTree(space,  fp.backFaces);
	return connectNode;

    }
}
