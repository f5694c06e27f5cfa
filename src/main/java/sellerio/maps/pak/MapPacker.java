/*
 * Reads a map definition from mainFilePath and collects the files it depends on into two pairs of
 * index-aligned lists: templates, and other files. Each entry's pak name is a public prefix joined
 * to QbUtil.getFileNameForPak of its path, and MapReferencesUpdater uses the same prefixes to find
 * those entries again. Google maps contribute their drilldown and tooltip templates when set, plus
 * the coordinates file. SVG maps contribute their drilldown template, the main image and, when an
 * image id parameter name is set, the sibling images that share its filename prefix. Any other map
 * type leaves all four lists empty.
 */
package sellerio.maps.pak;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import sellerio.common.pak.AbstractFilePacker;
import sellerio.common.util.internal.QbUtil;
import sellerio.maps.QbMap;
import sellerio.maps.googlemaps.GoogleMap;
import sellerio.maps.svgmaps.SvgMap;

public class MapPacker extends AbstractFilePacker {
	
	public static final String DRILLDOWN_PREFIX = "drilldown-";
	public static final String TOOLTIP_PREFIX = "tooltip-";
	public static final String COORDINATES_PREFIX = "coord-";
	public static final String SVG_IMAGE_PREFIX = "svg-";

	public MapPacker(String mapFilePath, String username) {
		super(mapFilePath, username);
		PAK_TYPE = 2;
	}

	@Override
	protected void readAllPaths() throws Exception {
		QbMap map = QbMap.readMap(mainFilePath);
		templatePaths = new Vector<String>();
		templateNames = new Vector<String>();
		
		otherFilePaths = new Vector<String>();
		otherFileNames = new Vector<String>();
		
		if (map instanceof GoogleMap) {
			GoogleMap googleMap = (GoogleMap) map;
			String ddUrl = googleMap.getDrilldownUrl();
			if (ddUrl != null) {
				templatePaths.add(ddUrl);
				templateNames.add(DRILLDOWN_PREFIX + QbUtil.getFileNameForPak(ddUrl));
			}
			String ttUrl = googleMap.getTooltipUrl();
			if (ttUrl != null) {
				templatePaths.add(ttUrl);
				templateNames.add(TOOLTIP_PREFIX + QbUtil.getFileNameForPak(ttUrl));
			}
			String coordUrl = googleMap.getCoordinatesFilePath();
			// Unlike the two templates, the coordinates file is added without a null check.
			otherFilePaths.add(coordUrl);
			otherFileNames.add(COORDINATES_PREFIX + QbUtil.getFileNameForPak(coordUrl));
		}
		else if (map instanceof SvgMap) {
			SvgMap svgMap = (SvgMap) map;
			String ddUrl = svgMap.getDrilldownUrl();
			if (ddUrl != null) {
				templatePaths.add(ddUrl);
				templateNames.add(DRILLDOWN_PREFIX + QbUtil.getFileNameForPak(ddUrl));
			}
			addImagePathsForSvgMap(svgMap);
		}
	}


	
	/**
	 * Adds the main image first. When an image id parameter name is set, it also scans the image's
	 * parent directory for files whose names start with the prefix. The main image's own name
	 * starts with that prefix, so the scan returns it as well.
	 */
	private void addImagePathsForSvgMap(SvgMap svgMap) {
		String imagePath = svgMap.getImagePath();
		otherFilePaths.add(imagePath);
		otherFileNames.add(SVG_IMAGE_PREFIX + QbUtil.getFileNameForPak(imagePath));
		if (svgMap.getMapImageIdParameterName() != null) {
			File mainImageFile = new File(imagePath);
			final String imageFilenamePrefix = getImageFilenamePrefix(mainImageFile.getName());
			File imageDirectory = mainImageFile.getParentFile();
			File[] imageFiles = imageDirectory.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.startsWith(imageFilenamePrefix);
				}
				
			});
			for (File imageFile : imageFiles) {
				otherFilePaths.add(imageFile.getAbsolutePath());
				otherFileNames.add(SVG_IMAGE_PREFIX + QbUtil.getFileNameForPak(imageFile.getAbsolutePath()));
			}
		}
	}


	/**
	 * 
	 * @param name The filename
	 * @return the prefix before the last underscore of the file 
	 */
	private String getImageFilenamePrefix(String name) {
		// Keeps the underscore in the result. For example, if the name without extension is
		// "world_1", idx is 5 and the prefix is "world_". A name with no underscore is returned
		// whole.
		String nameWithoutExtension = QbUtil.getFileNameWithoutExtension(name);
		int idx = nameWithoutExtension.lastIndexOf('_');
		if (idx < 0) {
			return nameWithoutExtension;
		}
		return nameWithoutExtension.substring(0, idx + 1);
	}

}
