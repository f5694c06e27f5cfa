/*
 * Holds the input parameters of a SQL query with named ":name" markers and binds their values to a
 * JDBC PreparedStatement. The parameter array holds each distinct parameter once, and each
 * parameter's index map lists the positions of its occurrences in the query, built by
 * makeParamMap. convertToJDBCquery turns the markers into "?" (several for a multi-value
 * parameter, with ALL-option rewrites done first), and setStmtValue then binds values in marker
 * order from those maps, so both must see the same query. parameterInPromptSequence groups
 * parameters into prompt levels; the binary and XML write/read pairs store it by name and resolve
 * names back to the flat array's objects.
 */
package sellerio.common.paramquery;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jsqlparser.JSQLParserException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.paramquery.allparser.AllParser;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.XMLUtil;

public class QueryInParamSet implements Cloneable {

	QueryInParam[] parameter;// complete query parameter set
	/**
	 * Row i holds the parameters prompted at level i; cells may be null and rows may be wider than
	 * their contents.
	 */
	QueryInParam[][] parameterInPromptSequence;
	/**
	 * Root element name written by writeXML and matched case-insensitively by readXML.
	 */
	public static final String XMLTAG = "QUERY_PARAMETER_SET";
	private static final Logger LOGGER = Logger.getLogger(
			QueryInParamSet.class.getName());

	/**
	 * Leaves the prompt sequence null and sets no index maps, which setStmtValue needs.
	 */
	public QueryInParamSet(QueryInParam[] parameter) {
		this.parameter = parameter;
	}

	public QueryInParamSet(QueryInParam[] parameter,
			QueryInParam[][] parameterInPromptSequence) {
		this.parameter = parameter;
		this.parameterInPromptSequence = parameterInPromptSequence;
	}

	public QueryInParamSet(QueryInParam[] p, String query) {
		this(p, null, query);
	}

	/**
	 * Strips comments, then takes makeParamMap and getAllParameters from the same text, so
	 * indexMap[i] belongs to params[i]. Query names not found in p are skipped, and parameters
	 * whose names are not in the query keep their existing index map.
	 */
	public QueryInParamSet(QueryInParam[] p,
			QueryInParam[][] parameterInPromptSequence, String query) {
		parameter = p; // these are unique parameters
		this.parameterInPromptSequence = parameterInPromptSequence;

		// remove comments
		query = QueryParser.removeComments(query);
		// invoke utility function makeParamMap to get an array of arrays
		int[][] indexMap = makeParamMap(query);

		String[] params = QueryParser.getAllParameters(query);

		// setParamIndexMap for each unique parameter in the query
		for (int i = 0; i < params.length; i++) {
			QueryInParam in = getParameter(params[i]);
			if (in != null)
				in.setParamIndexMap(indexMap[i]);
		}
	}

	/**
	 * Each parameter is cloned, but the prompt grid is rebuilt as nParam by nParam and filled
	 * through getParameter on this set, so its cells are this set's objects, not the clones; cells
	 * beyond nParam in either direction are dropped.
	 */
	@Override
	public synchronized Object clone() {

		int nParam = parameter.length;

		QueryInParam[] newParam = new QueryInParam[nParam];
		for (int i = 0; i < nParam; i++) {
			newParam[i] = (QueryInParam) parameter[i].clone();
		}

		QueryInParam[][] newParam2 = new QueryInParam[nParam][nParam];
		if (parameterInPromptSequence != null) {
			for (int i = 0; i < nParam && i < parameterInPromptSequence.length; i++)
				for (int j = 0; j < nParam && j < parameterInPromptSequence[i].length; j++) {
					if (parameterInPromptSequence[i][j] != null) {
						newParam2[i][j] = getParameter(
								parameterInPromptSequence[i][j].getParamName());
					}
				}
		}

		return new QueryInParamSet(newParam, newParam2);
	}

	/**
	 * Overload, not an override of Object.equals: pairs parameters by position, so the same
	 * parameters in another order compare unequal.
	 */
	public boolean equals(QueryInParamSet qips) {
		if (qips == null || parameter.length != qips.parameter.length)
			return false;

		for (int i = 0; i < parameter.length; i++) {
			if (!parameter[i].equals(qips.parameter[i]))
				return false;
		}

		return true;
	}

	/**
	 * Same positional walk as equals, using QueryInParam.exactEquals for each pair.
	 */
	public boolean exactEquals(QueryInParamSet qips) {
		if (qips == null || parameter.length != qips.parameter.length)
			return false;

		for (int i = 0; i < parameter.length; i++) {
			if (!parameter[i].exactEquals(qips.parameter[i]))
				return false;
		}

		return true;
	}

