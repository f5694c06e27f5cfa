/*
 * Holds the directory paths for report images, chart images and background images. Each path
 * starts from the value in ServerMessage, and each setter adds a trailing "/" when the path lacks
 * one. createImagesPath builds an instance from a three-element array.
 */
package sellerio.reportdesigner.designer;

import sellerio.common.client.ServerMessage;

public class ImagesPath {

    /**
     * Initial values are taken as-is from ServerMessage, without the trailing-slash check that the
     * setters apply.
     */
    private String reportImagesPath = ServerMessage.reportImagesPath;
    private String chartImagesPath = ServerMessage.imagesPath;
    private String backgroundImagesPath = ServerMessage.backgroundImagesPath;

    public ImagesPath() {
    }

    public void setReportImagesPath(String path) {
        // "img" becomes "img/"; a null path throws NullPointerException here.
        if (!path.endsWith("/")) {
            path += "/";
        }
        this.reportImagesPath = path;
    }

    public void setChartImagesPath(String path) {
        if (!path.endsWith("/")) {
            path += "/";
        }
        this.chartImagesPath = path;
    }

    public void setBackgroundImagesPath(String path) {
        if (!path.endsWith("/")) {
            path += "/";
        }
        this.backgroundImagesPath = path;
    }

    public String getReportImagesPath() {
        return this.reportImagesPath;
    }

    public String getChartImagesPath() {
        return this.chartImagesPath;
    }

    public String getBackgroundImagesPath() {
        return this.backgroundImagesPath;
    }

    protected static ImagesPath createImagesPath(String[] imagesPath) {
        ImagesPath imgPath = null;
        // Returns null unless exactly three entries are given, in the order report, chart,
        // background.
        if (imagesPath != null && imagesPath.length == 3) {
            imgPath = new ImagesPath();
            imgPath.setReportImagesPath(imagesPath[0]);
            imgPath.setChartImagesPath(imagesPath[1]);
            imgPath.setBackgroundImagesPath(imagesPath[2]);
        }
        return imgPath;
    }
}
