/*
 * Holds gradient and 3D shading settings as plain fields behind the IGradientPropertySet getters
 * and setters. Both enable checks return true only when the stored flag is set and
 * IOUtil.isJava2D() also returns true, so a flag can be stored as on yet read back as off. Two
 * copy paths exist: the instance copy moves raw fields between two GradientSupport objects, while
 * the static copy goes through the interface getters and setters.
 */
package sellerio.chart;

import java.awt.Color;

import sellerio.util.IGradientPropertySet;
import sellerio.util.internal.IOUtil;

public class GradientSupport implements IGradientPropertySet{
    private boolean isGradientOn = false;
    private boolean is3DShadingOn = false;

    private double gradientStartX = 0;
    private double gradientStartY = 0;
    /**
     * The defaults put the start at (0,0) and the end at (1,1); the setters store any value
     * without a range check.
     */
    private double gradientEndX = 1;
    private double gradientEndY = 1;
    /**
     * Stays null until set, and both copy methods hand over the same Color instance.
     */
    private Color gradientDesColor = null;
    private int gradientShade = -2;
    private boolean gradientCyclic = true;
    private boolean applyGradientToChartDataOnly = true;

    public GradientSupport() {
    }

    @Override
    public boolean isGradientEnabled() {
        return isGradientOn && IOUtil.isJava2D();
    }

    @Override
    public void setGradientEnabled(boolean b) {
        isGradientOn = b;
    }

    @Override
    public boolean is3DShadingEnabled() {
        return is3DShadingOn && IOUtil.isJava2D();
    }

    @Override
    public void set3DShadingEnabled(boolean b) {
        is3DShadingOn = b;
    }

    public boolean isApplyGradientToChartDataOnly() {
        return applyGradientToChartDataOnly;
    }

    public void setApplyGradientToChartDataOnly(boolean b) {
        applyGradientToChartDataOnly = b;
    }

    @Override
    public double getGradientStartX() {
        return gradientStartX;
    }

    @Override
    public double getGradientStartY() {
        return gradientStartY;
    }

    @Override
    public double getGradientEndX() {
        return gradientEndX;
    }

    @Override
    public double getGradientEndY() {
        return gradientEndY;
    }

    @Override
    public Color getGradientDesColor() {
        return gradientDesColor;
    }

    @Override
    public int getGradientShade() {
        return gradientShade;
    }

    @Override
    public boolean isGradientCyclic() {
        return gradientCyclic;
    }

    @Override
    public void setGradientStartX(double x) {
        gradientStartX = x;
    }

    @Override
    public void setGradientStartY(double y) {
        gradientStartY = y;
    }

    @Override
    public void setGradientEndX(double x) {
        gradientEndX = x;
    }

    @Override
    public void setGradientEndY(double y) {
        gradientEndY = y;
    }

    @Override
    public void setGradientDesColor(Color c) {
        gradientDesColor = c;
    }

    @Override
    public void setGradientShade(int s) {
        gradientShade = s;
    }

    @Override
    public void setGradientCyclic(boolean c) {
        gradientCyclic = c;
    }

    /**
     * Reads the private fields directly, so the enable flags move as stored even where
     * isGradientEnabled would report false for the source.
     */
    public void copy(GradientSupport _grad) {
        this.isGradientOn = _grad.isGradientOn;
        this.is3DShadingOn = _grad.is3DShadingOn;
        this.applyGradientToChartDataOnly = _grad.applyGradientToChartDataOnly;

        this.gradientStartX = _grad.gradientStartX;
        this.gradientStartY = _grad.gradientStartY;
        this.gradientEndX = _grad.gradientEndX;
        this.gradientEndY = _grad.gradientEndY;

        this.gradientDesColor = _grad.gradientDesColor;
        this.gradientShade = _grad.gradientShade;
        this.gradientCyclic = _grad.gradientCyclic;
    }

    /**
     * The enable values passed on are the Java2D-filtered results, and
     * applyGradientToChartDataOnly is not part of the interface, so des keeps its own setting for
     * it.
     */
    public static void copy(IGradientPropertySet src, IGradientPropertySet des) {
        des.setGradientEnabled(src.isGradientEnabled());
        des.set3DShadingEnabled(src.is3DShadingEnabled());
        des.setGradientStartX(src.getGradientStartX());
        des.setGradientStartY(src.getGradientStartY());
        des.setGradientEndX(src.getGradientEndX());
        des.setGradientEndY(src.getGradientEndY());
        des.setGradientDesColor(src.getGradientDesColor());
        des.setGradientShade(src.getGradientShade());
        des.setGradientCyclic(src.isGradientCyclic());
    }
}