	// this is used when a complete query is available with duplicate parameters
	public static int[][] makeParamMap(String query) {

		String[] uniqueList = QueryParser.getAllParameters(query);
		String[] completeList = QueryParser.getCompleteParam(query);

		int nUnique = 0;
		if (uniqueList != null)
			nUnique = uniqueList.length;
		Vector[] mapBuffer = new Vector[nUnique];
		for (int i = 0; i < nUnique; i++)
			mapBuffer[i] = new Vector();

		int nComplete = 0;
		if (completeList != null)
			nComplete = completeList.length;
		for (int i = 0; i < nComplete; i++) {
			for (int j = 0; j < nUnique; j++) {
				// Only the first matching unique name takes the position; a complete-list name
				// with no unique match is not recorded.
				if (completeList[i].equals(uniqueList[j])) {
					mapBuffer[j].addElement(i);
					break;
				}
			}
		}

		// Now construct a 2-dimensional int array using the vectors
		int[][] mapArray = new int[nUnique][];
		for (int i = 0; i < nUnique; i++) {
			int nDuplicate = mapBuffer[i].size();
			mapArray[i] = new int[nDuplicate];
			for (int j = 0; j < nDuplicate; j++)
				mapArray[i][j] = (Integer) mapBuffer[i].elementAt(j);
		}

		return mapArray;
	}

	public String convertToJDBCquery(String query) {
		return convertToJDBCquery(query, true);
	}

	public String convertToJDBCquery(String query, boolean useValue) {
		// first remove comments
		query = QueryParser.removeComments(query);
		/*
		 * Next retrieve all parameter in the same order as in query. Note that
		 * duplicate params are not repeated
		 */
		String[] parameter = QueryParser.getAllParameters(query);

		// ALL-option rewrites run before any marker is replaced and are given the parsed names.
		query = modifyQueryForAllParams(query, parameter);

		if (parameter == null)
			return query;

		// Reorders the local array longest name first, so a name that prefixes another is replaced
		// later. Example: [id, idx] becomes [idx, id], so ":idx" is not cut into "?" plus "x".
		for (int i = 0; i < parameter.length; i++) {
			String max = parameter[i];

			for (int j = i + 1; j < parameter.length; j++) {
				if ((parameter[j]).length() > max.length()) {
					String tmp = max;
					max = parameter[j];
					parameter[j] = tmp;
				}
			}

			parameter[i] = max;
		}

		String tempQuery = query;
		for (String element : parameter) {
			int index = 0;

			// Each match splits the text around the marker and rebuilds it; the search then
			// resumes at the same index, which now holds the new "?".
			while ((index = tempQuery.indexOf(":" + element, index)) > 0) {
				String remaining = tempQuery
						.substring(index + 1 + element.length());
				tempQuery = tempQuery.substring(0, index);
				// Check of the parameter is multi value
				QueryInParam param = getParameter(element);
				// A multi-value parameter with n values becomes n markers: for 3 values the loop
				// adds "?, " twice and the line below adds "?", giving "?, ?, ?". A null or empty
				// list still gives one "?".
				if (param instanceof QueryMultiValueInParam) {
					QueryMultiValueInParam mParam = (QueryMultiValueInParam) param;

					if (mParam.getValues() != null) {
						for (int k = 1; k < mParam.getValues().size(); k++)
							tempQuery += "?, ";
					}
				}
				tempQuery += "?" + remaining;
			}
		}
		return tempQuery;
	}

