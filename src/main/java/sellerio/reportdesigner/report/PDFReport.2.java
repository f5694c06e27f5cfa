package sellerio.reportdesigner.report;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.util.internal.DoNothingOutputStream;
import sellerio.common.util.internal.UserLanguage;
import sellerio.common.util.output.Document;
import sellerio.common.util.output.DocumentException;
import sellerio.common.util.output.Rectangle;
import sellerio.common.util.output.pdf.PdfContentByte;
import sellerio.common.util.output.pdf.PdfTemplate;
import sellerio.common.util.output.pdf.PdfWriter;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;

public class PDFReport {

    private static final Logger LOGGER =
                  Logger.getLogger(PDFReport.class.getName());

    public static boolean pdfEncStrength = true;

    protected Report report;
    
    protected float topMargin, bottomMargin, pageWidth, pageHeight;
    protected float pageHeaderHeight, pageFooterHeight;
    protected float elementYPos;
    protected ReportTable hTable = null;
    protected ReportTable fTable = null;

    boolean calculated = false;

    protected String language = "en";
    protected String os = "Windows";
    
    //Column Wrap Stuff..
    //a negative wrap count means automatic column wrap
    protected int columnWrapCount = 0;
    protected int columnWrapInitialRow = 0;
    protected int columnWrapDisplayRow = 0;
    protected float columnWrapWidth = 0.0f;
    protected boolean doColumnWrap = false;

    float wrapInfo[];
    float curMaxY;
  
    protected int currentPageNumber = 1;
    protected int totalPageNumber = 1;
    protected int totalSections = 1;
    protected int currentSection = 1;
    protected boolean inPageSection = false;
    protected Document document;
    protected PdfContentByte[] templates = null;
    protected PdfTemplate[] background_templates = null;
    protected PdfTemplate backgroundImage_template = null;
    protected ReportUI reportUI = null;
    protected ReportGraphics reportGraphics = null;
    protected boolean checkTotalPageNumber = false;
    protected boolean checkFitGroupOnPage = false;
    protected boolean populateTable = true;

    protected int pageCt = 1;
    protected Vector<Integer> sectionTotalPages = null;
    protected Vector<Integer> sectionStartPage = null;
    protected Hashtable<Integer, int[]> pageLookup = null;

    protected boolean debugMode = false;

    private Graphics offScreenGraphics = null;

    boolean ddBytesSentToServlet = false;

    boolean isTableFormatted = false;

    boolean titleAdjusted = false;

    boolean skipFormatTable = false;

    public void exportPDF(OutputStream out, String fileName, String userPass,
                          String ownerPass, int permissions,
                          String javaScript) throws Exception {
        try {

            long totalTime = System.currentTimeMillis();
            long newreportUI = System.currentTimeMillis();
            this.reportUI = new ReportUI(report, offScreenGraphics, false);
            
            reportUI.preCalcTotalSections();
            if (debugMode) {
                System.out.println("REPORT UI: " + ((System.currentTimeMillis() - newreportUI)/1000.0));
            }

            totalSections = reportUI.getTotalSections();
            reportGraphics = reportUI.getReportGraphics();
            // The footer height is taken before the page height so the body area excludes it, and
            // a footer with no data reserves no space. It is sized against the last table, the
            // same one the footer is later written with.
            pageFooterHeight = hasNoData(report.getPageFooter())? 0: resizeSection(reportGraphics, report.getPageFooter(), (ReportTable)report.getReportTables().elementAt(report.getReportTables().size()-1)).getHeightToPoints();
            // For example, an 792pt page with 36pt margins and a 50pt footer leaves 792 - 36 - 36
            // - 50 = 670pt for the body.
            pageHeight = report.getPageHeightToPoints() - topMargin - bottomMargin - pageFooterHeight;

            long totalPTime = System.currentTimeMillis();
            // A full pass is rendered into a discarding stream whenever the final page count must
            // be known in advance: total-page expressions, draw-before-display, a table of
            // contents or column wrap. The real pass then runs with that count.
            if (report.hasFormulaExp("getTotalPages(") ||
                report.hasScriptExp("getTotalPages(") ||
                report.drawBeforeDisplay || report.isTocEnabled() ||
                report.getColumnWrap() != null) {
                if (debugMode)
                    System.out.println("CONTAINS TOTAL PAGES.....");
                OutputStream temp = new DoNothingOutputStream();
                checkTotalPageNumber = true;
                exportPDF(temp,  userPass, ownerPass, permissions,
                        javaScript);
                temp.flush();
                temp.close();
                // After a dry pass, currentPageNumber holds the last page reached, which becomes
                // the total for the next pass. init() resets state so the next pass starts from
                // the first page again.
                totalPageNumber = currentPageNumber;
                populatePageLookupTable();
                init();
            }

            // A table of contents gets one more dry pass, so its page references reflect the
            // counts from the previous pass.
            if (report.isTocEnabled()) {
                OutputStream temp = new DoNothingOutputStream();
                exportPDF(temp, userPass, ownerPass, permissions, javaScript);
                temp.flush();
                temp.close();
                totalPageNumber = currentPageNumber;
                populatePageLookupTable();
                init();
            }

            if (debugMode)
                System.out.println("CAL TOTAL PAGE: " + ((System.currentTimeMillis() - totalPTime)/1000.0));

            // The final pass writes to the caller's stream and no longer counts pages or fills the
            // lookup table.
            checkTotalPageNumber = false;
            populateTable = false;
            exportPDF(out, userPass, ownerPass, permissions, javaScript);
            if (debugMode)
                System.out.println("TOTAL TIME: " + ((System.currentTimeMillis() - totalTime)/1000.0));
            calculated = true;

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Failed to export PDF", ex);
        }
    }

