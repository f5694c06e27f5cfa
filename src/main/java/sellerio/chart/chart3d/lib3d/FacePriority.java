package sellerio.chart.chart3d.lib3d;

/**
 * For one face, sorts every other face by which side of its plane the other face lies on, for
 * hidden-surface ordering.
 */
public class FacePriority {
	DList			frontFaces	= new DList();
	DList			backFaces	= new DList();
	DList			cutFaces	= new DList();
	DList			parallelFaces	= new DList();

	public static float		EPSI		= .01f;
	Face			face;

	public FacePriority(Face face) {
		this.face	= face;
	}
	
	public void setPriority(Space space, DList faceList){
		Face face2;

		Vector3D nor	= face.normal;

		//Compare face with every other face.
		ListNode currNode = faceList.headNode;
		while(currNode.next!= null){
			currNode	= currNode.next;
			face2		= (Face)currNode.getElement();

			if (face2 == face) {
				continue;
			}

			// Signed distance of each vertex of face2 from this face's plane; positive is the side
			// the normal points to.
			float s1 = face2.v1.x*nor.i + face2.v1.y*nor.j + face2.v1.z*nor.k - face.coeff;
			float s2 = face2.v2.x*nor.i + face2.v2.y*nor.j + face2.v2.z*nor.k - face.coeff;
			float s3 = face2.v3.x*nor.i + face2.v3.y*nor.j + face2.v3.z*nor.k - face.coeff;
			float s4 = face2.v4.x*nor.i + face2.v4.y*nor.j + face2.v4.z*nor.k - face.coeff;

		    // Checks run in order: all four within EPSI means coplanar, so a face touching the
		    // plane counts as front or back rather than cut.
		    if (s1 > -EPSI && s1<EPSI && s2>-EPSI && s2<EPSI
		          && s3>-EPSI && s3<EPSI && s4>-EPSI && s4<EPSI) {
		        parallelFaces.add(face2);
			}
			else if(s1 > -EPSI && s2>-EPSI && s3>-EPSI && s4>-EPSI){
				frontFaces.add(face2);
		    } else if(s1 < EPSI && s2<EPSI && s3<EPSI && s4<EPSI){
		        backFaces.add(face2);
			} 
			else if (face2 instanceof CircumFace) {
				frontFaces.add(face2);
			}
			// When approximation is enabled, a face crossing this plane is
			// classified by the average distance of its vertices.
			else {
				boolean doApproximation = space.is3DApproximationUsed;
				// If the flag for approximation is not set, treat it as a face 
				// which cuts other faces and simply place it in cutFaces list. 
				if(doApproximation){
					float average = (s1+s2+s3+s4)/4;
					if(average>0){
						frontFaces.add(face2);
					} else {
						backFaces.add(face2);
					}
				} else {
					cutFaces.add(face2);
				}
			}
		}
	}
	
	void removeFace(Face f) {
		frontFaces.remove(f);
		backFaces.remove(f);
		cutFaces.remove(f);
		parallelFaces.remove(f);						
	}

	public String toString(){
	    return "-- Face -- " + face + "\nFront    :"+frontFaces
	    		+ "\nBack     :"+ backFaces + "\nCut      :"+cutFaces
	    		+ "\nParallel :" + parallelFaces+"\n";		
	}
	
}