	/**
	 * Needs every parameter to have an index map, as set by the query constructor. Walks marker
	 * positions 0 to nParam-1 and, for each, finds the parameter whose map holds it. Example: a at
	 * {0, 2} and multi-value b at {1} with two values bind a to 1, b to 2 and 3, and a to 4, which
	 * fits ":a :b :a" after convertToJDBCquery.
	 */
	public void setStmtValue(PreparedStatement pStmt) throws SQLException {

		int nDistinctParam = parameter.length;

		// first find out the actual number of parameter markers in the query
		int nParam = 0;
		// The marker count is the sum of all index-map lengths, one per occurrence in the query.
		for (int i = 0; i < nDistinctParam; i++)
			nParam += parameter[i].getParamIndexMap().length;

		// Create a two dimensional array to store the values of paramIndexMap
		int[][] map = new int[nDistinctParam][];
		for (int i = 0; i < nDistinctParam; i++) {
			int[] temp = parameter[i].getParamIndexMap();
			map[i] = new int[temp.length];
			for (int j = 0; j < temp.length; j++) {
				map[i][j] = temp[j];
			}
		}

		// JDBC indexes start at 1; this counter runs ahead of i whenever a multi-value parameter
		// fills several slots.
		int actualInsertIndex = 1;
		for (int i = 0; i < nParam; i++)

			for (int j = 0; j < nDistinctParam; j++) {
				/*
				 * Check if current index exists in map for parameter
				 */

				int nMap = map[j].length;
				for (int k = 0; k < nMap; k++) {
					if (map[j][k] == i) {
						boolean set = false;
						if (parameter[j] instanceof QueryMultiValueInParam) {
							Vector<Object> values = ((QueryMultiValueInParam) parameter[j])
									.getValues();

							if (values != null && values.size() > 0) {
								for (int m = 0; m < values.size(); m++) {
									Object value = values.elementAt(m);
									if (value == null) {
										pStmt.setNull(actualInsertIndex,
												parameter[j].getSqlType());
									} else {
										// A blank string is bound as SQL NULL unless
										// DataType.mapType gives 7 for the parameter's SQL type.
										if (value instanceof java.lang.String
												&& value.toString().trim()
														.equals("")
												&& DataType.mapType(
														parameter[j]
																.getSqlType()) != 7)
											pStmt.setNull(actualInsertIndex,
													parameter[j].getSqlType());
										else
											pStmt.setObject(actualInsertIndex,
													value);
									}
									actualInsertIndex++;
								}
								// A null or empty value list leaves set false, so the single-value
								// path below binds one slot, matching the single "?" that
								// convertToJDBCquery writes for it.
								set = true;
							}

						}
						if (!set) {
							Object value = parameter[j].getValue();
							if (value == null) {
								pStmt.setNull(actualInsertIndex,
										parameter[j].getSqlType());
								actualInsertIndex++;
							} else {
								// handle ALL option
								if ((value instanceof String) && ((value
										.equals(parameter[j].getAllOptionLabel())
										|| (value.toString().trim().equals("")
												&& DataType.mapType(
														parameter[j]
																.getSqlType()) != 7)))) {
									pStmt.setNull(actualInsertIndex,
											parameter[j].getSqlType());
									actualInsertIndex++;
								} else {
									pStmt.setObject(actualInsertIndex, value);
									actualInsertIndex++;
								}
							}
						} // end if !set

						// mark this param index as already set
						map[j][k] = -1;
						break;
					} // end if
				}
			}
	}

	/**
	 * When parameter is null only a zero count is written. Otherwise the layout is the count, each
	 * parameter, a boolean for whether a prompt sequence follows, then the level count and, per
	 * level, its width and one name per cell (null for empty cells).
	 */
	public void write(DataOutput dout) throws IOException {
		if (parameter == null) {
			dout.writeInt(0);
		} else {

			int size = parameter.length;
			dout.writeInt(size);
			for (int i = 0; i < size; i++) {
				this.parameter[i].write(dout);
			}

			if (parameterInPromptSequence != null) {
				dout.writeBoolean(true);
				// write number of levels
				dout.writeInt(parameterInPromptSequence.length);
				for (QueryInParam[] element : parameterInPromptSequence) {
					dout.writeInt(element.length);
					for (QueryInParam element2 : element) {
						String paramName = null;
						if (element2 != null)
							paramName = element2.getParamName();

						IOUtil.writeString(dout, paramName);
					}
				}
			} else {
				dout.writeBoolean(false);
			}
		}

	}

	/**
	 * Returns null when the count is zero or less. The prompt-sequence block is read only when
	 * version is 361 or later; names resolve through getParameter, so a name not in the set
	 * becomes a null cell.
	 */
	public static QueryInParamSet read(DataInput din, int version)
			throws IOException {
		QueryInParamSet inset = null;

		int size;
		size = din.readInt();
		if (size > 0) {
			QueryInParam[] parameter = new QueryInParam[size];
			for (int i = 0; i < size; i++) {
				parameter[i] = QueryInParam.read(din, version);
			}

			inset = new QueryInParamSet(parameter);

			if (version >= 361 && din.readBoolean()) {
				// read the number of levels
				size = din.readInt();
				// Each row is at least as wide as the level count, and wider when a level holds
				// more names.
				String[][] s = new String[size][size];

				for (int i = 0; i < size; i++) {
					// read allocation in each level
					int count = din.readInt();
					s[i] = new String[Math.max(size, count)];
					for (int j = 0; j < count; j++) {
						s[i][j] = IOUtil.readString(din, true);
					}
				}

				// now populate parameterInPromptSequence array
				QueryInParam[][] parameterInPromptSequence = new QueryInParam[size][size];
				for (int i = 0; i < s.length; i++) {
					parameterInPromptSequence[i] = new QueryInParam[s[i].length];
					for (int j = 0; j < s[i].length; j++) {
						if (s[i][j] != null) {
							parameterInPromptSequence[i][j] = inset
									.getParameter(s[i][j]);
						}
					}
				}

				inset.setParameterInPromptSequence(parameterInPromptSequence);

			}
		}
		return inset;
	}

