/*
 * Checks that a Google map's points come from its coordinates file and that each point holds the
 * map's data rows for its store. The gxml names the sales data and the cxml; the cxml names a
 * store table and which of its columns hold latitude and longitude. MapCoordinates reads the
 * points, and each point's data is read back as an array of rows.
 */
package sellerio.maps.googlemaps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.maps.QbMap;

/**
 * The points of a Google map, read from its coordinates file, and the rows of the map's data that
 * its tooltips are built on.
 */
class MapCoordinatesTest {

	@TempDir
	File dir;

	File write(String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	void eachPointHoldsTheRowsOfTheMapThatFallOnIt() throws Exception {
		ServerMessage.useServer = false;
		// North appears twice and South once, so North's point must collect two rows in file
		// order.
		File sales = write("sales.txt", "string, double\nstore, amount\n'North', 10\n'South', 5\n'North', 20\n");
		File stores = write("stores.txt", "string, double, double\nstore, lat, lng\n'North', 52.5, 13.4\n"
				+ "'South', 48.1, 11.6\n");
		// lat='1' and lng='2' pick the columns of stores.txt after the store name: lat and lng.
		File coordinates = write("stores.cxml", "<coordinates type='google' mode='DUAL'>"
				+ "<datasource Type='file'><![CDATA[" + stores.getPath() + "]]></datasource>"
				+ "<coordinatesMapping lng='2' lat='1'/></coordinates>");
		File map = write("stores.gxml", "<googlemap coordinates='" + coordinates.getPath() + "'>"
				+ "<datasource Type='file'><![CDATA[" + sales.getPath() + "]]></datasource></googlemap>");

		GoogleMap googleMap = (GoogleMap) QbMap.readMap(map.getPath(), false);
		Vector<MapPoint> points = new MapCoordinates(googleMap.getCoordinatesFilePath(), false, googleMap)
				.getMapPoints();
		// One point per store in stores.txt, in that file's order; the amounts come back as 10.0
		// and so on because the column type is double.
		assertEquals(2, points.size());
		assertArrayEquals(new Object[][] { { "North", 10.0 }, { "North", 20.0 } },
				points.get(0).getDbData().getData());
		assertArrayEquals(new Object[][] { { "South", 5.0 } }, points.get(1).getDbData().getData());
	}
}
