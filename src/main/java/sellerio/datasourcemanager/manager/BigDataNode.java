package sellerio.datasourcemanager.manager;

/**
 * A big data node (Hive, Cassandra, MongoDB and the like). It is set up and stored as a database
 * node, under the BigDatas folder of the data registry.
 */
public class BigDataNode extends DatabaseNode {

    /**
     * Adds no state; s is passed on to DatabaseNode unchanged.
     */
    public BigDataNode(String s) {
        super(s);
    }
}
