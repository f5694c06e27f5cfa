/*
 * Runs a Batik transcode of the map's SVG document into an output stream that discards its bytes,
 * only so the transcoder works out sizes. Then it records the document's own size and the size of
 * that box once mapped through the transcoder's current transform. The constructor sets the width
 * and height hints only when the map has them (anything but -1), turns off aspect-ratio keeping,
 * and transcodes at once. So the four getters are already filled when construction returns.
 */
package sellerio.maps.svgmaps;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.logging.Logger;

import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.w3c.dom.Document;

import sellerio.common.util.internal.DoNothingOutputStream;

public class SVGSizeGetter extends SVGAbstractTranscoder {
	
	private static final Logger LOGGER = Logger.getLogger(SVGSizeGetter.class.getName());
	/**
	 * Each size field starts at -1 and is overwritten by the transcode override.
	 */
	private double docWidth = -1;
	private double docHeight = -1;
	private double mapImageWidth = -1;
	private double mapImageHeight = -1;
	
	public SVGSizeGetter(SvgMap svgMap) throws TranscoderException {
		if (svgMap.getMapHeight() != -1) {
			addTranscodingHint(ImageMapTranscoder.KEY_HEIGHT, (float) svgMap.getMapHeight());
		}
		if (svgMap.getMapWidth() != -1) {
			addTranscodingHint(ImageMapTranscoder.KEY_WIDTH, (float) svgMap.getMapWidth());
		}
		// With aspect ratio off, the transcoder's transform may scale the two axes by different
		// factors to meet both hints.
		addTranscodingHint(ImageMapTranscoder.KEY_MAINTAIN_ASPECT_RATIO, Boolean.FALSE);
		this.transcode(new TranscoderInput(svgMap.svgDoc), new TranscoderOutput(new DoNothingOutputStream()));
	}

	public double getWidth() {
		return docWidth;
	}

	public double getHeight() {
		return docHeight;
	}

	public double getMapImageWidth() {
		return mapImageWidth;
	}

	public double getMapImageHeight() {
		return mapImageHeight;
	}

	@Override
	protected void transcode(Document document, String uri, TranscoderOutput output) throws TranscoderException {

		long start = System.currentTimeMillis();
		// The superclass call sets up ctx and curTxf, so both can only be read after it returns.
		super.transcode(document, uri, output);
		docWidth = ctx.getDocumentSize().getWidth();
		docHeight = ctx.getDocumentSize().getHeight();
		// The document box is rebuilt at the origin so that its transformed bounds give the size
		// of the rendered image.
		Rectangle2D.Float boundingBox = new Rectangle2D.Float(0, 0, (float) docWidth, (float) docHeight);
		// For example, a 100x50 box under a transform that scales x by 2 and y by 4 has 200x200
		// bounds.
		Shape transformedShape = super.curTxf.createTransformedShape(boundingBox);
		Rectangle2D bounds = transformedShape.getBounds2D();

		mapImageWidth = bounds.getWidth();
		mapImageHeight = bounds.getHeight();
		LOGGER.finer("SVGSizeGetter.transcode took " + (System.currentTimeMillis() - start) + " ms");

	}
}
