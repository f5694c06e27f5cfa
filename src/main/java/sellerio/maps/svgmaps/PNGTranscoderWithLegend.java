/*
 * Batik transcoder that renders an SVG document to PNG. It applies the SvgMap's extra transform
 * and draws the map's additional graphics underneath the SVG content. transcode lets the
 * superclass build the tree, size and transform, then paints the tree offscreen with a static
 * renderer. It fills a new ARGB image with the optional background colour, draws the map's
 * additional graphics, and overlays the rendering. writeImage then encodes the result as PNG
 * according to the hints.
 */
package sellerio.maps.svgmaps;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.SinglePixelPackedSampleModel;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

import org.apache.batik.ext.awt.image.GraphicsUtil;
import org.apache.batik.ext.awt.image.codec.png.PNGEncodeParam;
import org.apache.batik.ext.awt.image.codec.png.PNGImageEncoder;
import org.apache.batik.ext.awt.image.rendered.IndexImage;
import org.apache.batik.gvt.renderer.ConcreteImageRendererFactory;
import org.apache.batik.gvt.renderer.ImageRenderer;
import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.TranscodingHints;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.image.resources.Messages;
import org.apache.batik.transcoder.keys.BooleanKey;
import org.apache.batik.transcoder.keys.FloatKey;
import org.apache.batik.transcoder.keys.PaintKey;
import org.w3c.dom.Document;

public class PNGTranscoderWithLegend extends SVGAbstractTranscoder {
	private static final Logger LOGGER = Logger.getLogger(PNGTranscoderWithLegend.class.getName());
	private SvgMap svgMap;

	public PNGTranscoderWithLegend(SvgMap svgMap) {
		// writeImage reads this same ImageTranscoder key, so blending toward white stays off
		// unless the hint is changed.
		super.hints.put(ImageTranscoder.KEY_FORCE_TRANSPARENT_WHITE, Boolean.FALSE);
		this.svgMap = svgMap;
	}

	/**
	 * Must stay TYPE_INT_ARGB, because writeImage casts the raster to DataBufferInt and
	 * SinglePixelPackedSampleModel.
	 */
	public BufferedImage createImage(int width, int height) {
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * Writes the image to the output stream in a format requiring pixels in integer format.
	 *
	 * @param image
	 *            The image to be written
	 * @param output
	 *            The output where to store the image
	 * @exception TranscoderException
	 *                if an error occurs while storing the image
	 */
	public void writeImage(BufferedImage image, TranscoderOutput output) throws TranscoderException {
		OutputStream ostream = output.getOutputStream();
		// A TranscoderOutput that wraps no stream fails here with Batik's standard message.
		if (ostream == null) {
			throw new TranscoderException(Messages.formatMessage("png.badoutput", null));
		}

		boolean forceTransparentWhite = false;
		if (hints.containsKey(ImageTranscoder.KEY_FORCE_TRANSPARENT_WHITE)) {
			forceTransparentWhite = ((Boolean) hints.get(ImageTranscoder.KEY_FORCE_TRANSPARENT_WHITE)).booleanValue();
		}

		// Blends each pixel toward white by its alpha and keeps the alpha unchanged. For example,
		// a=0 and r=0 gives r=255, while a=128 and r=0 gives 255*127/255=127.
		if (forceTransparentWhite) {
			int w = image.getWidth();
			int h = image.getHeight();
			DataBufferInt dataBuffer = (DataBufferInt) image.getRaster().getDataBuffer();
			SinglePixelPackedSampleModel sppsm = (SinglePixelPackedSampleModel) image.getSampleModel();
			int scanlineStride = sppsm.getScanlineStride();
			int base = dataBuffer.getOffset();
			int off;
			// Number of ints of padding after each row; adding it moves off to the start of the
			// next row.
			int adjust = scanlineStride - w;
			int[] pixels = dataBuffer.getBankData()[0];
			off = base;

			int a, r, g, b, pixel;
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					pixel = pixels[off];
					a = ((pixel >> 24) & 0xff);
					r = ((pixel >> 16) & 0xff);
					g = ((pixel >> 8) & 0xff);
					b = (pixel & 0xff);

					r = ((0xff * (0xff - a) + (r * a)) / 255);
					g = ((0xff * (0xff - a) + (g * a)) / 255);
					b = ((0xff * (0xff - a) + (b * a)) / 255);

					pixels[off++] = (((a << 24) & 0xff000000) | ((r << 16) & 0x00ff0000) | ((g << 8) & 0x0000ff00) | (b & 0x000000ff));
				}
				off += adjust;
			}
		}

		if (hints.containsKey(KEY_INDEXED) && ((Boolean) hints.get(KEY_INDEXED)).booleanValue()) {
			// Reduces the image to a palette of at most 256 colours.
			image = IndexImage.getIndexedImage(image, 256);
		}

