package sellerio.reportdesigner.report;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportAPI.DrillDownReport;
import sellerio.reportdesigner.util.IQueryMultiValueInParam;
import sellerio.reportdesigner.util.internal.ReportUtil;

/**
 * This class is used for DrillDown tree structure. It acts as node in the tree.
 * <p>
 * In a tree each node can have multiple children and no more than one parent.
 * DrillDownNode is a general purpose node with any number of children and a
 * parent.
 * <P>
 * Usually when user starts working in the DrillDown mode there is a root object
 * which keeps all the important information, like connection information,
 * parameters etc.
 * <p>
 * After DrillDown mode is activated a child node instance is created with name
 * specified by the user and this new node is a child of the root object.
 *
 */
public class DrillDownNode extends DefaultMutableTreeNode
		implements Cloneable {

	private static final Logger LOGGER = Logger.getLogger(DrillDownNode.class.getName());

	/**
	 * the path of the DrillDown folder
	 */
	public static final String DRILLDOWN_DIR = "DrillDown/";
	/**
	 * the file name of the report which this node represents
	 */
	String filename = "";
	/**
	 * Use an absolute path for generated drill-down file names or not.
	 * False by default.
	 */
	private boolean useAbsolutePath = false;
	/*
	 * byte array which contains report file data
	 */
	private byte[] bytearray;
	/*
	 * report file data saved without PAK packing
	 */
	private byte[] notPackedBytearray;
	/*
	 * the relative domain path
	 */
	private String domainPath = "";
	/**
	 * is the report saved or not
	 */
	private boolean saved = true;
	/*
	 * the actual Report. needed for saving reports
	 */
	private DrillDownReport report = null;
	/*
	 * did we already send this node to the servlet?
	 */
	private boolean sentThisNodeToServlet = false;
	/*
	 * the key used for retrieving the report byte array from the servlet
	 */
	private String key = null;
	/*
	 * the mapping of the selected row in the original report
	 */
	private int[] mapping = new int[0];
	/*
	 * is the drill down node created via CrossTab or GroupTab reports?
	 */
	private boolean crossTabDrillDown = false;

	/** empty enumeration. */
	public static final Enumeration<DrillDownNode> EMPTY_ENUMERATION = new Enumeration<DrillDownNode>() {
		/**
		 * does this Enumeration have more elements?
		 * 
		 * @return false
		 */
		@Override
		public boolean hasMoreElements() {
			return false;
		}

		/**
		 * get next Element.
		 * 
		 * @return an NoSuchElementException exception will be thrown
		 */
		@Override
		public DrillDownNode nextElement() {
			throw new NoSuchElementException("No more elements");
		}
	}; // end of EMPTY_ENUMERATION;

	/** This node's parent, or null if this node has no parent */
	protected DrillDownNode parent;

	/** Optional node object */
	protected transient String userObject;

	/*
	 * Is this Node the current Selected node
	 */
	private boolean selected = false;

	/*
	 * the path of the generated chart files
	 */
	private String chartPath = null;
	/*
	 * the path of the generated image files
	 */
	private String imagePath = null;
	/*
	 * the path of the generated sub report files
	 */
	private String subReportPath = null;
	/*
	 * the path of the generated drill down files
	 */
	private String drillDownPath = null;
	/*
	 * the physical directory to save HTML data for frame navigation
	 */
	private String saveDir = null;
	/*
	 * the base URL to save HTML data for frame navigation
	 */
	private String saveURL = null;

	/**
	 * Creates a tree node with no parent, no children, but which allows
	 * children, and initialized with the null object.
	 */
	public DrillDownNode() {
		this(null);
	}

	/**
	 * Creates a tree node with no parent and no children, but which allows
	 * children, and initialized with user object
	 *
	 * @param userObject an Object representing the user object.
	 */
	public DrillDownNode(String userObject) {
		this.parent = null;
		this.userObject = userObject;
	}

	/**
	 * get the name of the file which this node represents full path name
	 * 
	 * @return the name of the file which this node represents full path name
	 */
	public String getFileName() {
		return getFileName(null);
	}

	/**
	 * get the name of the file which this node represents
	 * 
	 * @param subFilesTable stores all report files that have been used in the .PAK
	 * file
	 * @return the name of the file which this node represents
	 */
	public String getFileName(FileInMemTable subFilesTable) {
		if ((filename != null) && (filename.length() != 0)) {
			String str = filename;
			if (domainPath != null && !domainPath.equals("")) {
				String filename2 = str.replaceAll("\\\\", "/");
				// With a domain path set, everything before the last standard folder is dropped so
				// the name is rebuilt under the domain path. Example: domain "d/" and
				// "C:\x\ReportFiles\a.rpt" gives "d/ReportFiles/a.rpt".
				if (filename2.indexOf("/ReportFiles/") > -1) {
					return domainPath + filename2.substring(filename2.lastIndexOf("/ReportFiles/") + 1);
				} else if (filename2.indexOf("/SubReport/") > -1) {
					return domainPath + filename2.substring(filename2.lastIndexOf("/SubReport/") + 1);
				} else if (filename2.indexOf("/DrillDown/") > -1) {
					return domainPath + filename2.substring(filename2.lastIndexOf("/DrillDown/") + 1);
				} else {
					return domainPath + filename;
				}
			} else {
				try {
					if (subFilesTable != null) {
						// A name found as given is returned unchanged; otherwise the name is cut
						// down to start at its SubReport or DrillDown folder, which is how such
						// files are named inside the PAK table or relative to the working folder.
						if (Report.fileExistsInMemoryTable(subFilesTable, filename)) {
							return str;
						} else {
							String filename2 = str.replaceAll("\\\\", "/");
							if (filename2.indexOf("/SubReport/") > -1) {
								return filename2.substring(filename2.lastIndexOf("/SubReport/") + 1);
							} else if (filename2.indexOf("/DrillDown/") > -1) {
								return filename2.substring(filename2.lastIndexOf("/DrillDown/") + 1);
							} else {
								return str;
							}
						}
					} else {
						if (new FileInfo(filename).exists()) {
							return str;
						} else {
							String filename2 = str.replaceAll("\\\\", "/");
							if (filename2.indexOf("/SubReport/") > -1) {
								return filename2.substring(filename2.lastIndexOf("/SubReport/") + 1);
							} else if (filename2.indexOf("/DrillDown/") > -1) {
								return filename2.substring(filename2.lastIndexOf("/DrillDown/") + 1);
							} else {
								return str;
							}
						}
					}
				} catch (Exception e) {
					LOGGER.log(Level.FINEST, "Failed to get filename", e);
					return str;
				}
			}
		} else {
			return filename;
		}
	}

	/**
	 * set the name of the file which this node represents setting the full path
	 * name
	 * 
	 * @param qf the full path name of the file
	 */
	public void setFileName(String qf) {
		if (domainPath != null && !domainPath.equals("")) {
			if (qf.indexOf(domainPath) < 0) {
				filename = qf;
			} else {
				// Stores the name relative to the domain path when the path occurs in it, so
				// getFileName can later prefix the domain path again without doubling it.
				filename = qf.substring(qf.indexOf(domainPath) + domainPath.length());
			}
		} else {
			filename = qf;
		}
	}

	/**
	 * get the mapping of the selected row in the original report
	 * 
	 * @return the column mapping used
	 */
	public int[] getColumnMapping() {
		return mapping;
	}

	/**
	 * set the column mapping used
	 * 
	 * @param m the column mapping used
	 */
	public void setColumnMapping(int[] m) {
		// A null mapping is ignored, so the mapping is never null.
		if (m != null) {
			mapping = m;
		}
	}

	/**
	 * is the DrillDown Node created using CrossTab or GroupTab
	 * 
	 * @param state true or false
	 */
	public void setCrossTabDrillDown(boolean state) {
		crossTabDrillDown = state;
	}

	/**
	 * is the DrillDown Node created using CrossTab or GroupTab
	 * 
	 * @return true or false
	 */
	public boolean isCrossTabDrillDown() {
		return crossTabDrillDown;
	}

	/**
	 * set the physical directory and dependent base URL to save HTML data for frame
	 * navigation
	 * 
	 * @param dirLocation the physical directory
	 * @param url         the base URL
	 */
	public void setHTMLParameters(String dirLocation, String url) {
		saveDir = dirLocation;
		saveURL = url;
		// If either value is null both are stored unchanged, without adding trailing separators.
		if (saveURL == null || saveDir == null) {
			return;
		}

		// Ensures a trailing separator so file names can be appended directly.
		if (!saveDir.endsWith("/") && !saveDir.endsWith("\\")) {
			saveDir += File.separator;
		}

		if (!saveURL.endsWith("/")) {
			saveURL = saveURL + "/";
		}
	}

	/**
	 * set the path of the generated chart files
	 * 
	 * @param path the path of the generated chart files
	 */
	public void setChartPath(String path) {
		chartPath = path;
	}

	/**
	 * set the path of the generated image files
	 * 
	 * @param path the path of the generated image files
	 */
	public void setImagePath(String path) {
		imagePath = path;
	}

	/**
	 * get the path of the generated chart files
	 * 
	 * @return the path of the generated chart files
	 */
	public String getChartPath() {
		return chartPath;
	}

	/**
	 * get the path of the generated image files
	 * 
	 * @return the path of the generated image files
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * set the path of the generated sub report files
	 * 
	 * @param path the path of the generated sub report files
	 */
	public void setSubReportPath(String path) {
		subReportPath = path;
	}

	/**
	 * get the path of the generated sub report files
	 * 
	 * @return the path of the generated sub report files
	 */
	public String getSubReportPath() {
		return subReportPath;
	}

	/**
	 * set the path of the generated drill down files
	 * 
	 * @param path the path of the generated drill down files
	 */
	public void setDrillDownPath(String path) {
		drillDownPath = path;
	}

	/**
	 * get the path of the generated drill down files
	 * 
	 * @return the path of the generated drill down files
	 */
	public String getDrillDownPath() {
		return drillDownPath;
	}

	/**
	 * get the child node of this node by index
	 * 
	 * @param index the index of the child node
	 * @return child node
	 */
	@Override
	public DrillDownNode getChildAt(int index) {
		return (DrillDownNode) super.getChildAt(index);
	}

	/**
	 * get the root node of the tree structure
	 * 
	 * @return the root node
	 */
	@Override
	public DrillDownNode getRoot() {
		return (DrillDownNode) super.getRoot();
	}

	/**
	 * Create a DrillDown node based on the current node
	 * <p>
	 * This is a main entry point for creating DrillDown node and linking it to the
	 * parent node
	 * <p>
	 * <Br>
	 * <b>Notice:</b> a node will correctly add itself to the parent node
	 * 
	 * @param name        a meaningful name for the DrillDown node
	 * @param subFilesTable stores all report files that have been used in the .PAK file
	 * @return a DrillDown node
	 */
	public DrillDownNode createNewChild(String name, FileInMemTable subFilesTable) {
		DrillDownNode newChild = null;

		newChild = new DrillDownNode(name);
		newChild.domainPath = domainPath;
		add(newChild);

		// default PAK file mode
		boolean useXML = false;
		boolean usePAK = true;

		// get root file name
		String newFile = getRoot().filename;
		// Strips any directory part, handling both separator styles, so only the root's bare file
		// name is used as the base name.
		newFile = newFile.substring(newFile.lastIndexOf('\\') + 1);
		newFile = newFile.substring(newFile.lastIndexOf('/') + 1);

        // The root's extension picks the format of the child file: PAK by default, XML or RPT when
        // the root uses them. Any other extension is kept in the name and PAK is used.
        if (newFile.toUpperCase().endsWith(".PAK")) {
            newFile = newFile.substring(0, newFile.length() - 4);
            usePAK = true;
        } else if (newFile.toUpperCase().endsWith(".XML")) {
            newFile = newFile.substring(0, newFile.length() - 4);
            useXML = true;
            usePAK = false;
        } else if (newFile.toUpperCase().endsWith(".RPT")) {
            newFile = newFile.substring(0, newFile.length() - 4);
            usePAK = false;
        }

		// escape spaces to underscores
		newFile = newFile.replace(' ', '_');
		newFile = DRILLDOWN_DIR + newFile;

		// add file hierarchical information
		Applet applet = ServerMessage.getApplet();
		if (useAbsolutePath) {
			if (ServerMessage.useServer || !ServerMessage.isLoadBalancer || applet == null) {
				newFile = IOUtil.getWorkingDirectory() + File.separator + newFile + "_lvl"
						+ newChild.getLevel() + this.getChildCount();
			} else {
				newFile = IOUtil.getCodeBase(applet) + newFile + "_lvl" + newChild.getLevel()
						+ this.getChildCount();
			}
		} else {
			// The suffix is the new child's depth followed by this node's child count after the
			// add. Example: the second child of the root of "Sales.pak" gives
			// "DrillDown/Sales_lvl12".
			newFile = newFile + "_lvl" + newChild.getLevel() + this.getChildCount();
		}

		// make sure the new drilldown filename doesn't already exist
		int ct = 0;

		String tmp = (domainPath == null) ? newFile : domainPath + newFile;
		String fName = tmp + ((usePAK) ? ".pak" : (useXML ? ".xml" : ".rpt"));
		if (usePAK && subFilesTable != null) {
			try {
				// Appends "_0", "_1", ... before the extension until no stored file has that name,
				// so a new child never overwrites an existing drill-down file. Example:
				// "DrillDown/Sales_lvl12.pak" becomes "DrillDown/Sales_lvl12_0.pak" if taken. A
				// failed check stops the loop and keeps the last name tried.
				while (Report.fileExists(subFilesTable, fName)) {
					fName = tmp + "_" + (ct++) + ((usePAK) ? ".pak" : (useXML ? ".xml" : ".rpt"));
				}
			} catch (Exception e) {
				LOGGER.log(Level.FINEST, "DrillDown - File in memory exist check - Failed: ", e);
			}
		} else {
			try {
				while (new FileInfo(fName).exists()) {
					fName = tmp + "_" + (ct++) + ((usePAK) ? ".pak" : (useXML ? ".xml" : ".rpt"));
				}
			} catch (Exception e) {
				LOGGER.log(Level.FINEST, "DrillDown - File exist check - Failed: ", e);
			}
		}

		// actually set the filename in the child node
		newChild.setFileName(fName);

		return newChild;
	}

	/**
	 * set a new filename for a child node
	 * 
	 * @param newName the new name
	 */
	public void changeFileName(String newName) {
		LOGGER.finest("Old file name: " + filename);
		LOGGER.finest("New file name: " + newName);

		// take the child file name
		newName = newName.substring(newName.lastIndexOf('\\') + 1);
		newName = newName.substring(newName.lastIndexOf('/') + 1);
		// Drops the last four characters, which are assumed to be a dot and a three-letter
		// extension.
		newName = newName.substring(0, newName.length() - 4);

		// initialize the filepath to the parent's path (not including file name)
		String path = filename.substring(0, filename.lastIndexOf('\\') + 1);
		// This overwrites the backslash-based result, so only a '/' separator in the stored name
		// is kept as the path.
		path = filename.substring(0, filename.lastIndexOf('/') + 1);

        // Keeps this node's own "_lvl" level part while taking the rest of the new name, so a
        // renamed file still carries its position in the tree. The result always ends in ".rpt"
        // here.
        if (newName.indexOf("_lvl") > 0) {
            String f = filename.substring(filename.indexOf("_lvl"));
            char c = '_';
            if (f.lastIndexOf(c) > 0) {
                f = f.substring(0, f.lastIndexOf(c));
            } else if (f.endsWith(".rpt") || f.endsWith(".pak")) {
                f = f.substring(0, f.length() - 4);
            }
            String n = newName.substring(newName.indexOf("_lvl"));
            if (n.lastIndexOf(c) > 0) {
                n = n.substring(0, n.lastIndexOf(c));
            } else if (n.endsWith(".rpt") || n.endsWith(".pak")) {
                n = n.substring(0, n.length() - 4);
            }
            // replaceFirst treats n as a regular expression.
            newName = newName.replaceFirst(n, f) + ".rpt";
        } else {
            if (filename.indexOf("_lvl") > 0) {
                newName = newName + filename.substring(filename.indexOf("_lvl"));
            } else {
                newName = newName + ".rpt";
            }
        }

		setFileName(path + newName);
	}

	/**
	 * is this the report which this node represents saved
	 * 
	 * @return true is file is saved, false if its not
	 */
	public boolean isSaved() {
		return saved;
	}

	/**
	 * is this the report which this node represents saved
	 * 
	 * @param state - is this node saved or not
	 */
	public void setSaved(boolean state) {
		saved = state;
	}

	/**
	 * get the DrillDown Report which this node represents
	 * 
	 * @return the DrillDown report
	 */
	public DrillDownReport getDrillDownReport() {
		return report;
	}

	/**
	 * set the DrillDown report which this node represents set the DrillDown report
	 * filename if null
	 * 
	 * @param r is the Drilldown report
	 */
	public void setDrillDownReport(DrillDownReport r) {
		report = r;
		// The report must not be null; a report without a file name takes this node's resolved
		// file name.
		if (report.getFileName() == null) {
			report.setFileName(getFileName());
		}
	}

	/**
	 * two node are equal if they represent the same report file
	 * 
	 * @param _node is this the node which will be compared depending on their
	 *              filename fields
	 * @return true if the filenames are equal and false if they are not
	 */
	public boolean equals(DrillDownNode _node) {
		// Compares only stored file names; this overloads rather than overrides Object.equals, and
		// fails if filename is null.
		return filename.equals(_node.filename);
	}

	/**
	 * Returns true.
	 * 
	 * @return true
	 */
	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	/**
	 * set the Name which this node represents
	 * 
	 * @param userObject a meaningful name
	 */
	public void setName(String userObject) {
		this.userObject = userObject;
	}

	/**
	 * get the Name which this node represents
	 * 
	 * @return a meaningful name
	 */
	public String getName() {
		return userObject;
	}

	/**
	 * Removes the subtree rooted at this node from the tree, giving this node a
	 * null parent. Does nothing if this node is the root of its tree.
	 */
	@Override
	public void removeFromParent() {
		DrillDownNode parent = (DrillDownNode) this.getParent();
		if (parent != null) {
			parent.remove(this);
		}
	}

	/**
	 * Remove subnode of this node
	 * 
	 * @param aChild - the node which will be removed
	 * @exception IllegalArgumentException if <code>aChild</code> is null or is not a
	 *                                     child of this node
	 */
	public void remove(DrillDownNode aChild) {
		if (aChild == null) {
			throw new IllegalArgumentException("argument is null");
		}

		if (!isNodeChild(aChild)) {
			throw new IllegalArgumentException("argument is not a child");
		}
		remove(getIndex(aChild)); // linear search
	}

	/**
	 * Removes all of this node's children, setting their parents to null.
	 */
	@Override
	public void removeAllChildren() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			remove(i);
		}
	}

	/**
	 * The children, all of them drill-down nodes. The enumeration is raw, as the callers read it
	 * as an Enumeration of DrillDownNode.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Enumeration children() {
		return super.children();
	}

	/**
	 * Add this node as child of the node provided
	 * 
	 * @param newChild the node which will be added as child
	 */
	public void add(DrillDownNode newChild) {
		if (newChild != null && newChild.getParent() == this) {
			// If newChild is already a child of this node, insert removes it first, so the child
			// count shrinks by one; using count-1 keeps the index in range and moves the child to
			// the end.
			insert(newChild, getChildCount() - 1);
		} else {
			insert(newChild, getChildCount());
		}
	}

	/**
	 * Returns true if anotherNode is an ancestor of this node or this node itself.
	 * @param anotherNode the node to compare
	 * @return true if anotherNode is this node or one of its ancestors, false
	 *         otherwise or if anotherNode is null
	 */
	public boolean isNodeAncestor(DrillDownNode anotherNode) {
		if (anotherNode == null) {
			return false;
		}

		DrillDownNode ancestor = this;

		do {
			if (ancestor == anotherNode) {
				return true;
			}
		} while ((ancestor = (DrillDownNode) ancestor.getParent()) != null);

		return false;
	}

	/**
	 * Returns true if anotherNode is a descendant of this node or this node itself.
	 * @param anotherNode the node to compare
	 * @return true if this node is anotherNode or one of its ancestors, false
	 *         otherwise or if anotherNode is null
	 */
	public boolean isNodeDescendant(DrillDownNode anotherNode) {
		if (anotherNode == null) {
			return false;
		}
		return anotherNode.isNodeAncestor(this);
	}

	/**
	 * Returns the nearest common ancestor of this node and aNode. Returns this node
	 * if this node equals aNode, or null if this node and aNode share no common
	 * ancestor (i.e., if they are not part of the same tree).
	 * 
	 * @param aNode the node to share ancestor with
	 * @return the common ancestor of the nodes or null
	 */
	public DrillDownNode getSharedAncestor(DrillDownNode aNode) {
		if (aNode == this) {
			return this;
		} else if (aNode == null) {
			return null;
		}

		int level1 = getLevel();
		int level2 = aNode.getLevel();
		int diff;

		DrillDownNode node1;
		DrillDownNode node2;

		if (level2 > level1) {
			diff = level2 - level1;
			node1 = aNode;
			node2 = this;
		} else {
			diff = level1 - level2;
			node1 = this;
			node2 = aNode;
		}

		// Moves the deeper node up until both nodes are on the same level; from there they reach a
		// shared ancestor, if any, after the same number of steps.
		while (diff > 0) {
			node1 = (DrillDownNode) node1.getParent();
			diff--;
		}

		do {
			if (node1 == node2) {
				return node1;
			}

			node1 = (DrillDownNode) node1.getParent();
			node2 = (DrillDownNode) node2.getParent();
		} while (node1 != null);

		// After equal-depth climbing both nodes must reach null together; anything else means the
		// tree links are inconsistent.
		if (node2 != null) {
			throw new Error("nodes should be null");
		}

		return null;
	}

	/**
	 * Returns the userObject for the node, marked when the node is selected
	 * 
	 * @return the userObject
	 */
	@Override
	public String toString() {
		if (userObject == null) {
			return null;
		}

		// The selected node is shown wrapped in asterisks in the tree.
		if (selected == true) {
			return "** " + userObject + " **";
		}

		return userObject;
	}

	/**
	 * duplicates this node and returns it
	 * 
	 * @return the cloned node
	 */
	@Override
	public Object clone() {
		DrillDownNode newNode = null;

		newNode = (DrillDownNode) super.clone();

		// super.clone copies the child list and parent link; removing them makes the clone a
		// detached single node. Children of the original are not copied.
		newNode.removeAllChildren();
		newNode.removeFromParent();

		return newNode;
	}

	/**
	 * get the user Object of this node
	 * 
	 * @return the user Object of this node
	 */
	@Override
	public String getUserObject() {
		return userObject;
	}

	/**
	 * set if this node is selected or not
	 * 
	 * @param state if this node is selected or not
	 */
	public void setSelected(boolean state) {
		selected = state;
	}

	/**
	 * is this node selected
	 * 
	 * @return if this node is selected or not
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * set the references to the byte array of this report
	 * 
	 * @param barray is the DrillDown report as byte array
	 */
	public void setByteArray(byte[] barray) {
		this.bytearray = barray;
	}

	/**
	 * get references to the byte array for this report
	 * 
	 * @return the DrillDown report as byte array
	 */
	public byte[] getByteArray() {
		return this.bytearray;
	}

	/**
	 * get byte array for this report no packed with PAK.
	 * 
	 * @return the not packed DrillDown report as byte array
	 */
	public byte[] getNotPackedByteArray() {
		// The result is computed once and cached; a later setByteArray does not clear it. On
		// failure null is returned and the next call tries again.
		if (notPackedBytearray == null) {
			if (bytearray != null) {
				try {
					LoadReport loadrep = new LoadReport();
					Report rpt = loadrep.loadReportFromByteArray(getByteArray());
					ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
					DataOutputStream out = new DataOutputStream(fstream);
					SaveReport sr = new SaveReport(rpt);
					// Saves the loaded report without PAK packing so the bytes hold the plain
					// report.
					sr.generatePAKFile(false);
					sr.saveToFile(filename, out);
					out.close();
					fstream.close();
					notPackedBytearray = fstream.toByteArray();
				} catch (Exception ex) {
					LOGGER.log(Level.FINE, "Can't get report byte array", ex);
				}
			} else {
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream(2048);
				ReadDataFile readfile = new ReadDataFile();
				try {
					String fname = LoadReport.generateFullName(getFileName());
					DataInputStream in = readfile.getInputStream(null, fname);
					int c = in.read();
					while (c != -1) {
						bytestream.write(c);
						c = in.read();
					}
					in.close();
					bytestream.close();
					notPackedBytearray = bytestream.toByteArray();
				} catch (Exception ex) {
					LOGGER.log(Level.FINE, "Can't get report byte array", ex);
				}
			}
		}
		return notPackedBytearray;
	}

	/*
	 * check if this DrillDown node is valid node. In some special cases node doesn't
	 * have byte array set and filename is not specified if the user used interaction
	 * or an error has happened in Designer
	 */
	/**
	 * is the DrillDown node valid to be used to in the xml
	 * 
	 * @return true if it is and false if it is not
	 */
	public boolean isValidDrillDownNode() {
		try {
			// A node counts as valid if it has report bytes or a non-empty file name; an exception
			// while checking also counts as valid.
			if ((getByteArray() != null) || ((getFileName() != null) && !getFileName().equals(""))) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Can't check for valid drill-down node", ex);
			return true;
		}
	}

	/**
	 * does this report use mulit value parameters
	 * 
	 * @return true if it does use multi value parameters and false if it is not
	 */
	public boolean isMultiValueParameter() {
		return isMultiValueParameter(null);
	}

	/**
	 * does this report use mulit value parameters
	 * 
	 * @param subFilesTable stores all report files that have been used in the .PAK file
	 * @return true if it does use multi value parameters and false if it is not
	 */
	public boolean isMultiValueParameter(FileInMemTable subFilesTable) {
		try {
			LoadReport lr = new LoadReport();
			lr.setBackupDataUsed(true);
			lr.setRelativeDomainPath(domainPath);
			Report rpt = null;
			byte[] bytes = null;
			
			// Bytes held on the node take priority, then the entry in the PAK table, then the file
			// on disk.
			if (subFilesTable != null) {
				lr.setSubFilesTable(subFilesTable);
				bytes = subFilesTable.get(getFileName());
			}
			if (getByteArray() != null) {
				rpt = lr.loadReportFromByteArray(getByteArray());
			} else if (bytes != null) {
				rpt = lr.loadReportFromByteArray(bytes);
			} else {
				rpt = lr.loadReportFromFile(getFileName());
			}
			if (rpt.dbInfo != null && rpt.dbInfo instanceof IQueryFileInfo) {
				IQueryInParam[] queryParamSet = ReportUtil.getInParam(rpt.dbInfo);
				// True only when every input parameter is multi-value; a query with no parameters
				// also gives true. A report without query file info, or any load failure, gives
				// false.
				for (int i = 0; i < queryParamSet.length; i++) {
					if (!(queryParamSet[i] instanceof IQueryMultiValueInParam)) {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			LOGGER.log(Level.FINE,  "Can't check for multi value parameter", ex);
			return false;
		}
	}

	/**
	 * construct the link to call the DrillDown programmatically
	 * 
	 * @param rpt the main report
	 * @param ddBytesSentToServlet are the bytes sent to the servlet
	 * @param exportType is the format of the exported file
	 * @return the link to call the DrillDown programmatically
	 */
	@SuppressWarnings("deprecation")
	public String getServletLink(Report rpt, boolean ddBytesSentToServlet, int exportType) {
		String link;
		String drillDownServletName;
		String servletDirectory = rpt.getServletDirectory();
		if (servletDirectory != null) {
			servletDirectory = servletDirectory.replace('\\', '/');
			if (!servletDirectory.startsWith("/")) {
				servletDirectory = "/" + servletDirectory;
			}
			if (!servletDirectory.endsWith("/") && !servletDirectory.endsWith(".")) {
				servletDirectory = servletDirectory + "/";
			}
		} else {
			servletDirectory = "/" + "servlet" + "/";
		}

		String security = "";
		if (rpt.getPreviewSecurityLevel() != null) {
			security = "&SECURITYLEVEL=" + QbUtil.urlEncode(rpt.getPreviewSecurityLevel());
		}

		if (rpt.isDHTMLViewerUsed()) {
			link = "ReportViewer.jsp?";
			if (rpt.getPreviewSecurityLevel() != null) {
				security = "&SecurityLevel=" + QbUtil.urlEncode(rpt.getPreviewSecurityLevel());
			}
			// The DHTML viewer link carries only the report path and security level; the
			// servlet-specific parameters that follow are not added.
			link += "ReportPath=" + QbUtil.urlEncode(this.getFileName(rpt.getSubFilesTable())) + security;
		} else {
			if (rpt.isForDeploy()) {
				drillDownServletName = "DrillDownReportServletDeployed?";
			} else {
				drillDownServletName = "DrillDownReportServlet?";
			}
			if (rpt.relativeUrlToServlets()) {
				link = servletDirectory + drillDownServletName;
			} else if (rpt.isHttpsDynamicExport()) {
				link = "https://" + rpt.getHttpsServerName() + ":" + rpt.getHttpsServletRunnerPort()
						+ servletDirectory + drillDownServletName;
			} else {
				link = rpt.protocol + rpt.serverName + ":" + rpt.servletRunnerPort + servletDirectory
						+ drillDownServletName;
			}

			if (rpt.getDynamicReportKeyGenerator() != null) {
				// A new key is generated the first time this node is linked, or whenever the
				// caller says the bytes were not sent; otherwise the key from the earlier call is
				// reused.
				if (!ddBytesSentToServlet || !sentThisNodeToServlet) {
					key = rpt.getDynamicReportKeyGenerator().generateReportKey(this.getByteArray());
					sentThisNodeToServlet = true;
				}
				link += "KEY=" + key;
			} else {
				if (!ddBytesSentToServlet) {
					// Only a PAK root is passed as ROOT_FILENAME, so the servlet can find the
					// drill-down file inside the packed root. Absolute paths are sent relative to
					// the main path.
					if (!getRoot().getFileName().equals("") && getRoot().getFileName().toLowerCase().endsWith(".pak")
							&& rpt.parentNode == null) {
						String root_fileName = getRoot().getFileName();
						String val = root_fileName;
						if (new File(root_fileName).isAbsolute()) {
							val = QbUtil.createRelativePath(root_fileName, ServerMessage.getMainPath());
						}
						link += "ROOT_FILENAME=" + QbUtil.urlEncode(val) + "&";
					} else if (rpt.parentNode != null && rpt.parentNode.getFileName() != null
							&& !rpt.parentNode.getFileName().equals("")
							&& rpt.parentNode.getFileName().toLowerCase().endsWith(".pak")) {
						String root_fileName = rpt.parentNode.getFileName();
						String val = root_fileName;
						if (new File(root_fileName).isAbsolute()) {
							val = QbUtil.createRelativePath(root_fileName, ServerMessage.getMainPath());
						}
						link += "ROOT_FILENAME=" + QbUtil.urlEncode(val) + "&";
					}
					// For a PAK root, this node's file name is replaced by its name inside the PAK
					// before it is put in the link; this changes the node's stored file name as a
					// side effect.
					if (this.getRoot() != null && this.getRoot().getFileName() != null
							&& SaveReport.isPAKFile(this.getRoot().getFileName())) {
						this.setFileName(SaveReport.getPakFileName(this.getFileName()));
					}
					link += "FILENAME=" + QbUtil.urlEncode(this.getFileName());
				} else {
					// When the bytes were already sent, the file name itself serves as the key.
					link += "KEY=" + QbUtil.urlEncode(this.getFileName());
				}
			}
			link += "&FORMAT=" + exportType + security;
			link += "&USESERVER=" + (ServerMessage.useServer ? QbUtil.urlEncode("true") : QbUtil.urlEncode("false"));

			if (this.getChartPath() != null) {
				String theChartPath = this.getChartPath();
				String val = theChartPath;
				if (new File(theChartPath).isAbsolute()) {
					val = QbUtil.createRelativePath(theChartPath, ServerMessage.getMainPath());
				}
				link += "&CHARTPATH=" + QbUtil.urlEncode(val);
			}
			if (this.getImagePath() != null) {
				link += "&IMAGEPATH=" + QbUtil.urlEncode(this.getImagePath());
			}
			if (this.getDrillDownPath() != null) {
				link += "&DRILLDOWNPATH=" + QbUtil.urlEncode(this.getDrillDownPath());
			}
			if (this.getSubReportPath() != null) {
				String theSubRptPath = this.getSubReportPath();
				String val = theSubRptPath;
				if (new File(theSubRptPath).isAbsolute()) {
					val = QbUtil.createRelativePath(theSubRptPath, ServerMessage.getMainPath());
				}
				link += "&SUBREPORTPATH=" + QbUtil.urlEncode(val);
			}
			if (rpt.relativeUrlToServlets()) {
				link += "&RELATIVEURLTOIMGGEN=" + QbUtil.urlEncode("true");
			}

			if (rpt.isHttpsDynamicExport()) {
				link += "&ISHTTPS=" + QbUtil.urlEncode("true");
				link += "&httpsServerName=" + QbUtil.urlEncode(rpt.getHttpsServerName());
				link += "&httpsPort=" + QbUtil.urlEncode(String.valueOf(rpt.getHttpsServletRunnerPort()));
			}
			// The directory is passed on only when it differs from the default "servlet/".
			if (rpt.getServletDirectory() != null && !rpt.getServletDirectory().equals("servlet/")) {
				link += "&SERVLETDIRECTORY=" + QbUtil.urlEncode(rpt.getServletDirectory());
			}
		}
		if (rpt.getReplaceColumnInfoURL() != null) {
			link += "&ReplaceColumnXML=" + QbUtil.urlEncode(rpt.getReplaceColumnInfoURL());
		}

		return link;
	}

	/**
	 * set the relative domain path
	 * 
	 * @param path relative domain path
	 */
	public void setDomainPath(String path) {
		this.domainPath = path;
	}

	/**
	 * get the relative domain path
	 * 
	 * @return path relative path
	 */
	public String getDomainPath() {
		return domainPath;
	}
}