    // maps each page number to {page within its section, total pages of that section}
    protected void populatePageLookupTable() {

        // Both lists must exist, be the same length and be non-empty, otherwise pageLookup is left
        // untouched.
        if (sectionTotalPages == null ||
            sectionStartPage == null)
            return;

        if (sectionTotalPages.size() != sectionStartPage.size()) {
            return;
        }

        if (sectionTotalPages.size() == 0) {
            return;
        }

        int count = sectionTotalPages.size();

        int lastSectionTotalPages = sectionTotalPages.elementAt(count - 1).intValue();
        int lastSectionStartPage = sectionStartPage.elementAt(count - 1).intValue();
        // This walks backwards so that, when several entries share a start page, each earlier one
        // takes the total of the last entry with that start. For example, starts {1,1,4} with
        // totals {2,3,5} become totals {3,3,5}.
        for (int i = count - 2; i >= 0; i--) {
            int nextSectionStartPage = sectionStartPage.elementAt(i).intValue();
            if (nextSectionStartPage == lastSectionStartPage) {
                sectionTotalPages.setElementAt(lastSectionTotalPages, i);
            }
            lastSectionTotalPages = sectionTotalPages.elementAt(i).intValue();
            lastSectionStartPage = sectionStartPage.elementAt(i).intValue();
        }

        pageLookup = new Hashtable<Integer, int[]>();
        int nextStartPage = sectionStartPage.elementAt(0).intValue();
        int nextTotalPages = sectionTotalPages.elementAt(0).intValue();
        // This consumes the front of both section lists, so they are empty or shortened
        // afterwards.
        for (int i = 1; i <= pageCt; i++) {

            if (i < nextStartPage) {
                pageLookup.put(Integer.valueOf(i), new int[]{i, i});
            } else if  (i == nextStartPage) {
                nextTotalPages = sectionTotalPages.remove(0).intValue();
                nextStartPage = sectionStartPage.remove(0).intValue();
                boolean flag = false;
                // The inner loop advances i across the whole section. The final decrement undoes
                // the extra step so the outer i++ lands on the next unhandled page. With a start
                // of 4 and a total of 3, pages 4, 5 and 6 map to {1,3}, {2,3} and {3,3}.
                for (int j = 1; j <= nextTotalPages; j++, i++) {
                    pageLookup.put(Integer.valueOf(i), new int[]{j, nextTotalPages});
                    flag = true;
                }
                if (sectionTotalPages.size() > 0) {
                    nextTotalPages = sectionTotalPages.elementAt(0).intValue();
                    nextStartPage = sectionStartPage.elementAt(0).intValue();
                }
                if (flag)
                    i--;
            }
        }

        return;
    }


