/*
 * Holds one process-wide debug mode in a static field and prints tagged, timestamped messages only
 * for the category that matches it, so at most one category is active at a time. The mode is set
 * either by number or by name, and the name lookup relies on each constant's value equalling its
 * index in the name array.
 */
package sellerio.common.util.internal;

/***************************************************************
 * This class is used as a debug utility for debugging the runtime
 *
 ****************************************************************/
public class QbDebug {

     /**
      * Shared by every caller with no synchronization; -1 matches none of the category constants,
      * so nothing prints while it is set.
      */
     public static int currentMode = -1;

     public final static int RESET_DEBUG_MODE = -1;
     public final static int DB_LINKED_SUBREPORT= 0;
     public final static int PRELOAD_CHART= 1;
     public final static int ERES_SCHEDULER_POOL= 2;
     public final static int LICENSE= 3;
     public final static int DVW_SEC_PARAM = 4;
     public final static int REPLACE_SQL_COLUMN = 5;
     public final static int MEMORY_PAGING =6;

     /**
      * Order must track the constants above: DBMODE[LICENSE] is "LICENSE" because LICENSE is 3,
      * and print uses the mode number directly as the index.
      */
     public final static String[] DBMODE = { "DB_LINKED_SUBREPORT", "PRELOAD_CHART", "ERES_SCHEDULER_POOL", "LICENSE",
                                             "DVW_SEC_PARAM", "REPLACE_SQL_COLUMN", "MEMORY_PAGING" };


    public static final int getDebugMode() {
        return currentMode;
    }

    public static final void setDebugMode (int debugmode){
        currentMode = debugmode;
    }

   /**
    * Case-insensitive lookup, so "memory_paging" sets mode 6; any unmatched name, including an
    * empty one, falls through to -1.
    */
   public static final void setDebugMode (String debugmode){
        for(int i=0; i<DBMODE.length; i++)
             if(DBMODE[i].equalsIgnoreCase(debugmode)) {
                 setDebugMode(i);
                 return;
             }
         setDebugMode(-1);
    }

    /**
     * The output is the category name, the message and the time in milliseconds since the epoch.
     */
    public static final void print(int debugmode, String err){
              if(debugmode== currentMode)
                 System.out.print(DBMODE[debugmode]+" : " + err + " "
                        + System.currentTimeMillis());
    }

   public static final void println(int debugmode, String err){
           if(debugmode== currentMode)
                 System.out.println(DBMODE[debugmode]+" : " + err + " "
                        + System.currentTimeMillis());
    }

   /**
    * Prints the tag and time on one line, then the stack trace on the lines after it.
    */
   public static final void println(int debugmode, Throwable err){
           if(debugmode== currentMode)
               System.out.println(DBMODE[debugmode]+" : " + System.currentTimeMillis()
                                  + "\n" + IOUtil.getStackTrace( err ));
    }
}
