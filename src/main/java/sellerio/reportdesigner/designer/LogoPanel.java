/*
 * Builds the splash panel: a raised, bevelled white panel whose center holds one label showing the
 * logo image from the report images path, with a translated description attached to the icon.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;

public class LogoPanel extends JPanel {

    private static final Logger LOGGER = Logger.getLogger(LogoPanel.class.getName());
    /**
     * Built once per instance from the shared report images folder; init loads it through
     * IOUtil.getImage.
     */
    String LOGO = ServerMessage.reportImagesPath + "Start-upLogo.gif";

    public LogoPanel() {
        init();
    }

    private void init() {
        setBorder(new BevelBorder(BevelBorder.RAISED));
        setLayout(new BorderLayout());
        setBackground(Color.white);

        Image image = IOUtil.getImage(LOGO);
        JLabel title = new JLabel(new ImageIcon(image, LanguageEncoder.getText("EspressReport Designer")));
        add("Center", title);
    }

}
