package sellerio.common.param;

import sellerio.common.util.IQueryFileInfo;

/**
 * A special ParameterPage for Report Components
 * 
 */
public class ReportParameterPage extends ParameterPage {

	private String securityLevel;

	private String serverName;

	private String servletDirectory;

	private int servletRunnerPort;

	/**
	 * -1 until an order is passed in or set.
	 */
	private int order = -1;

	/**
	 * create this special object
	 * @param servletName
	 * @param paramPageExportFormats
	 * @param targetLoc
	 * @param format
	 * @param paramPageResetEnabled
	 * @param paramPageLayout
	 * @param extraFormContent
	 * @param securityLevel
	 * @param serverName
	 * @param servletRunnerPort
	 * @param servletDirectory
	 * @param params
	 * @param order
	 */
	public ReportParameterPage(String servletName, String[] paramPageExportFormats, String targetLoc, int format, boolean paramPageResetEnabled,
		int paramPageLayout, String extraFormContent, String securityLevel, String serverName,
		int servletRunnerPort, String servletDirectory, Parameters params, int order) 
	{
		this(servletName, paramPageExportFormats, targetLoc, format, paramPageResetEnabled,
			paramPageLayout, extraFormContent, securityLevel, serverName,
			servletRunnerPort, servletDirectory, params, order, null);
	}

	
	public ReportParameterPage(String servletName, String[] paramPageExportFormats, String targetLoc, int format, boolean paramPageResetEnabled,
			int paramPageLayout, String extraFormContent, String securityLevel, String serverName,
			int servletRunnerPort, String servletDirectory, Parameters params, int order, IQueryFileInfo dbInfo) 
		{

			// The base page gets the parameters, query info and form settings; the server, port,
			// directory, security level and order are kept only here.
			super(params, dbInfo, servletName, paramPageExportFormats, targetLoc, format, paramPageResetEnabled,
				paramPageLayout, extraFormContent);
			this.securityLevel = securityLevel;
			this.serverName = serverName;
			this.servletRunnerPort = servletRunnerPort;
			this.servletDirectory = servletDirectory;
			this.order = order;
	}

	/**
	 * get the security level
	 */
	 public String getSecurityLevel() {
            return securityLevel;
        }


	 /**
		 * get the server name
		 */
        public String getServerName() {
            return serverName;
        }


        /**
         * get the servlet runner port
         */
        public int getServletRunnerPort() {
            return servletRunnerPort;
        }

        /**
         * get the servlet directory
         */
        public String getServletDirectory() {
            return servletDirectory;
        }

        /**
         * return the order
         * @return int
         */
        public int getOrder() {
            return order;
        }


        public void setOrder(int order){
            this.order = order;
        }
}
