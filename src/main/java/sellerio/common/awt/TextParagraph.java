/*
 * TextArea whose setText measures tokens in pixels against its current width, or against 300
 * before layout. Delimiters are kept as tokens, so the text's characters pass through.
 */
package sellerio.common.awt;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.TextArea;
import java.util.StringTokenizer;
import java.util.Vector;

public class TextParagraph  extends TextArea
{

	static final String DELIMITERS = " \n\t\r" + "[];:";
	
	public TextParagraph(int rows,int cols)
	{
		super(rows, cols);
	}
	public void setText(String text)
	{
		// A null text is ignored and the previous contents stay.
		if( text == null )return;

		FontMetrics fm = getFontMetrics(getFont());
		Dimension   d  = getSize();
		
		if( d.width <= 1 )
			d.width = 300;

		StringTokenizer st =  new StringTokenizer(text, DELIMITERS, true);
		Vector token = new Vector();
		
		while( st.hasMoreTokens() )
		{
			token.addElement( st.nextToken() );
		}
		StringBuffer sb = new StringBuffer();
		int totalLen    = 0;
		int nToken      = token.size();

		for(int i=0;i<nToken;i++)
		{
			String currentToken = (String) token.elementAt(i);
			int	currentLen  = fm.stringWidth( currentToken );

			// Once the running width passes the limit, later tokens are added without being
			// counted until a \r or \n token arrives, which is written as \n and restarts the
			// count.
			if( (totalLen+currentLen) > d.width )
			{
				if( currentToken.equals("\r") || currentToken.equals("\n") )
				{
					sb.append("\n");
					totalLen=0;
				}
				else
				{
				sb.append( currentToken );
				}
			}
			else
			{
				sb.append( currentToken );
				totalLen += currentLen;
			}
		}
		super.setText( sb.toString() );
	}
}
