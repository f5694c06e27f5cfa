/*
 * A command-line tool that carries translations from an old language XML file into a new one. The
 * old file supplies only its map from text to translation, and the new file supplies only its
 * product and file structure. save then rewrites the new file from that structure, using the old
 * translation for each text and the text itself when the old file has none. The fields are static
 * and shared between main and save, so save relies on main having loaded both files first.
 */
package sellerio.internationalization;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.WriteDataFile;

/**
 * Move all translations in one language XML file
 * to another language XML file.
 */
public class UpgradeLanguageXMLFile {
    static String oldFileName;
    static String newFileName;
    static String enc;
    static Vector products = new Vector();
    static Hashtable translationTable = new Hashtable();

    public static void main(String[] args) {
        ServerMessage.useServer = false;
        // Only the number of arguments is checked; options are matched by prefix in any order,
        // unknown ones are ignored, and an option that is not given leaves its field null.
        if (args.length >= 3) {
            for (String arg : args) {
                if (arg.startsWith("-from:")) {
                    oldFileName = arg.substring(6);
                } else if (arg.startsWith("-to:")) {
                    newFileName = arg.substring(4);
                } else if (arg.startsWith("-enc:")) {
                    enc = arg.substring(5);
                }else if(arg.startsWith("-serverOn:")){
                    ServerMessage.useServer = arg.substring(10).equalsIgnoreCase("true");
                }
            }

            // loads old translation hashtable
            try {
                // Products read from the old file go into a throwaway Vector, because only its
                // translations are kept.
                LanguageEncoder.load(oldFileName, enc, new Vector(), translationTable);
            } catch (Exception e) {
                System.err.println("Failed to load " + oldFileName);
                e.printStackTrace();
                System.exit(1);
            }

            // loads new translation files to memory
            try {
                // The new file's own translations go into a throwaway Hashtable, so every TEXT
                // written comes from the old file or falls back to the original text.
                LanguageEncoder.load(newFileName, enc, products, new Hashtable());
            } catch (Exception e) {
                System.err.println("Failed to load " + newFileName);
                e.printStackTrace();
                System.exit(1);
            }

            // save
            save();
        } else {
            System.out.println("Usage: MigrateLanguageXMLFile -from:<filename> -to:<filename> -enc:<encoding>");
        }
    }

    /**
     * Products and files are written in the order the load put them in the list, since nothing
     * here sorts them. Errors are only printed, and nothing tells the caller that the save failed.
     */
    public static void save() {
        try {
            ByteArrayOutputStream outstream = new ByteArrayOutputStream(2048);
            PrintWriter writer;
            if (!ServerMessage.useServer) {
                writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(newFileName), enc));
            } else {
                writer = new PrintWriter(new OutputStreamWriter(outstream, enc));
            }
            Product product;
            JavaFile file;
            String original, translation;
            for (int i = 0; i < products.size(); i++) {
                product = (Product) products.elementAt(i);
                writer.println("<Product name=\"" + product.getName() + "\" dir=\"" + product.getDir() + "\">");
                if (product.getFiles() != null) {
                    for (int j = 0; j < product.getFiles().size(); j++) {
                        file = (JavaFile) product.getFiles().elementAt(j);
                        writer.println(" <File name=\"" + file.getName() + "\">");
                        // A file with no text list gets one fixed placeholder CODE/TEXT pair in
                        // place of its entries.
                        if (file.getTexts() != null) {
                            for (int k = 0; k < file.getTexts().size(); k++) {
                                original = (String) file.getTexts().elementAt(k);
                                translation = (String) translationTable.get(original);
                                if (translation == null || translation.equals("")) translation = original;
                                writer.println("  <CODE>" + original + "</CODE>");
                                writer.println("  <TEXT>" + translation + "</TEXT>");
                            }
                        } else {
                            writer.println("  <CODE>Translation Error: bad translation source</CODE>");
                            writer.println("  <TEXT>Please contact Acmeware techsupport</TEXT>");
                        }
                        writer.println(" </File>");
                    }
                }
                writer.println("</Product>");
            }
            writer.flush();
            writer.close();
            // In server mode the buffered bytes are handed to WriteDataFile under the new file
            // name; otherwise the FileOutputStream above has already written them.
            if (ServerMessage.useServer) {
                WriteDataFile wdf = new WriteDataFile();
                wdf.output(outstream.toByteArray(), newFileName);
            }
            System.out.println("done! The resulting file is " + newFileName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