    protected void exportPDF(OutputStream out, String userPass, String ownerPass, int permissions, String javaScript) throws Exception {
        try {

            // The dynamic drill-down export runs at most once across repeated passes, or is
            // skipped when a key generator is set.
            if (report.isDynamicExport() && !ddBytesSentToServlet) {
                if (report.getDynamicReportKeyGenerator() != null ) {
                    ddBytesSentToServlet = true;
                } else
                    drilldownDynamicExport(report);
            }

            language = new UserLanguage().getUserLanguage();
            os = new UserLanguage().getSystemProperty("os.name");
            PdfWriter writer = PdfWriter.getInstance(document, out);
            // An empty password counts as no password. Encryption is applied only if at least one
            // password remains.
            if (userPass != null && userPass.equals(""))
                userPass = null;
            if (ownerPass != null && ownerPass.equals(""))
                ownerPass = null;
            if (userPass != null || ownerPass != null) {
                writer.setEncryption(pdfEncStrength, userPass, ownerPass, permissions);
            }
            document.open();
            // templates[0] is the writer's direct content for the first page. Each extra entry is
            // a page-sized template that addAllTemplates later places on its own page.
            templates = new PdfContentByte[totalSections];
            templates[0] = writer.getDirectContent();
            ((PdfContentByte)templates[0]).pageNumber = currentPageNumber;

            ReportImage image = report.getBackgroundImage();
            if (image != null && image.getWidth()!= 0 && image.getHeight()!= 0) {
                float w = image.getWidthToPoints();
                float h = image.getHeightToPoints();
                // Image option 1 stretches the background to the full page, so its template is
                // page-sized rather than image-sized.
                if (image.getImageOption() == 1) {
                    w = report.getPageWidthToPoints();
                    h = report.getPageHeightToPoints();
                }
                backgroundImage_template = templates[0].createTemplate(w, h);
                writeReportImageHelper(image, report.getBackgroundColor(), backgroundImage_template, 0f, 0f, w, h);
            }

            for (int i = 1; i < templates.length; i++) {
                templates[i] = templates[0].createTemplate(document.getPageSize().width(), document.getPageSize().height());
                ((PdfContentByte)templates[i]).pageNumber = currentPageNumber;
            }

            ReportTable table=null;

            // Tables are formatted only on a counting pass, and formatTable itself runs at most
            // once per instance.
            if (report.getInitializeReportError()==null && checkTotalPageNumber) {
                formatTable();
            }

            Vector<ReportTable> vec = report.getReportTables();
            // At least one table is required. The first table drives the page header and the last
            // table drives the page and report footers.
            if (vec.size() > 0) {
                table = vec.elementAt(0);
                hTable = vec.elementAt(0);
                fTable = vec.elementAt(vec.size()-1);
            } else {
                throw new Exception("The report does not contain any table. Please check and try again later.");
            }

            startToGetData(table);
            
            if (report.getInitializeReportError()!=null) {
                ReportSection section = ReportUI.createErrorSection(report.getActualPageWidth(), report.getActualPageHeight(), report.getInitializeReportError());
                writeSection(section, table);
            } else {

                writePageSections(true);

                writeSection(report.getReportHeader(), table);

                for (int i = 0; i < vec.size(); i++) {
                    table = vec.elementAt(i);
                    initRepeatSection();
                    setColumnWrap();
                    // wrapInfo starts each table at the current y position. After a wrapped table,
                    // y moves down to the lowest wrapped column so following content does not
                    // overlap it.
                    wrapInfo = new float[]{0.0f, elementYPos, elementYPos};
                    writeReportTable(table);
                    if ( doColumnWrap && wrapInfo != null ) {
                        if (elementYPos < curMaxY )
                            elementYPos = curMaxY;
                        resetColumnWrap();
                    }
                }

                if (this instanceof PDFReportSummary) {
                    writeSection(report.getReportFooter(), fTable, ((PDFReportSummary)this).footerAggCol
                                                                 ,((PDFReportSummary)this). footerResCol
                                                                 );
                } else if (this instanceof PDFReportColumnar) {
                    writeSection(report.getReportFooter(), fTable, ((PDFReportColumnar)this).footerAggCol
                                                                 , ((PDFReportColumnar)this).footerResCol
                                                                 );
                } else if (this instanceof PDFReportCrossTab) {
                    writeSection(report.getReportFooter(), fTable, ((PDFReportCrossTab)this).footerAggCol
                                                                 , ((PDFReportCrossTab)this).footerResCol
                                                                 );
                } else if (this instanceof PDFReportMasterDetails) {
                    writeSection(report.getReportFooter(), fTable, ((PDFReportMasterDetails)this).footerAggCol
                                                                 , ((PDFReportMasterDetails)this).footerResCol
                                                                 );
                } else
                    writeSection(report.getReportFooter(), fTable);

                // Page footers are written from the bottom of the body area.
                elementYPos = pageHeight;
                writePageSections(false);
            }
            writeWaterMark();
            addAllTemplates();
            if (javaScript != null) {
                writer.addJavaScript(javaScript);
            }
        } catch (IOException ioe) {
              LOGGER.log(Level.FINER, "Failed to export PDF", ioe);
            document.close();
            throw ioe;
        } catch (Exception ex) {
              LOGGER.log(Level.SEVERE, "Failed to export PDF", ex);
        }
        try {
            document.close();
        } catch (Exception e) {
            LOGGER.log(Level.FINEST, "Failed to close document", e);
        }
    }

