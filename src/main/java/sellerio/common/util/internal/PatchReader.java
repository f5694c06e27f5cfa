/*
 * Switches chart behaviour defaults according to which marker resources are on the classpath, and
 * writes jars that carry one such marker. readPatch looks up each of nine fixed resource names at
 * the classpath root. The mere presence of a marker sets the static default tied to it; the
 * marker's content is never read. Each writePatchJar variant writes a jar whose only entry has one
 * of those names, so adding that jar to the classpath activates the matching switch the next time
 * readPatch runs in a fresh JVM.
 */
package sellerio.common.util.internal;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import sellerio.chart.Axis;
import sellerio.chart.CAnnotation;
import sellerio.chart.Chart;
import sellerio.chart.PieChart;
import sellerio.chart.chart2d.MultiDimData2D;
import sellerio.chart.chart2d.types2d.general2d.LineChart2D;

public class PatchReader {
    /**
     * When true, readPatch prints a line before checking and one for each patch it applies.
     */
    private static boolean debug = false;
    /**
     * Set on the first call, before any marker is checked, so later calls return immediately, even
     * when markers were added in the meantime.
     */
    private static boolean init = false;

    /**
     * Each name is both the resource readSuccess looks for and the entry name writePatch stores in
     * the jar; the two must stay equal for a written jar to be detected.
     */
    private static String patchV1 = "QbPatch_VER01.patch";
    private static String patchV2 = "QbPatch_VER02.patch";
    private static String patchV3 = "QbPatch_VER03.patch";
    private static String patchV4 = "QbPatch_VER04.patch";
    private static String patchV5 = "QbPatch_VER05.patch";
    private static String patchV6 = "QbPatch_VER06.patch";
    private static String patchV7 = "QbPatch_VER07.patch";
    private static String patchV8 = "QbPatch_VER08.patch";
    private static String patchV9 = "QbPatch_VER09.patch";

    /**
     * Applies the fix of every "QbPatch_VER??.patch" resource found at the root
     * of the classpath. Only the first call has any effect.
     */
    public static void readPatch()
    {
        if (init) return;
        init = true;
        if (debug) System.out.println("TRYING TO READ PATCH...");
        // The markers are checked independently, so any combination of the nine switches can be
        // active at once.
        if (readSuccess(patchV1))
        {
            if (debug) System.out.println("APPLY PATCH VERSION 1.0");
            Axis.DEFAULTADDAXISPADDING = false;
            QbUtil.usePatch = true;
        }
        if (readSuccess(patchV2))
        {
            if (debug) System.out.println("APPLY PATCH VERSION 2.0");
            CAnnotation.setAddLeftMargin();
        }
        if (readSuccess(patchV3))
        {
            if (debug) System.out.println("APPLY PATCH VERSION 3.0");
            Axis.DEFAULTAUTOSCALEFORVALLESSTHAN1=false;
        }
        if (readSuccess(patchV4))
        {
            if (debug) System.out.println("APPLY PATCH VERSION 4.0");
            PieChart.DEFAULTNEWLABELPLACEMENT=false;
        }
        if (readSuccess(patchV5))
        {
            if (debug) System.out.println("APPLY PATCH VERSION 5.0");
            Axis.DEFAULTUSEINTVALUEFORAUTOSCALE=true;
        }
        if (readSuccess(patchV6))
        {
            if (debug) System.out.println("APPLY PATCH VERSION 6.0");
            Chart.ENABLEMINMAXERRORCHECK=false;
        }
        if (readSuccess(patchV7))
        {
            if (debug) System.out.println("APPLY PATCH VERSION 7.0");
            Chart.DEFAULTSINGLECOLORFORCATEGORIES=false;
        }
        if (readSuccess(patchV8))
        {
            if (debug) System.out.println("APPLY PATCH VERSION 8.0");
            LineChart2D.USE_YAXIS_FOR_SINGLE_POINT_LINECHART=true;
        }
        if (readSuccess(patchV9))
        {
            if (debug) System.out.println("APPLY PATCH VERSION 9.0");
            MultiDimData2D.SHOW_STACK_LABEL_REGARDLESS_OF_SIZE=true;
        }
    }

    private static boolean readSuccess(String patchFileName)
    {
        try {
            // The leading "/" makes the lookup absolute from the classpath root rather than
            // relative to this class's package.
            InputStream is = PatchReader.class.getResourceAsStream("/"+patchFileName);
            if (is != null) {
                return true;
            } else
                return false;
        } catch (Exception e) {
            // Any exception during the lookup is treated the same as a missing marker.
            return false;
        }
    }

    public static void writePatchJar(String jarFileDir) throws IOException {
        // The directory is joined by plain concatenation, so it must end with a separator: "out/"
        // gives "out/Patch.jar".
        writePatch(jarFileDir+"Patch.jar",patchV1,"Patch Version 01:  turn off axis padding by default");
    }

    public static void writePatchJar2(String jarFileDir) throws IOException {
        writePatch(jarFileDir+"Patch2.jar",patchV2,"Patch Version 02:  add left margin for annotation text");
    }

    public static void writePatchJar3(String jarFileDir) throws IOException {
        writePatch(jarFileDir+"Patch3.jar",patchV3,"Patch Version 03:  use 0 to 1 autoscale for axis pt less than 1");
    }

    public static void writePatchJar4(String jarFileDir) throws IOException {
        writePatch(jarFileDir+"Patch4.jar",patchV4,"Patch Version 04:  new pie label placement algorithm");
    }

    public static void writePatchJar5(String jarFileDir) throws IOException {
        writePatch(jarFileDir+"Patch5.jar",patchV5,"Patch Version 05:  always use INT value for auto scale");
    }

    public static void writePatchJar6(String jarFileDir) throws IOException {
        writePatch(jarFileDir+"Patch6.jar",patchV6,"Patch Version 06:  disable MIN MAX error check for axis scale");
    }

    public static void writePatchJar7(String jarFileDir) throws IOException {
        writePatch(jarFileDir+"Patch7.jar",patchV7,"Patch Version 07:  disable Single Color for Categories for Bar and Columnar charts without series by default");
    }

    public static void writePatchJar8(String jarFileDir) throws IOException {
        writePatch(jarFileDir+"Patch8.jar",patchV8,"Patch Version 08:  Line chart end to end revert single point data to display on left axis");
    }

    public static void writePatchJar9(String jarFileDir) throws IOException {
        writePatch(jarFileDir+"Patch9.jar",patchV9,"Patch Version 09:  Display stack label despite not having enough space in the stack to render it");
    }

    private static void writePatch(String jarFilePath, String patchName, String description) throws IOException {
        // The description becomes the entry's content using the platform default charset;
        // readSuccess never reads it.
        byte[] buffer = description.getBytes();
        FileOutputStream fos = null;
        JarOutputStream jos = null;
        try {
            fos = new FileOutputStream(jarFilePath);
            jos = new JarOutputStream(fos);
            // The entry sits at the jar root under the marker name, which is where the
            // "/"-prefixed resource lookup in readSuccess finds it.
            JarEntry je = new JarEntry(patchName);
            jos.putNextEntry(je);
            jos.write(buffer, 0, buffer.length);
        } finally {
            // The jar stream is closed before the file stream, so its trailing directory is
            // written before the file is closed.
            CloseUtils.close(jos);
            CloseUtils.close(fos);
        }
    }
}
