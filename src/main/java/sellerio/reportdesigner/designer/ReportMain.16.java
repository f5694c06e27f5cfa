package sellerio.reportdesigner.designer;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;
import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.report.Script;
import sellerio.reportdesigner.util.IReportMain;

public class ReportMain
	extends JFrame
	implements WindowListener, ChangeListener, KeyListener, IReportMain
{
    private static final Logger LOGGER = Logger.getLogger(ReportMain.class.getName());

	private FileInMemTable subFilesTable = new FileInMemTable();
	private boolean saveWithNoData = false;

    public DesignPanel designPanel;

    ReportElement selectedObject;
    ReportElementPanel selectedPanel;
	private boolean allowCrosstabElementMove = false;
	private boolean enableToc = true;

	public Script currentScript;

	// report menu items to hide
	public static Vector<String> hideReportMenuItems = null;

	// Selects the previous element that has the current script applied, wrapping around the panels
	public boolean findPreviousElementWithCurrentScript() {
		Vector<JPanel> panelList = designPanel.rulerPanel.panelList;

		if(panelList != null && panelList.size() > 0) {
			// If selectedPanel is not in the list, the index stays 0 and the search starts at the
			// first panel.
			int currentPanelIndex = 0;
			for(int i = 0; i < panelList.size(); i++) {
				if(panelList.elementAt(i) == selectedPanel) {
					currentPanelIndex = i;
				}
			}

			// The first pass runs from the selected panel back to the first one. Inside the
			// selected panel it searches only before the selected element (flag false).
			for(int i = currentPanelIndex; i >= 0; i--) {

				Object ePanelObject = panelList.elementAt(i);

				if (ePanelObject instanceof ReportElementPanel && ((ReportElementPanel)ePanelObject).isVisible()) {
					ReportElement relt = null;

					if(i == currentPanelIndex) {
						relt = ((ReportElementPanel)ePanelObject).findPrevElementWithScript(currentScript, selectedObject, false);
					} else {
						relt = ((ReportElementPanel)ePanelObject).findPrevElementWithScript(currentScript);
					}

					if (relt != null) {
						// The match may sit in another panel, so the old selection is cleared and
						// repainted in its own panel before selecting the new one.
						if (selectedObject != null) {
							selectedPanel.unselect(selectedObject);
							selectedPanel.repaintFromScratch();
						}
						selectedObject = null;
						while (selectedObject == null) {
							((ReportElementPanel)ePanelObject).select(relt, false);
						}
						((ReportElementPanel)ePanelObject).repaintFromScratch();
						((ReportElementPanel)ePanelObject).updateRulers(relt);

						return true;
					}
				}
			}

			// The second pass wraps to the last panel and walks back down to the selected panel.
			// That panel is searched again with the flag true, so matches after the selection
			// there are still found.
			for(int i = (panelList.size() - 1); i >= currentPanelIndex; i--) {

				Object ePanelObject = panelList.elementAt(i);

				if (ePanelObject instanceof ReportElementPanel && ((ReportElementPanel)ePanelObject).isVisible()) {
					ReportElement relt = null;

					if(i == currentPanelIndex) {
						relt = ((ReportElementPanel)ePanelObject).findPrevElementWithScript(currentScript, selectedObject, true);
					} else {
						relt = ((ReportElementPanel)ePanelObject).findPrevElementWithScript(currentScript);
					}

					if (relt != null) {
						if (selectedObject != null) {
							selectedPanel.unselect(selectedObject);
							selectedPanel.repaintFromScratch();
						}
						selectedObject = null;
						while (selectedObject == null) {
							((ReportElementPanel)ePanelObject).select(relt, false);
						}
						((ReportElementPanel)ePanelObject).repaintFromScratch();
						((ReportElementPanel)ePanelObject).updateRulers(relt);

						return true;
					}
				}
			}
		}

		// Reached when no visible panel yields a match, and also when panelList is null or empty.
		new JMessageDialog(this, "info", LanguageEncoder.getText("No more element has this script applied!"));
		return false;
	}

	public static Vector<String> getHideReportMenuItems() {
		return hideReportMenuItems;
	}

	public static void setHideReportMenuItems(Vector<String> v) {
		hideReportMenuItems = v;
	}

	@Override
	public FileInMemTable getSubFilesTable() {
		return subFilesTable;
	}

	@Override
	public void resetSubFilesTable() {
		// This replaces the table rather than clearing it, so anyone still holding the old table
		// keeps its contents.
		subFilesTable = new FileInMemTable();
	}

    protected boolean overrideFileLock(String infile) {
        String fileLockString = getFileLockString(infile);
        // A null or empty lock string means unlocked, and the open proceeds.
        if (fileLockString != null && ! fileLockString.equals("")) {
            boolean isMyFileLock = compareFileLock(fileLockString);
            if (! isMyFileLock) {
                // Only text before '?' is shown as the machine name. With no '?', or a '?' at
                // index 0, the whole string is shown.
                int loc = fileLockString.indexOf('?');
                String fromMachineName = fileLockString;
                if (loc > 0) {
                    fromMachineName = fileLockString.substring(0, loc);
                }
                JMessageDialog msgDialog = JMessageDialog.optionDialog(this, "Question", "The File is Locked by you on '" + fromMachineName + "',do you want to override the lock?", 2);
                int response = msgDialog.getResponse();
                // A response of 5 aborts the open. Every other response overrides the lock on the
                // server and continues.
                if (response == 5) {
                    return false;
                }
                overrideFileLockOnServer(infile);
            }
            // True both when the lock is the user's own and after an override. The override's
            // reply is not checked.
            return true;
        }
        return true;
    }

    protected String getFileLockString(String infile) {
		// Without a server there is no lock information, and "" lets overrideFileLock proceed.
		if (!ServerMessage.useServer) return "";
        try {
            IConnection socket = null;
            try {
                socket = ServerMessage.createConnection();
                ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
                DataOutputStream dout = new DataOutputStream(bstream);
                // Request layout: short 26004, boolean false, file name, machine string, then a
                // trailing int. overrideFileLockOnServer and isFileLockOverrided send the same
                // bytes with 3 and 7 in place of 1.
                dout.writeShort(26004);
                dout.writeBoolean(false);
                IOUtil.writeString(dout, infile);
                // Format is host?OrgUserName=...&OrgUserToken=..., the same shape compareFileLock
                // parses back out of the lock string.
                String machineStr = ServerMessage.getHostAddress() + "?OrgUserName=" + ServerMessage.getOrgUserName() + "&OrgUserToken=" + ServerMessage.getOrgUserToken();
                IOUtil.writeString(dout, machineStr);
                dout.writeInt(1);
                byte []array = bstream.toByteArray();
                // The whole request is buffered first because the content length must be set
                // before any bytes are written.
                socket.setContentLength(array.length);
                socket.getOutputStream().write(array);
                socket.getOutputStream().flush();
            } catch (Exception connectException) {
				LOGGER.log(Level.FINE, "Communication with server failed", connectException);
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception closeException) {
                    LOGGER.log(Level.FINEST, "Cannot close socket", closeException);
                }
            	return "";
            }
            String fileLockInfo = "";
            DataInputStream dstream = null;
            try {
            	dstream = new DataInputStream(socket.getInputStream());
            	fileLockInfo = IOUtil.readString(dstream, true);
            	return fileLockInfo;
            } catch (Exception ex) {
            	LOGGER.log(Level.FINE, "Failed to read file lock string", ex);
            	return "";
            } finally {
				if (dstream != null) {
					dstream.close();
				}
	            try {
	                socket.close();
	            } catch (Exception closeException) {
					LOGGER.log(Level.FINEST, "Cannot close socket", closeException);
	            }
			}
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Cannot get file lock string", ex);
            return "";
        }
    }

    // The lock belongs to someone else only when the user name matches but the token differs
    protected boolean compareFileLock(String fileLockStr) {
        int loc = fileLockStr.indexOf('?');
        // No '?' means the lock carries no user parameters, so it counts as the user's own.
        if (loc < 0) {
            return true;
        }

        // Without a local user name there is nothing to compare, so the lock counts as own.
        if (ServerMessage.getOrgUserName() == null || ServerMessage.getOrgUserName() == "") {
            return true;
        }

        // Example: lock "h?OrgUserName=a&OrgUserToken=x" with local user a and token y returns
        // false. With local user b, or token x, it returns true.
        String paramStr = fileLockStr.substring(loc + 1);
        StringTokenizer st = new StringTokenizer(paramStr, "&");

        String fileLockUserName = "";
        String fileLockUserToken = "";

        String kvStr, key, val;
        while (st.hasMoreTokens()) {
            kvStr = st.nextToken();
            loc = kvStr.indexOf('=');
            // Each pair is split at its first '=', so a value may itself contain '='.
            key = kvStr.substring(0, loc);
            val = kvStr.substring(loc + 1);
            if (key.equals("OrgUserName")) {
                fileLockUserName = val;
            } else if (key.equals("OrgUserToken")) {
                fileLockUserToken = val;
            }
        }
        // If either field is absent from the lock, it counts as own.
        if (fileLockUserName == "" || fileLockUserToken == "") {
            return true;
        }

        if (fileLockUserName.equals(ServerMessage.getOrgUserName()) && ! fileLockUserToken.equals(ServerMessage.getOrgUserToken())) {
            return false;
        }
        return true;
    }

    /**
     * Returns the server's reply string. It returns "" when no server is used or on any failure.
     */
    protected String overrideFileLockOnServer(String infile) {
		if (!ServerMessage.useServer) return "";
        try {
            ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
            DataOutputStream dout = new DataOutputStream(bstream);
            dout.writeShort(26004);
            dout.writeBoolean(false);
            IOUtil.writeString(dout, infile);
            String machineStr = ServerMessage.getHostAddress() + "?OrgUserName=" + ServerMessage.getOrgUserName() + "&OrgUserToken=" + ServerMessage.getOrgUserToken();
            IOUtil.writeString(dout, machineStr);
            dout.writeInt(3);
            IConnection socket = null;
            try {
                socket = ServerMessage.createConnection();
                byte []array = bstream.toByteArray();
                socket.setContentLength(array.length);
                socket.getOutputStream().write(array);
                socket.getOutputStream().flush();
            } catch (Exception connectException) {
				LOGGER.log(Level.FINE, "Override file lock on server: connection failed", connectException);
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception closeException) {
					LOGGER.log(Level.FINEST, "Can't close socket", closeException);
                }
            	return "";
            }
            String fileLockInfo = "";
            DataInputStream dstream = null;
            try {
            	dstream = new DataInputStream(socket.getInputStream());
            	fileLockInfo = IOUtil.readString(dstream, true);
            	return fileLockInfo;
            } catch (Exception ex) {
            	LOGGER.log(Level.FINE, "Failed to read file lock string", ex);
            	return "";
            } finally {
				CloseUtils.close(dstream);
	            CloseUtils.close(socket);
			}
        } catch (Exception ex) {
        	LOGGER.log(Level.FINE, "Overriding file lock on server failed", ex);
            return "";
        }
    }

    /**
     * True only when the server replies with a non-empty string. No server, or any failure, gives
     * false.
     */
    private boolean isFileLockOverrided(String filename) 
    {
		if (!ServerMessage.useServer) return false;
        try {
            ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
            DataOutputStream dout = new DataOutputStream(bstream);
            dout.writeShort(26004);
            dout.writeBoolean(false);
            IOUtil.writeString(dout, filename);
            String machineStr = ServerMessage.getHostAddress() + "?OrgUserName=" + ServerMessage.getOrgUserName() + "&OrgUserToken=" + ServerMessage.getOrgUserToken();
            IOUtil.writeString(dout, machineStr);
            dout.writeInt(7);
            IConnection socket = null;
            try {
                socket = ServerMessage.createConnection();
                byte []array = bstream.toByteArray();
                socket.setContentLength(array.length);
                socket.getOutputStream().write(array);
                socket.getOutputStream().flush();
            } catch (Exception connectException) {
				LOGGER.log(Level.FINE, "Check for file lock: connection failed", connectException);
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception closeException) {
					LOGGER.log(Level.FINEST, "Cannot close socket", closeException);
                }
                return false;
            }
            String fileOverrideStr = "";
            DataInputStream dstream = null;
            try {
            	dstream = new DataInputStream(socket.getInputStream());
            	fileOverrideStr = IOUtil.readString(dstream, true);
            	if (!fileOverrideStr.equals("")) return true;
            	else return false;
            } catch (Exception ex) {
            	LOGGER.log(Level.FINE, "Failed to read file lock string", ex);
            	return false;
            } finally {
				CloseUtils.close(dstream);
	            CloseUtils.close(socket);
			}
        } catch (Exception ex) {
			LOGGER.log(Level.FINE, "Checking for file lock failed", ex);
            return false;
        }
    }
	
    public boolean isInReadOnlyFolder() {return false;}
    
    public boolean isSaas() {return false;}
    
	public boolean isSaveWithNoData() {
		return saveWithNoData;
	}

	public void setSaveWithNoData(boolean saveWithNoData) {
		this.saveWithNoData = saveWithNoData;
	}
	
	public String getAbsoluteDataRegistryPath() {
		return null;
	}
	
	public boolean isAllowCrosstabElementMove() {
		return allowCrosstabElementMove;
	}

	public void setAllowCrosstabElementMove(boolean allowCrosstabElementMove) {
		this.allowCrosstabElementMove = allowCrosstabElementMove;
	}

	public boolean isEnableToc() {
		return enableToc;
	}

	public void setEnableToc(boolean enableToc) {
		this.enableToc = enableToc;
	}
}