		PNGEncodeParam params = PNGEncodeParam.getDefaultEncodeParam(image);
		if (params instanceof PNGEncodeParam.RGB) {
			((PNGEncodeParam.RGB) params).setBackgroundRGB(new int[] { 255, 255, 255 });
		}
		if (hints.containsKey(KEY_GAMMA)) {
			params.setGamma(((Float) hints.get(KEY_GAMMA)).floatValue());
		}

		// Set the sRGB rendering intent.
		params.setSRGBIntent(PNGEncodeParam.INTENT_PERCEPTUAL);
		// Set the pHYs chunk to the image's specified DPI.
		float PixSzMM = super.userAgent.getPixelUnitToMillimeter();
		// Converts millimetres per pixel into pixels per metre, rounded. For example, 0.26458 mm
		// gives 3779.57+0.5, which truncates to 3780. The final argument 1 selects metres as the
		// PNG unit.
		int PixSzMeters = (int) (1000 / PixSzMM + 0.5);
		params.setPhysicalDimension(PixSzMeters, PixSzMeters, 1);

		try {
			PNGImageEncoder encoder = new PNGImageEncoder(ostream, params);
			encoder.encode(image);
			// The output stream is closed here, so nothing more can be written to it after the
			// image.
			ostream.close();
		} catch (IOException ex) {
			throw new TranscoderException(ex);
		}
	}

	public static final TranscodingHints.Key KEY_GAMMA = new FloatKey();
	public static final TranscodingHints.Key KEY_INDEXED = new BooleanKey();
	public static final TranscodingHints.Key KEY_BACKGROUND_COLOR = new PaintKey();
	public static final TranscodingHints.Key KEY_FORCE_TRANSPARENT_WHITE = new BooleanKey();

	/**
	 * Transcodes the specified Document as an image in the specified output.
	 *
	 * @param document
	 *            The document to render.
	 * @param uri
	 *            The URI of the document (it is usually the document base URI).
	 * @param output
	 *            The ouput where the transcoded content must be written.
	 * @exception TranscoderException
	 *                if an error occured while transcoding
	 */
	@Override
	protected void transcode(Document document, String uri, TranscoderOutput output) throws TranscoderException {
		long start = System.currentTimeMillis();
		super.transcode(document, uri, output);

		// Rounds the superclass size to the nearest pixel; for example, 399.6 becomes 400.
		int w = (int) (super.width + 0.5);
		int h = (int) (super.height + 0.5);

		ConcreteImageRendererFactory rFactory = new ConcreteImageRendererFactory();
		ImageRenderer renderer = rFactory.createStaticImageRenderer();

		renderer.updateOffScreen(w, h);
		double docWidth = ctx.getDocumentSize().getWidth();
		double docHeight = ctx.getDocumentSize().getHeight();
		// Applies the extra transform the same way ImageMapTranscoder.transcode does before it
		// computes area coordinates.
		super.curTxf.preConcatenate(svgMap.getAdditionalTransform((float) (docWidth / docHeight)));
		renderer.setTransform(super.curTxf);
		renderer.setTree(super.root);
		// The renderer now holds the tree, and the superclass reference is dropped.
		super.root = null; // We're done with it...

		try {
			Rectangle2D.Float viewport = new Rectangle2D.Float(0, 0, super.width, super.height);
			// Repaints the viewport mapped back into document coordinates. A non-invertible
			// transform throws here and is wrapped below as a TranscoderException.
			renderer.repaint(super.curTxf.createInverse().createTransformedShape(viewport));

			// Paint the image
			BufferedImage rend = renderer.getOffScreen();

			// Make our offscreen
			BufferedImage dest = createImage(w, h);
			final Graphics2D g2d = GraphicsUtil.createGraphics(dest);

			// Without this hint the destination image stays fully transparent underneath the
			// drawing.
			if (hints.containsKey(KEY_BACKGROUND_COLOR)) {
				final Paint bgcolor = (Paint) hints.get(KEY_BACKGROUND_COLOR);
				g2d.setComposite(AlphaComposite.SrcOver);
				g2d.setPaint(bgcolor);
				g2d.fillRect(0, 0, w, h);
			}

			// Drawn before the SVG rendering, so SVG content paints over these graphics wherever
			// the two overlap.
			svgMap.drawAdditionalGraphics(g2d);

			if (rend != null) {
				g2d.drawRenderedImage(rend, new AffineTransform());
			}

			// Save the image
			writeImage(dest, output);

			g2d.dispose();
		} catch (Exception ex) {
			throw new TranscoderException(ex);
		}
		LOGGER.finer("PNGTranscoderWithLegend.transcode took " + (System.currentTimeMillis() - start) + " ms");
	}
}