    /**
     * Each section template is swapped into templates[0] in turn, because writeSection draws
     * through templates[0]. The first template and currentSection are restored afterwards, so
     * callers see no change.
     */
    private void writePageSections(boolean header) throws Exception {

        currentSection = 1;

        PdfContentByte first = templates[0];

        float old_elementYPos = elementYPos;

        inPageSection = true;
        for (int i = 0; i < templates.length; i++) {
            templates[0] = templates[i];
            // Every section starts its header or footer at the same y position.
            elementYPos = old_elementYPos;

            if (header) {
                // Page background colour and background image are skipped while checking whether a
                // group fits on the page.
                if (!checkFitGroupOnPage) {

                    Rectangle rect = new Rectangle(0, 0, document.getPageSize().width(),
                            document.getPageSize().height());
                    rect.setBorder(0);
                    rect.setBackgroundColor(report.getBackgroundColor());
                    templates[i].rectangle(rect);

                    if (backgroundImage_template != null) {
                        ReportImage image = report.getBackgroundImage();
                        if (image != null && image.getWidth()!= 0 && image.getHeight()!= 0) {
                            if (image.getImageOption() == 1) {
                                templates[i].addTemplate(backgroundImage_template, 0f, 0f);
                            } else if (report.getBackgroundImage().getImageOption() == 2) {
                                // Option 2 tiles the image across the page, from the top-left
                                // corner rightward and downward. A 200x100pt image on a 612x792pt
                                // page gives 4 tiles per row across 8 rows, and the last ones are
                                // clipped at the page edges.
                                float y = report.getPageHeightToPoints();
                                float x = 0f;
                                while (y > 0) {
                                    x = 0f;
                                    while (x < report.getPageWidthToPoints()) {
                                        templates[i].addTemplate(backgroundImage_template, x, y - image.getHeightToPoints());
                                        x+=image.getWidthToPoints();
                                    }
                                    y-= image.getHeightToPoints();
                                }
                            } else {
                                templates[i].addTemplate(backgroundImage_template, (report.getPageWidthToPoints() - image.getWidthToPoints())/2, (report.getPageHeightToPoints() - image.getHeightToPoints())/2);
                            }
                        }
                    }
                }

                pageHeaderHeight = writeSection(report.getPageHeader(), hTable);
            } else {
                writeSection(report.getPageFooter(), fTable, false);
            }
            currentSection++;
        }

        templates[0] = first;
        currentSection = 1;

        inPageSection = false;
    }



    /**
     * Each extra template is drawn through templates[0] after newPage(), so template i lands on
     * its own new page, in order.
     */
    protected void addAllTemplates() throws DocumentException, Exception {
        for (int i = 1; i < templates.length; i++) {
            document.newPage();

            if (templates[i] instanceof PdfTemplate)
                templates[0].addTemplate((PdfTemplate)templates[i], 0.0f, 0.0f);
        }
    }

