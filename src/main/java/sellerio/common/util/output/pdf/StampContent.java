package sellerio.common.util.output.pdf;

/**
 * <CODE>PdfContentByte</CODE> used for the content of a stamped page.
 * It uses the resources of that page.
 */

public class StampContent extends PdfContentByte
{
    
    /** Holds value of property pageNumber. */
    int pageNumber;
    /** Holds value of property pageResources. */
    PageResources pageResources;
    
    /** Creates a new instance of <CODE>StampContent</CODE> for the
     * given page of the stamper.
     * @param wr the <CODE>PdfStamperImp</CODE>
     * @param pageNumber the page number
     */
    StampContent(PdfStamperImp wr, int pageNumber) {
       // Resources are taken from the stamped page, so anything written here shares that page's
       // resource dictionary.
       super(wr);
       this.pageNumber = pageNumber;
       this.pageResources = wr.getPageStamp(pageNumber).pageResources;
    }
    
    /**
     * Get a duplicate of this <CODE>PdfContentByte</CODE>. All
     * the members are copied by reference but the buffer stays different.
     *
     * @return a copy of this <CODE>PdfContentByte</CODE>
     */
    @Override
    public PdfContentByte getDuplicate() {
       // The duplicate is rebuilt from the same stamper and page, so it picks up the same page
       // resources but starts with its own buffer.
       return new StampContent((PdfStamperImp)writer, pageNumber);
    }

    /** Gets the page resources.
     * @return the page resources
     */
    @Override
    PageResources getPageResources() {
       return this.pageResources;
    }
    
}
