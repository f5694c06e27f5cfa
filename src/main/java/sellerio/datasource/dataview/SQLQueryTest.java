/*
 * Exercises the join helpers of SQLQuery and the SELECT-list parser of SQLQueryParser by printing
 * their results to standard output. Each join test builds its input from getTestCase1, passes it
 * to one SQLQuery method, and prints the table names of each join it gets back, writing "null" for
 * a missing name and skipping a null entry. main reaches only the join-string test, through
 * testJoinProperty; the partition, build, sort and parser tests run only when called directly.
 */
package sellerio.datasource.dataview;

import java.util.Iterator;
import java.util.LinkedList;

public class SQLQueryTest {

    /**
     * Main method.
     */
    public static void main(String[] args) {
        testJoinProperty();
    }

    static void testJoinProperty() {
        testToJoinString();
    }

    static void testToJoinString() {
        JoinProperty[] joins = getTestCase1();
        // Prints the single string that toJoinString builds from all six test joins.
        System.out.println("join string = " + SQLQuery.toJoinString(joins));
    }

    static void testPartitionJoin() {
        JoinProperty[] joins = getTestCase1();
        // Each element of the returned list is cast to LinkedList below, so every partition must
        // be a LinkedList whose items are JoinProperty objects or null.
        LinkedList partitionedJoins = SQLQuery.partitionJoins(joins);
        Iterator it = partitionedJoins.iterator();
        int i = 0;
        while (it.hasNext()) {
            LinkedList join = (LinkedList)it.next();
            System.out.println("partition [" + i + "]");
            for (int j = 0; j < join.size(); j++) {
                JoinProperty joinProp = (JoinProperty)join.get(j);
                if (joinProp == null) continue;
                if (joinProp.tableName1 != null) System.out.println("tableName1 = " + joinProp.tableName1);
                else System.out.println("tableName1 = null");
                if (joinProp.tableName2 != null) System.out.println("tableName2 = " + joinProp.tableName2);
                else System.out.println("tableName2 = null");
            }
            i++;
        }
    }

    static void testBuildJoin() {
        JoinProperty[] joins = getTestCase1();
        // Rows may differ in length, so the inner loop is bounded by each row's own length rather
        // than by a fixed width.
        JoinProperty[][] builtJoins = SQLQuery.buildJoins(joins);
        for (int i = 0; i < builtJoins.length; i++) {
            System.out.println("i = " + i + "\n");
            for (int j = 0; j < builtJoins[i].length; j++) {
                System.out.println("j = " + j);
                if (builtJoins[i][j] == null) continue;
                if (builtJoins[i][j].tableName1 != null) System.out.println("tableName1 = " + builtJoins[i][j].tableName1);
                else System.out.println("tableName1 = null");
                if (builtJoins[i][j].tableName2 != null) System.out.println("tableName2 = " + builtJoins[i][j].tableName2);
                else System.out.println("tableName2 = null");
            }
        }
    }

    static void testSortJoin() {
        JoinProperty[] joins = getTestCase1();
        LinkedList partitionedJoins = SQLQuery.partitionJoins(joins);
        Iterator it = partitionedJoins.iterator();
        // There is one result row per partition, filled in the list's iteration order, so row r
        // holds the sorted form of the r-th partition.
        JoinProperty[][] result = new JoinProperty[partitionedJoins.size()][];
        int i = 0;
        while (it.hasNext()) {
            result[i] = SQLQuery.sortJoin((LinkedList)it.next());
            i++;
        }
        for (int r = 0; r < result.length; r++) {
            System.out.println("i = " + r);
            for (int j = 0; j < result[r].length; j++) {
                System.out.println("j = " + j);
                if (result[r][j] == null) continue;
                if (result[r][j].tableName1 != null) System.out.println("tableName1 = " + result[r][j].tableName1);
                else System.out.println("tableName1 = null");
                if (result[r][j].tableName2 != null) System.out.println("tableName2 = " + result[r][j].tableName2);
                else System.out.println("tableName2 = null");
            }
        }
    }

    static void testDataView() {

    }

    static void testSqlParser() {
        // getFields returns null when the text lacks a leading SELECT or a whole-word FROM; this
        // query has both, so the loop below gets an array. Traced through the parser, the text is
        // cut to "Customer.id, Order.productname, [Order Info].quantity". The spaces after each
        // comma are dropped and the space inside the brackets is kept, giving three fields:
        // "Customer.id", "Order.productname" and "[Order Info].quantity".
        String query="SELECT Customer.id, Order.productname, [Order Info].quantity FROM Tables WHERE 1=2";

        String fields[] = SQLQueryParser.getFields(query);

        System.out.println();
        for (int i=0;i<fields.length;i++) {
            System.out.println("field["+i+"] = "+fields[i]);
        }
    }

    static JoinProperty[] getTestCase1() {
        // Six joins over table pairs. Joins 1, 3 and 5 link Orders, Order Details, Products and
        // Customers; joins 2 and 4 link YYY, DDD and XXX through YYY; join 0 (ABC to DEF) shares
        // no table with the others. Every join is an inner join on ProductID except join 1, which
        // is a left outer join on OrderID.
        JoinProperty[] joins = new JoinProperty[6];
        joins[0] = new JoinProperty();
        joins[0].joinType = JoinProperty.JOIN_TYPE_INNER;
        joins[0].tableName1 = "ABC";
        joins[0].columnName1 = "ProductID";
        joins[0].tableName2 = "DEF";
        joins[0].columnName2 = "ProductID";
        joins[1] = new JoinProperty();
        joins[1].joinType = JoinProperty.JOIN_TYPE_LEFT_OUTER;
        joins[1].tableName1 = "Orders";
        joins[1].columnName1 = "OrderID";
        joins[1].tableName2 = "Order Details";
        joins[1].columnName2 = "OrderID";
        joins[2] = new JoinProperty();
        joins[2].joinType = JoinProperty.JOIN_TYPE_INNER;
        joins[2].tableName1 = "YYY";
        joins[2].columnName1 = "ProductID";
        joins[2].tableName2 = "DDD";
        joins[2].columnName2 = "ProductID";
        joins[3] = new JoinProperty();
        joins[3].joinType = JoinProperty.JOIN_TYPE_INNER;
        joins[3].tableName1 = "Products";
        joins[3].columnName1 = "ProductID";
        joins[3].tableName2 = "Customers";
        joins[3].columnName2 = "ProductID";
        joins[4] = new JoinProperty();
        joins[4].joinType = JoinProperty.JOIN_TYPE_INNER;
        joins[4].tableName1 = "XXX";
        joins[4].columnName1 = "ProductID";
        joins[4].tableName2 = "YYY";
        joins[4].columnName2 = "ProductID";
        joins[5] = new JoinProperty();
        joins[5].joinType = JoinProperty.JOIN_TYPE_INNER;
        joins[5].tableName1 = "Customers";
        joins[5].columnName1 = "ProductID";
        joins[5].tableName2 = "Orders";
        joins[5].columnName2 = "ProductID";
        return joins;
    }
}
