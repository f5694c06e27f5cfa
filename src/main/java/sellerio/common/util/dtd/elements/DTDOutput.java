/*
 * Contract for binary serialization of DTD parts: write emits an object's fields and read returns
 * a new instance decoded from the stream, with a version value passed along. The constants are
 * integer kind codes from 0 to 12.
 */
package sellerio.common.util.dtd.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An interface implemented by all elements.
 *
 */
public interface DTDOutput {

    static final int DTDELEMENT = 0;
    static final int DTDATTLIST = 1;
    static final int DTDATTRIBUTE = 2;
    static final int DTDANY = 3;
    static final int DTDCHOICE = 4;
    static final int DTDEMPTY = 5;
    static final int DTDMIXED = 7;
    static final int DTDNAME      = 8;
    static final int DTDPCDATA = 10;
    static final int DTDSEQUENCE = 11;

    /**
     * These two codes sit between the values above (6 and 9), so every number from 0 to 12 is used
     * exactly once.
     */
    static final int DTDENUMERATION = 6;
    static final int DTDNOTATIONLIST = 9;

    static final int STRING = 12;

    public void write(DataOutputStream out) throws IOException;
    public DTDOutput read(DataInputStream in, int version) throws IOException;

}
