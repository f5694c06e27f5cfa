/*
 * Reads a binary dashboard file section by section and hands each section to the QbDashboard
 * through its setters. The file opens with a version, an ignored int, per-chart name and position
 * strings, shared parameters and drill-downs. Each later group is read only if bytes remain, so a
 * shorter file loads its leading sections and the later setters are never called. Any exception
 * from parsing reaches load, which reports failure as false.
 */
package sellerio.dashboard.api;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.report.ReadDataFile;
import sellerio.reportorganizer.data.IOUtil;

public class LoadDashboard{

    private QbDashboard qbDashboard = null;

    public LoadDashboard(QbDashboard qbDashboard) {
        this.qbDashboard = qbDashboard;
    }

    /**
     * Returns false, printing the stack trace, instead of throwing on any read or parse failure.
     */
    public boolean load(String filePath) {
        boolean success = false;
        try
        {
            success = loadLocally(filePath);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return success;
    }

    public boolean loadLocally(String filePath) throws Exception{
        // HTTP and HTTPS paths are converted with QbUtil.convertToHTMLFileName before the stream
        // is opened.
        if(filePath.startsWith("http://") || filePath.startsWith("https://"))
        {
            filePath = QbUtil.convertToHTMLFileName(filePath);
        }
        InputStream in = (new ReadDataFile()).getInputStream(null, filePath, true);
        return loadLocally(in);
    }

    public boolean loadLocally(InputStream in) throws Exception{

        DataInputStream din = new DataInputStream(in);
        // Only files of version 2 or later turn chart strings into ChartInfo; older files leave
        // every chartInfos entry null.
        int version = din.readInt();
        // The value is read and discarded to keep the stream aligned with the next field.
        din.readInt();      // unused
        int chartLen = din.readInt();
        String chartStr[] = new String[chartLen];
        ChartInfo chartInfos[] = new ChartInfo[chartLen];

        // read positions. Also, could add any other props at the end.
        String positionStr[] = new String[chartLen];
        for (int i = 0; i < chartLen; i++)
        {
            chartStr[i] = IOUtil.readString(din, true);
            if (version >= 2)
            {
                // have to trap exceptions in case organizer file structure has changed.
                try {
                    chartStr[i] = getChartName(chartStr[i]);
                    chartInfos[i] = new ChartInfo(chartStr[i]);
                }catch(Exception e) {
                    System.out.println("WARNING: Organizer Folder Path Mismatch");
                }
            }
            // The position string is read even when the chart parse failed, because skipping it
            // would misalign every later read.
            positionStr[i] = IOUtil.readString(din, true);
        }
        qbDashboard.setPositionStr(positionStr);

        qbDashboard.setChartInfos(chartInfos);

        int sharedLen = din.readInt();
        String[] sharedParamStr = new String[sharedLen];
        for (int i = 0; i < sharedLen; i++)
            sharedParamStr[i] = IOUtil.readString(din, true);
        qbDashboard.setSharedParamStr(sharedParamStr);

        int drillLen = din.readInt();
        String[] drillDownStr = new String[drillLen];
        for (int i = 0; i < drillLen; i++)
            drillDownStr[i] = IOUtil.readString(din, true);
        qbDashboard.setDrillDownStr(drillDownStr);

        String[] labelProperties = null;
        String[] templateParamType = new String[chartStr.length];

        // Having no bytes available is taken as the end of the file; all returns close both
        // streams and report success.
        if (din.available() == 0)
        {
            labelProperties = new String[0];
            templateParamType = new String[chartStr.length];

            din.close();
            in.close();
            return true;
        }

        int posCount = din.readInt();
        Hashtable templatePositions = new Hashtable();
        for (int i = 0; i < posCount; i++)
        {
            String pos = IOUtil.readString(din, true);
            // Each entry has the form "template:position"; a missing second token throws
            // NoSuchElementException.
            StringTokenizer st = new StringTokenizer(pos, ":");
            String tplName = st.nextToken();
            String position = st.nextToken();
            templatePositions.put(tplName, position);
        }
        qbDashboard.setTemplatePositions(templatePositions);

        int labelCount = din.readInt();
        labelProperties = new String[labelCount];
        for (int i = 0; i < labelCount; i++)
            labelProperties[i] = IOUtil.readString(din, true);
        qbDashboard.setLabelProperties(labelProperties);

        int tplParamCount = din.readInt();
        templateParamType = new String[tplParamCount];
        for (int i = 0; i < tplParamCount; i++)
            templateParamType[i] = IOUtil.readString(din, true);
        qbDashboard.setTemplateParamType(templateParamType);

        if (din.available() == 0)
        {
            din.close();
            in.close();
            return true;
        }
        String dbBackground = IOUtil.readString(din, true);
        qbDashboard.setDbBackground(dbBackground);

        if (din.available() == 0)
        {
            din.close();
            in.close();
            return true;
        }
        // labelCount is reused here as the count of background images.
        labelCount = din.readInt();
        String[] labelBGImage = new String[labelCount];
        for (int i = 0; i < labelBGImage.length; i++)
            labelBGImage[i] = IOUtil.readString(din, true);
        qbDashboard.setLabelBGImage(labelBGImage);

        if (din.available() == 0)
        {
            din.close();
            in.close();
            return true;
        }
        String attrStr = IOUtil.readString(din, true);
        String[] spExpPanelAttrs = null;
        // "none" marks an empty list. Otherwise the string is split on ';' and each item's text
        // before its first ':' is passed through urlEncode2IfNecessary.
        if (attrStr.equals("none"))
        {
            spExpPanelAttrs = new String[0];
        } else
        {
            spExpPanelAttrs = splitString(attrStr, "none", ";");
            urlEncodeFirstString(spExpPanelAttrs);
        }
        qbDashboard.setSpExpPanelAttrs(spExpPanelAttrs);

        String[] spExpButnAttrs = null;
        // The panel, button and icon-map strings are read with no end check between them, so the
        // file must hold all three together.
        attrStr = IOUtil.readString(din, true);
        if (attrStr.equals("none"))
        {
            spExpButnAttrs = new String[0];
        } else
        {
            spExpButnAttrs = splitString(attrStr, "none", ";");
            urlEncodeFirstString(spExpButnAttrs);
        }
        qbDashboard.setSpExpButnAttrs(spExpButnAttrs);

        attrStr = IOUtil.readString(din, true);
        String[] spExpIconMap = null;
        if (attrStr.equals("none"))
        {
            spExpIconMap = new String[0];
        } else
        {
            spExpIconMap = splitString(attrStr, "none", ";");
            urlEncodeFirstString(spExpIconMap);
        }

        qbDashboard.setSpExpIconMap(spExpIconMap);

        if (din.available() == 0)
        {
            din.close();
            in.close();
            return true;
        }

        // Both strings are read together, and each gets the same first-colon key encoding.
        String spDetPanelAttr = urlEncodeFirstString(IOUtil.readString(din, true));
        String spDetParamAttr = urlEncodeFirstString(IOUtil.readString(din, true));
        qbDashboard.setSpDetPanelAttr(spDetPanelAttr);
        qbDashboard.setSpDetParamAttr(spDetParamAttr);

        if (din.available() == 0)
        {
            din.close();
            in.close();
            return true;
        }
        // The raw string is stored and also parsed: "a:1;b:2" gives {a=1, b=2}. A token without
        // ':' throws.
        String previewOptions = IOUtil.readString(din, true);
        qbDashboard.setPreviewOptions(previewOptions);

        Hashtable previewOptionProps = new Hashtable();
        StringTokenizer st = new StringTokenizer(previewOptions, ";");
        while (st.hasMoreTokens())
        {
            String val = st.nextToken();
            StringTokenizer st2 = new StringTokenizer(val, ":");
            String key = st2.nextToken();
            String value = st2.nextToken();
            previewOptionProps.put(key, value);
        }
        qbDashboard.setPreviewOptionProps(previewOptionProps);

        if (din.available() == 0)
        {
            din.close();
            in.close();
            return true;
        }
        String folderAttrs = IOUtil.readString(din, true);
        // For this and the following string sections, "none" stands for an empty value.
        if (folderAttrs.equals("none"))
            folderAttrs = "";
        qbDashboard.setFolderAttrs(folderAttrs);

        if (din.available() == 0)
        {
            din.close();
            in.close();
            return true;
        }
        String comboParamAttrs = IOUtil.readString(din, true);
        if (comboParamAttrs.equals("none"))
            comboParamAttrs = "";
        qbDashboard.setComboParamAttrs(comboParamAttrs);

        if (din.available() == 0)
        {
            din.close();
            in.close();
            return true;
        }
        String linkAttrs = IOUtil.readString(din, true);
        if (linkAttrs.equals("none"))
            linkAttrs = "";
        qbDashboard.setLinkAttrs(linkAttrs);


        if (din.available() == 0)
        {
            din.close();
            in.close();
            return true;
        }
        String zIndexAttr = IOUtil.readString(din, true);
        if (zIndexAttr.equals("none"))
            zIndexAttr = "";
        qbDashboard.setZIndexAttr(zIndexAttr);

        if (din.available() == 0)
        {
            din.close();
            in.close();
            return true;
        }
        String templateLinkToDB = IOUtil.readString(din, true);
        if (templateLinkToDB.equals("none"))
            templateLinkToDB = "";
        qbDashboard.setTemplateLinkToDB(templateLinkToDB);
        if (din.available() == 0)
        {
            din.close();
            in.close();
            return true;
        }
        String alertAttrs = IOUtil.readString(din, true);
        // Here "none" clears the alert list through setAlertObjList(null) instead of passing an
        // empty string on.
        if (alertAttrs.equals("none")) {
            alertAttrs = "";
            qbDashboard.setAlertObjList(null);
        } else {
            qbDashboard.setAlertAttrs(alertAttrs);
        }
        din.close();
        in.close();
        return true;
    }

    /**
     * Strips any "-NODE-" suffix and keeps its "-K-" filter list, as QbDashboard.getChartName does.
     */
    public String getChartName(String savedChartName)
    {
        return qbDashboard.getChartName(savedChartName);
    }

    /**
     * Null, the skip term or a blank string gives an empty array. StringTokenizer drops empty
     * tokens, so "a;;b" gives two items.
     */
    private static String[] splitString(String str, String skipTerm, String delim) {
        if (str==null || str.equals(skipTerm) || str.trim().equals("")) {
            return new String[0];
        }
        StringTokenizer st = new StringTokenizer(str, delim);
        int len= st.countTokens();
        String[] sa= new String[len];
        for(int i= 0; i<sa.length; i++)
            sa[i]= st.nextToken();
        return sa;
    }

    /**
     * Rewrites each element in place, so the caller's array holds the encoded strings afterwards.
     */
    private void urlEncodeFirstString(String[] array) {
        for(int i= 0; i<array.length; i++) {
            array[i]= urlEncodeFirstString(array[i]);
        }
    }

    /**
     * Example: "my chart:visible" has only "my chart" passed to the encoder, and ":visible" is
     * kept as is. A null string or one with no ':' is returned unchanged.
     */
    private String urlEncodeFirstString(String s) {
        if (s==null)
            return s;
        int idx= s.indexOf(':');
        if (idx<0)
            return s;
        return sellerio.util.internal.QbUtil.urlEncode2IfNecessary(s.substring(0,idx)) + s.substring(idx);
    }
}
