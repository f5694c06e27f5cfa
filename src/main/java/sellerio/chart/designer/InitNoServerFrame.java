/*
 * Launcher for work without a server. It turns off ServerMessage.useServer, skips the login step
 * and loads the designer at once. Only the -file:, -enc: and -debug: switches are read.
 */
package sellerio.chart.designer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.QbDebug;
import sellerio.common.util.internal.QbUtil;

public class InitNoServerFrame extends JFrame{
	InitPanel p;
	
	public InitNoServerFrame(String filename, String enc){

		// Set before the InitPanel is built, because its constructor reads this flag to choose
		// where language text is loaded from.
		ServerMessage.useServer = false;
		
		p = new InitPanel(this, filename, enc);
		
		// Makes the start action skip the login request if the button is used later.
		p.disableLogin = true;
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.add("Center",p);
		
		p.loadDesigner();
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent event){
				if(p.logout()){
					System.exit(0);
				}
			} 
		} );
	}
	
	
	public static void main(String[] args) {
		QbUtil.setWindowsLAF();
		
		String filename = null;
		String enc = null;
		for (String arg : args) {
			if (arg.startsWith("-file:")) {
				filename = arg.substring(6);
			}else if(arg.startsWith("-enc:")){
				enc = arg.substring(5);
			}
			else if (arg.startsWith("-debug:")){
				QbDebug.setDebugMode(arg.substring(7));
			}
			
		}
		
		new InitNoServerFrame(filename, enc);
	}
	
}
