/*
 * Stand-in for the host platform: queries over the saved records. The rows come in the order they
 * were saved, whatever fields and order are asked for.
 */
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class QueryServiceHelper {

    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters,
        String orderBy) {
        return new DataSet(SaveServiceHelper.find(entity, filters));
    }
}
