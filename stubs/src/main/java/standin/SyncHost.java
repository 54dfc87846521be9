// Stand-in for the sync host that loads this plug-in, which can't be had here. It reads an input
// file {"tables": {TABLE: [row...]}, "replies": {API_NAME: reply}, "rows": [sync row...],
// "publish": [{"TABLE": ..., "ROW": {...}, "COLUMNS": [...]}]}, loads the tables, starts
// ProductServer with the replies, runs every row through one OpMExecutorImpl, hands every publish
// entry to one OpMPublisherImpl, prints what came of them and the tables, and stops the server.
package standin;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.opm.dbsync.OpMExecutorImpl;
import com.me.rmm.opm.dbsync.OpMPublisherImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncHost {

    /**
     * Runs the input file named by the first argument.
     */
    public static void main(String[] args) throws Exception {
        JSONObject input = new JSONObject(Files.readString(Path.of(args[0])));
        JSONObject tables = input.optJSONObject("tables", new JSONObject());
        loadTables(tables);
        ProductServer server = new ProductServer();
        JSONObject replies = input.optJSONObject("replies", new JSONObject());
        replies.keySet().forEach(api -> server.setReply(api, replies.get(api)));
        server.start();
        try {
            System.out.println("Sync rows:");
            OpMExecutorImpl executor = new OpMExecutorImpl();
            for (Object row : input.optJSONArray("rows", new JSONArray())) {
                JSONObject syncRow = (JSONObject) row;
                String result = executor.execute(syncRow);
                System.out.println(syncRow.getString("MODULE_NAME") + " " + syncRow.getInt("OPERATION") + " -> " + result);
            }
            OpMPublisherImpl publisher = new OpMPublisherImpl();
            for (Object entry : input.optJSONArray("publish", new JSONArray())) {
                JSONObject publish = (JSONObject) entry;
                Row row = toRow(publish.getString("TABLE"), publish.getJSONObject("ROW"));
                if (publish.has("COLUMNS")) {
                    publisher.addRow(row, publish.getJSONArray("COLUMNS").toList().stream().map(String::valueOf).toList());
                } else {
                    publisher.addRow(row);
                }
            }
            System.out.println("Published rows:");
            publisher.getPublishedRows().forEach(syncRow -> System.out.println("  " + syncRow));
            System.out.println("Tables:");
            for (String table : new TreeSet<>(tables.keySet())) {
                System.out.println("  " + table);
                DataObject dataObject = AdsCommonUtilExtn.getPersistence().get(table, null);
                for (Iterator<Row> rows = dataObject.getRows(table); rows.hasNext(); ) {
                    System.out.println("    " + rows.next());
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Adds the rows of each table of {TABLE: [row...]} to the store.
     */
    public static void loadTables(JSONObject tables) {
        DataObject dataObject = new DataObject();
        for (String table : tables.keySet()) {
            for (Object values : tables.getJSONArray(table)) {
                dataObject.addRow(toRow(table, (JSONObject) values));
            }
        }
        AdsCommonUtilExtn.getPersistence().add(dataObject);
    }

    /**
     * Returns a row of the table with the column values of the JSON object, JSON null as null.
     */
    public static Row toRow(String table, JSONObject values) {
        Row row = new Row(table);
        for (String column : values.keySet()) {
            row.set(column, values.isNull(column) ? null : values.get(column));
        }
        return row;
    }
}
