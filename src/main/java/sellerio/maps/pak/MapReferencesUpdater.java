/*
 * Points a stored map file at the unpacked copies of its files. It reads the map from the main pak
 * entry's disk path and, for each reference MapPacker packs, looks up the new entry by the same
 * prefix. It then writes that entry's full disk path back into the map and saves the map over the
 * same path. Only the main SVG image is re-pointed; the other image files are not referenced here.
 */
package sellerio.maps.pak;

import sellerio.common.pak.AbstractReferencesUpdater;
import sellerio.common.pak.PakEntry;
import sellerio.common.util.internal.QbUtil;
import sellerio.maps.QbMap;
import sellerio.maps.googlemaps.GoogleMap;
import sellerio.maps.svgmaps.SvgMap;

public class MapReferencesUpdater extends AbstractReferencesUpdater {

	public MapReferencesUpdater(PakEntry mainPakEntry) {
		this.mainPakEntry = mainPakEntry;
	}

	@Override
	public void updateReferences(PakEntry[] originalPakEntries, PakEntry[] newPakEntries) throws Exception {
		String path = mainPakEntry.getFullDiskPath();
		QbMap map = QbMap.readMap(path, true);
		if (map instanceof GoogleMap) {
			GoogleMap googleMap = (GoogleMap) map;
			String ddUrl = googleMap.getDrilldownUrl();
			if (ddUrl != null) {
				PakEntry pakEntry = getPakEntryByName(newPakEntries, MapPacker.DRILLDOWN_PREFIX, ddUrl);
				googleMap.setDrilldownUrl(pakEntry.getFullDiskPath());
			}
			String ttUrl = googleMap.getTooltipUrl();
			if (ttUrl != null) {
				PakEntry pakEntry = getPakEntryByName(newPakEntries, MapPacker.TOOLTIP_PREFIX, ttUrl);
				// Only the tooltip path goes through QbUtil.fixUrlString; the other references
				// take the raw disk path.
				googleMap.setTooltipUrl(QbUtil.fixUrlString(pakEntry.getFullDiskPath()));
			}
			String coordUrl = googleMap.getCoordinatesFilePath();
			PakEntry pakEntry = getPakEntryByName(newPakEntries, MapPacker.COORDINATES_PREFIX, coordUrl);
			googleMap.setCoordinates(pakEntry.getFullDiskPath());
		}
		else if (map instanceof SvgMap) {
			SvgMap svgMap = (SvgMap) map;
			String ddUrl = svgMap.getDrilldownUrl();
			if (ddUrl != null) {
				PakEntry pakEntry = getPakEntryByName(newPakEntries, MapPacker.DRILLDOWN_PREFIX, ddUrl);
				svgMap.setDrilldownUrl(pakEntry.getFullDiskPath());
			}
			String imageUrl = svgMap.getImagePath();
			PakEntry pakEntry = getPakEntryByName(newPakEntries, MapPacker.SVG_IMAGE_PREFIX, imageUrl);
			svgMap.setImagePath(pakEntry.getFullDiskPath());
		}
		// Overwrites the file the map was read from.
		map.save(path);
	}
	
	/**
	 * Builds the lookup key from the prefix and the pak file name with its extension removed. The
	 * inherited two-argument overload does the actual search over newPakEntries.
	 */
	private PakEntry getPakEntryByName(PakEntry[] newPakEntries, String prefix, String path) throws Exception {
		String nameForPak = QbUtil.getFileNameForPak(path);
		nameForPak = QbUtil.getFileNameWithoutExtension(nameForPak);
		return getPakEntryByName(newPakEntries, prefix+nameForPak);
	}

}