    protected void resetAllTemplates() {
        for (int i = 1; i < templates.length; i++)
            templates[i] = templates[0].createTemplate(document.getPageSize().width(), document.getPageSize().height());
        // Background templates are recreated only if they already existed, and each one is layered
        // under its page template.
        if(background_templates != null) {
            background_templates = new PdfTemplate[templates.length];
            for(int i = 0; i < templates.length; i++) {
                background_templates[i] = templates[0].createTemplate(document.getPageSize().width(), document.getPageSize().height());
                templates[i].addTemplate(background_templates[i], 0.0f, 0.0f);
            }
        }
    }

    void setColumnWrap() {
        setColumnWrap(pageWidth);
    }

    void setColumnWrap(float pWidth) {
        // Column wrap applies only to report types 0, 4 and 1, and only when a column wrap is
        // configured.
        if ( ( report.getReportType() == 0 ||
               report.getReportType() == 4 ||
               report.getReportType() == 1 ) &&
             report.getColumnWrap() != null ) {
            doColumnWrap = true;
            columnWrapWidth = report.getColumnWrap().getXToPoints();
            columnWrapCount = report.getColumnWrap().getWrapCount();
            // One column width is reserved for the first column. For example, a width of 540 with
            // 200pt columns gives floor(2.7) - 1 = 1 extra wrap. A negative or too-large count is
            // clamped to that limit, and never below 0.
            int maxWrapCount = (int)Math.floor(pWidth/columnWrapWidth)-1;
            if ( columnWrapCount < 0 || columnWrapCount > maxWrapCount )
                columnWrapCount = maxWrapCount;
            if ( columnWrapCount < 0 ) columnWrapCount = 0;
        } else {
            resetColumnWrap();
        }
    }

    void resetColumnWrap() {
        columnWrapWidth = 0.0f;
        columnWrapCount = 0;
        doColumnWrap = false;
        resetColumnWrapTableUI();
    }

    void resetColumnWrapTableUI() {
        columnWrapInitialRow = 0;
        columnWrapDisplayRow = 0;
    }

    void formatTable() throws Exception {
        if (!isTableFormatted) {
            if (!skipFormatTable){
                report.formatTable();
            }
            isTableFormatted = true;
        }
    }


    /**
     * The fill height is capped at one page, and the fill is repeated across every section
     * template, offset horizontally by pageWidth * i.
     */
    protected void writeSectionBgColor(ReportElement section) {
        if (section.getBgColor() != null && !checkFitGroupOnPage) {
            float heightPoints = section.getHeightToPoints();
            if (heightPoints > pageHeight)
                heightPoints = pageHeight;
            float lly = getY(section) - (heightPoints);
            float ury = getY(section);

            for (int i=0; i < templates.length; i++) {
                writeFilledRectangle(pageWidth * i, lly,  pageWidth * (i+1), ury, section.getBgColor());
            }
        }
    }

    /**
     * Properties that a section script may change are saved before applyScript and restored
     * afterwards, so each pass begins with the designed values. Child sections inherit the
     * parent's repeat-on-every-page setting.
     */
    protected void writeSection(ReportSection section, ReportTable tbl, Vector preAggCol, Vector resultCol) throws Exception, IOException, MalformedURLException {

        // The report title is adjusted at most once, the first time any section is written.
        if (!titleAdjusted)
            titleAdjusted = reportUI.adjustReportTitle(reportUI.getReportGraphics(), report.getReportHeader());

        Color bgColor = null;
        boolean printOnNewPage = false;
        boolean visible = false;
        boolean resetPageNumber = false;
        if (section.getScriptObj() != null) {
            bgColor = section.getBgColor();
            printOnNewPage = section.isPrintOnNewPage();
            visible = section.isVisible();
            resetPageNumber = section.isResetPageNumber();
            section.getScriptObj().applyScript(tbl, currentPageNumber, currentSection, totalPageNumber, totalSections, report, section);
        }

        writeSectionHelper(section, tbl, preAggCol, resultCol);
        
        for (int i = 0; i < section.getSectionCount(); i++) {
            ReportSection child = section.getSection(i);
            child.setRepeatOnEveryPage(section.isRepeatOnEveryPage());
            writeSectionHelper(child, tbl, preAggCol, resultCol);
        }

        if (section.getScriptObj() != null) {
            section.setBgColor(bgColor);
            section.setPrintOnNewPage(printOnNewPage);
            section.setVisible(visible);
            section.setResetPageNumber(resetPageNumber);
        }
    }

}
