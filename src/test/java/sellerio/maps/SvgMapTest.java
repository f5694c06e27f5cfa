/*
 * Renders an SVG map to a PNG through PNGTranscoderWithLegend and checks the pixel colours for its
 * title and legend. write puts three files in a temporary directory: the data, an SVG of two
 * rectangles whose ids match the data's region values, and the sxml map description that ties them
 * to colours, a title and a legend. readMap loads the description, and the transcoder draws the
 * SVG together with the map's title and legend.
 */
package sellerio.maps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.maps.svgmaps.PNGTranscoderWithLegend;
import sellerio.maps.svgmaps.SvgMap;

/** An SVG map read from its file and rendered to a PNG with its title and legend. */
class SvgMapTest {

	@TempDir
	File dir;

	/**
	 * Writes the text as UTF-8 into the temporary directory and returns the file.
	 */
	File write(String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	void aFreshlyReadMapIsRenderedWithItsTitleAndLegend() throws Exception {
		ServerMessage.useServer = false;
		// First line column types, second line column names, then one row per region; the quoted
		// names match the rect ids West and East.
		File data = write("sales.txt", "string, double\nregion, amount\n'West', 2.5\n'East', 5\n");
		File svg = write("regions.svg", "<svg xmlns='http://www.w3.org/2000/svg' width='200' height='100' viewBox='0 0 200 100'>"
				+ "<rect id='West' x='0' y='0' width='100' height='100' fill='#cc3333'/>"
				+ "<rect id='East' x='100' y='0' width='100' height='100' fill='#3333cc'/></svg>");
		// The image attribute is the SVG's full path; the title colour rgb(0, 128, 0) is the
		// 0x008000 looked for in the pixels below.
		File map = write("regions.sxml", "<svgmap image='" + svg.getPath() + "' width='400' height='300'>"
				+ "<datasource Type='file'><![CDATA[" + data.getPath() + "]]></datasource>"
				+ "<colors><color value='rgb(204, 51, 51)'/><color value='rgb(51, 51, 204)'/></colors>"
				+ "<title text='Sales by region' font='Dialog' fontStyle='1' fontSize='16' alignment='2'"
				+ " position='0' color='rgb(0, 128, 0)'/>"
				+ "<legend layout='1' position='1'><text><![CDATA[West]]></text><text><![CDATA[East]]></text>"
				+ "</legend></svgmap>");
		SvgMap svgMap = (SvgMap) QbMap.readMap(map.getPath());

		File png = new File(dir, "regions.png");
		PNGTranscoderWithLegend transcoder = new PNGTranscoderWithLegend(svgMap);
		// The 400 by 300 hints match the map's width and height; the image width is asserted as
		// 400.
		transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, 400f);
		transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, 300f);
		try (OutputStream out = new FileOutputStream(png)) {
			transcoder.transcode(new TranscoderInput(svg.toURI().toString()), new TranscoderOutput(out));
		}
		BufferedImage image = ImageIO.read(png);
		assertEquals(400, image.getWidth());
		// the title in its green, the legend in its frame of rgb(0, 0, 1)
		Set<Integer> colors = new HashSet<Integer>();
		// Every pixel's colour is collected with the alpha byte masked off by 0xffffff, so the
		// checks compare RGB only.
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				colors.add(image.getRGB(x, y) & 0xffffff);
		// 0x008000 is the title's rgb(0, 128, 0); finding it proves the title was drawn on top of
		// the SVG.
		assertTrue(colors.contains(0x008000));
		assertTrue(colors.contains(0x000001));
	}
}