	// *********************** XML ********************************//

	static void write(Writer dout, String str) throws IOException {
		dout.write(str);
	}

	/**
	 * Each prompt level becomes one PARAM_ORDER element listing only non-null names, so the level
	 * of a name survives but not its column or the empty cells.
	 */
	public void writeXML(Writer dout) throws IOException {
		write(dout, "<" + XMLTAG + ">\n");
		if (parameter != null) {
			for (QueryInParam element : parameter)
				element.writeXML(dout);
		}

		if (parameterInPromptSequence != null) {
			for (QueryInParam[] element : parameterInPromptSequence) {
				write(dout, "<PARAM_ORDER>\n");
				for (QueryInParam element2 : element) {
					if (element2 != null)
						write(dout, "<PARAM_NAME>" + element2.getParamName()
								+ "</PARAM_NAME>\n");
				}
				write(dout, "</PARAM_ORDER>\n");
			}
		}

		write(dout, "</" + XMLTAG + ">\n");
	}

	/**
	 * Returns null unless the node is named QUERY_PARAMETER_SET (any case) and has at least one
	 * PARAMETER child. Each PARAM_ORDER child becomes one prompt level, in document order, and any
	 * exception is printed and rethrown.
	 */
	public static QueryInParamSet readXML(Node node, int version)
			throws Exception {
		try {
			QueryInParamSet inSet = null;
			if (node.getNodeName().equalsIgnoreCase(QueryInParamSet.XMLTAG)) {
				Vector vect = new Vector();
				Vector<Vector<String>> vect2 = new Vector<Vector<String>>();
				NodeList nodeList = node.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node child = nodeList.item(i);
					if (child.getNodeName().equalsIgnoreCase("PARAMETER")) {
						QueryInParam param = QueryInParam.readXML(child, version);
						vect.addElement(param);
					} else if (child.getNodeName()
							.equalsIgnoreCase("PARAM_ORDER")) {
						Vector<String> paramName = new Vector<String>();
						NodeList nodeList2 = child.getChildNodes();
						// the child node list may be null
						for (int j = 0; nodeList2 != null
								&& j < nodeList2.getLength(); j++) {
							Node child2 = nodeList2.item(j);
							if (child2.getNodeName()
									.equalsIgnoreCase("PARAM_NAME")) {
								paramName.addElement(
										XMLUtil.readText(child2));
							}
						}
						vect2.addElement(paramName);
					}
				}
				if (vect.size() > 0) {
					QueryInParam[] params = new QueryInParam[vect.size()];
					for (int i = 0; i < vect.size(); i++) {
						params[i] = (QueryInParam) vect.elementAt(i);
					}
					inSet = new QueryInParamSet(params);
				}
				if (vect2.size() > 0) {
					QueryInParam[][] paramInSequence = new QueryInParam[vect2
							.size()][vect2.size()];
					for (int i = 0; i < vect2.size(); i++) {
						Vector<String> paramName = vect2
								.elementAt(i);
						// Rows are at least as wide as the level count, as in the binary read, and
						// a name not in the set resolves to null.
						paramInSequence[i] = new QueryInParam[Math.max(
								vect2.size(), paramName.size())];
						for (int j = 0; j < paramName.size(); j++) {
							paramInSequence[i][j] = inSet
									.getParameter(paramName
											.elementAt(j));
						}
					}
					inSet.setParameterInPromptSequence(paramInSequence);
				}
			}
			return inSet;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Scans levels from the last one down and returns the first that has a non-null cell; 0 is
	 * returned both for level 0 and when there is no sequence or every cell is null.
	 */
	public int getMaxParameterOrder() {
		if (parameterInPromptSequence != null) {
			for (int i = parameterInPromptSequence.length - 1; i >= 0; i--) {
				for (int j = 0; j < parameterInPromptSequence[i].length; j++) {
					if (parameterInPromptSequence[i][j] != null)
						return i;
				}
			}
		}

		return 0;
	}

	public QueryInParam[] getParameter() {
		return parameter;
	}

	/**
	 * Without a non-empty sequence, all parameters are returned whatever the order. Order -1 gives
	 * every sequenced parameter level by level, and any other order gives that level's; matches
	 * are the flat array's objects found by name, so unsequenced parameters are left out. An order
	 * past the last level gives null.
	 */
	public QueryInParam[] getParameter(int order) {
		if (!hasParameterSequence())
			return parameter;
		if (order >= parameterInPromptSequence.length)
			return null;
		Vector<QueryInParam> vec = new Vector<QueryInParam>();

		if (order == -1) {
			for (QueryInParam[] element : parameterInPromptSequence) {
				for (QueryInParam element3 : element) {
					for (QueryInParam element2 : parameter) {
						if (element3 != null && element3.getParamName()
								.equals(element2.getParamName())) {
							vec.addElement(element2);
						}
					}
				}
			}
		} else {
			for (int i = 0; i < parameterInPromptSequence[order].length; i++) {
				for (QueryInParam element : parameter) {
					if (parameterInPromptSequence[order][i] != null
							&& parameterInPromptSequence[order][i]
									.getParamName()
									.equals(element.getParamName())) {
						vec.addElement(element);
					}
				}
			}
		}
		QueryInParam[] inParam = new QueryInParam[vec.size()];
		for (int i = 0; i < vec.size(); i++)
			inParam[i] = vec.elementAt(i);

		return inParam;
	}

	/**
	 * A grid whose cells are all null counts as having no sequence.
	 */
	public boolean hasParameterSequence() {
		if (parameterInPromptSequence == null)
			return false;

		for (QueryInParam[] element : parameterInPromptSequence) {
			for (QueryInParam element2 : element) {
				if (element2 != null)
					return true;
			}
		}
		return false;
	}

	/**
	 * Linear, case-sensitive search; a null name, null array or no match gives null, and with
	 * duplicate names the first wins.
	 */
	public QueryInParam getParameter(String name) {
		if (parameter != null && name != null) {
			for (QueryInParam element : parameter) {
				if (element != null) {
					if (name.equals(element.getParamName()))
						return element;
				}
			}
		}
		return null;
	}

	public void setParameter(QueryInParam[] parameter) {
		this.parameter = parameter;
	}

	public QueryInParam[][] getParameterInPromptSequence() {
		return parameterInPromptSequence;
	}

	public void setParameterInPromptSequence(QueryInParam[][] p) {
		parameterInPromptSequence = p;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<< QueryInParamSet >>\n");
		sb.append("size = " + parameter.length + "\n");
		for (QueryInParam element : parameter) {
			sb.append(element.toString());
		}
		return sb.toString();
	}

	/**
	 * Returns the first level that names the parameter; 0 means level 0, an unknown name or no
	 * sequence.
	 */
	public int getParameterOrder(String paramName) {
		if (parameterInPromptSequence == null)
			return 0;
		for (int i = 0; i < parameterInPromptSequence.length; i++) {
			for (int j = 0; j < parameterInPromptSequence[i].length; j++) {
				if (parameterInPromptSequence[i][j] != null
						&& parameterInPromptSequence[i][j].getParamName()
								.equals(paramName))
					return i;
			}
		}
		return 0;
	}

	/**
	 * Each ALL-enabled parameter whose current value equals its ALL label has the query rewritten
	 * by AllParser, and each rewrite feeds the next. A parse failure is logged and leaves the
	 * query as it was before that parameter.
	 */
	private String modifyQueryForAllParams(String query, String[] params) {
		if (params == null)
			return query;

		for (String p : params) {
			QueryInParam qip = getParameter(p);

			// A name parsed from the query but absent from this set gives null here and is skipped.
			if (qip != null && qip.isAllOptionEnabled()) {
				if (qip.value != null
						&& qip.value.equals(qip.getAllOptionLabel())) {
					AllParser ap = new AllParser(query);
					try {
						ap.parse(p);
						query = ap.getModifiedQuery(p);
					} catch (JSQLParserException jsqlpe) {
						LOGGER.log(Level.SEVERE,
								"All Parser Error - cannot modify query for all parameters",
								jsqlpe);
					}

				}
			}
		}
		return query;
	}
}
