/*
 * Checks that a map whose data comes from a parameterized class source is queried again with the
 * parameter values set on it. The map file names RegionSource by class name, so QbMap.readMap
 * builds its data from it; the source's single row echoes the value of its one parameter, so the
 * data sheet shows which value the query ran with. The first read uses the default, East; after
 * setParameters and refresh it must show West.
 */
package sellerio.maps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Types;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.datasource.ParameterizedDataSource;
import sellerio.reportdesigner.util.IParameterizedDataSource;
import sellerio.reportdesigner.util.IQueryInParam;
import sellerio.reportdesigner.util.IRSMetaData;
import sellerio.reportdesigner.util.IResultSet;
import sellerio.reportdesigner.util.SimpleQueryInParam;

/** A map's parameter, set as QbDashboard.setMapParamValue sets it, is the one its data is queried with. */
class QbMapParameterTest {

	/** A class data source whose one row is the region it is queried for; "East" by default. */
	public static class RegionSource implements IParameterizedDataSource {
		/**
		 * One VARCHAR parameter named region whose default is East; the first query, made before
		 * any value is set, gets this default.
		 */
		public IQueryInParam[] getParameters() {
			return new IQueryInParam[] { new SimpleQueryInParam("region", "Region", false, null, null,
					Types.VARCHAR, "East", null) };
		}

		/**
		 * params is captured by the result set, so getObject returns the value the query was run
		 * with, whatever column is asked for.
		 */
		public IResultSet getResultSet(final IQueryInParam[] params) {
			return new IResultSet() {
				// Starts before the first row; next moves to 0 and returns true once, then false,
				// giving exactly one row.
				int row = -1;

				public boolean next() {
					return ++row < 1;
				}

				public void close() {
				}

				public Object getObject(int col) {
					return params[0].getValue();
				}

				public IRSMetaData getMetaData() {
					return new IRSMetaData() {
						public int getColumnCount() {
							return 1;
						}

						public String getColumnName(int col) {
							return "region";
						}

						public String getTableName(int col) {
							return null;
						}

						public int getColumnType(int col) {
							return Types.VARCHAR;
						}
					};
				}
			};
		}
	}

	@TempDir
	File dir;

	@Test
	void aMapIsQueriedWithTheParameterValueSetOnIt() throws Exception {
		ServerMessage.useServer = false;
		File map = new File(dir, "regions.sxml");
		Files.write(map.toPath(), ("<svgmap image='regions.svg' width='400' height='300'>"
				+ "<datasource Type='class' isParameterized='true'><![CDATA[" + RegionSource.class.getName()
				+ "]]></datasource></svgmap>").getBytes(StandardCharsets.UTF_8));
		// readMap queries the source at once, so row 0 already holds the default East before any
		// value is set.
		QbMap qbMap = QbMap.readMap(map.getPath(), false);
		assertEquals("East", qbMap.dataSheet.getRow(0)[0]);

		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("region", "West");
		((ParameterizedDataSource) qbMap.getDataSource()).setParameters(values);
		qbMap.refresh();
		assertEquals("West", qbMap.dataSheet.getRow(0)[0]);
	}
}
