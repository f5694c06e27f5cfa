/*
 * Draws possibly multi-line text rotated by r radians. setRotateText splits the string into lines
 * with tokenizer and measures the widest line. It then rotates the Graphics2D by -r, about the
 * block's right edge for angles below 180 degrees and about sp otherwise. Next it shifts the start
 * point by per-angle-band offsets, draws each line and rotates back about the same pivot. g must
 * be a Graphics2D.
 */
package sellerio.util.internal;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.StringTokenizer;

public class AffineTransformText
{
	public static void setRotateText(Graphics g, String chars, double r,Point sp,Font  font,Color fc) {
		String[] str = tokenizer(chars);
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		int h = (fm.getMaxAscent() + fm.getMaxDescent()) * str.length;
		int w = getCharsWidth(str, fm);
		// Radians become whole degrees in 0..359; for example r = -π/2 gives -90, then 270.
		int degree=(int)(r* 180/Math.PI);
		degree=(degree+360) % 360;

		g.setFont(font);
		g.setColor(fc);
		if(degree>=0 && degree<180)
			((Graphics2D)g).rotate(-r,sp.x+w,sp.y);
		else
			((Graphics2D)g).rotate(-r,sp.x,sp.y);

		int tmpX=sp.x;
		int tmpY=sp.y;
		/* X,Y位置の調整 */
		if(degree>=20 && degree<=31){
			tmpY-=(int)(w*Math.sin((r*(degree-20)/(31-20+34))));
		}
		else if(degree>=32 && degree<=40){
			tmpY-=(int)(w*Math.sin((r*(degree-25)/(31-20+34))));
		}
		else if(degree>40 && degree<95){
			tmpY-=(int)(w*Math.sin((r*(degree-30)/(31-20+34))));
			if(degree<=70)
				tmpX-=(int)(w*Math.sin((r*(degree-40)/50))/2);
			else if(degree>70 && degree<=85)
				tmpX-=(int)(w*Math.sin((r*(degree-40)/50))*(1-Math.sin((r*(degree-40)/50))));
			else if(degree==90)
				tmpX-=h/2;
		}
		else if(degree>=270 && degree<315){
			tmpX-=(int)((h*Math.sin(r)));
			tmpY+=(int)((h*Math.sin(r))*(1.2*Math.sin(Math.PI/2*(315-degree)/45)));
		}
		else if(degree>=315 && degree<360){
			tmpX-=(int)((h*Math.sin(r)));
		}

		for (int i=0;i<str.length;i++) {
			// sp is the top of the block: the baseline of line i sits maxAscent plus i line
			// heights below tmpY.
			g.drawString(str[i], tmpX, tmpY+((fm.getMaxAscent())+(fm.getMaxAscent()+fm.getMaxDescent()) * i));
		}

		if(degree>=0 && degree<180)
			((Graphics2D)g).rotate(r,sp.x+w,sp.y);
		else
			((Graphics2D)g).rotate(r,sp.x,sp.y);
	}

	private static int getCharsWidth(String[] list, FontMetrics fm) {
		int max = 0;
		for (String element : list) {
			int width = fm.charsWidth(element.toCharArray(), 0, element.length());
			if (width > max) {
				max = width;
			}
		}
		return max;
	}

	/**
	 * Turns the two-character sequences backslash-n and backslash-r into line breaks, collapses a
	 * doubled backslash to one and keeps a backslash before any other character. Lines are then
	 * split on CR and LF with empty lines skipped. If nothing remains, the original string is
	 * returned as the only line.
	 */
	private static String[] tokenizer(String str) {
		String str2 = "";
		int len = str.length();
		boolean isSlash = false;
		for (int i=0;i < len; i++) {
			char c;
			if ((c = str.charAt(i)) == '\\' && !isSlash)
				isSlash = true;
			else if (c == 'n' || c == 'r') {		/* \n \r を改行と判断 */
				if(isSlash) c = '\n';
				isSlash = false;
				str2 += c;
			}
			else {
				if (c != '\\' && isSlash) str2 += '\\';
				isSlash = false;
				str2 += c;
			}
		}
		StringTokenizer st = new StringTokenizer(str2, "\r\n");
		if (st.countTokens() <= 0)
			return new String[]{str};
		int i = 0;
		String[] list = new String[st.countTokens()];
		while (st.hasMoreTokens())
			list[i++] = st.nextToken();

		return list;
	}
}
