/*
 * Models a package task: a ScheduleObject whose own settings go with a Vector of per-report
 * schedule objects. Getters return stored children after passing them to the inherited copy with
 * true, and copyPackage rebuilds the child list for a new package.
 */
package sellerio.scheduler;

import java.util.Vector;

public class PackageObject extends ScheduleObject
{
    Vector<ScheduleObject> rptScheduleList = new Vector<ScheduleObject>();

    public PackageObject(String name)
    {
        // The package ID follows setID, so a package's ID is also its package ID.
        super(name, 1);
    }

    /**
     * Copies settings and builds a fresh list of new ScheduleObject children, so the list is not
     * shared with the source.
     */
    public PackageObject(PackageObject src)
    {
        this(src.getName());
        src.copyPackage(this);
    }

    /**
     * Takes the settings and package ID of a plain schedule object; the report list starts empty.
     */
    public PackageObject(ScheduleObject sobj)
    {
        this(sobj.getName());
        sobj.copy(this);
        this.setPackageID(sobj.getPackageID());
    }

    public void setID(int id)
    {
        super.setID(id);
        setPackageID(id);
    }

    public Vector<ScheduleObject> getReportScheduleObjects()
    {
        return rptScheduleList;
    }

    public Vector<String> getReportLocations()
    {
        Vector<String> rptLoc = new Vector<String>();

        for(int i = 0; i < rptScheduleList.size(); i++)
            rptLoc.add(rptScheduleList.elementAt(i).getReportLocation());

        return rptLoc;
    }

    public Vector<String> getReportPaths()
    {
        Vector<String> rptLoc = new Vector<String>();

        for(int i = 0; i < rptScheduleList.size(); i++)
            rptLoc.add(rptScheduleList.elementAt(i).getName());

        return rptLoc;
    }    

    public int getReportCount()
    {
        return rptScheduleList.size();
    }

    /**
     * Returns the stored child itself, not a new object, after passing it to copy with true;
     * getReportObject does the same.
     */
    public ScheduleObject getReportExportObject(int i)
    {
        ScheduleObject rptObj = rptScheduleList.elementAt(i);
        copy(rptObj, true);
        return rptObj;
    }
    
    public ScheduleObject getReportObject(int i)
    {
        ScheduleObject rptObj = rptScheduleList.elementAt(i);
        copy(rptObj, true);
        return rptObj;
    }

    /**
     * Linear search by ID; returns null when no child matches, otherwise the matched child after
     * the same copy.
     */
    public ScheduleObject getSubFile(int id) 
    {
        ScheduleObject tmp = null;

        // If no ID matches, null is returned.
        for(int i = 0; i < rptScheduleList.size(); i++)
        {
            tmp = rptScheduleList.elementAt(i);
            
            if(tmp.getID() == id)
                break;
            tmp = null;
        }                
        
        if(tmp == null)
            return tmp;            
        
        copy(tmp, true);
        return tmp;
    }    
    
    /**
     * Stores the given vector itself, so later changes to it show in this package.
     */
    public void setReportList(Vector<ScheduleObject> reportList) {
        rptScheduleList = reportList;
    }
    
    public void copyPackage(PackageObject des)
    {
        copy(des);        
        
        des.rptScheduleList = new Vector<ScheduleObject>();

        for(int i = 0; i < rptScheduleList.size(); i++) {
            ScheduleObject src = rptScheduleList.get(i);
            ScheduleObject newObj = new ScheduleObject(src);
            des.rptScheduleList.add(newObj);
        }                 

    }
}
