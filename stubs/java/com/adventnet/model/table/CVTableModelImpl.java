// Stand-in for the host (client framework): a table view's rows; each row maps its Column to the value.
package com.adventnet.model.table;

import com.adventnet.client.components.table.web.TableDatasetModel;
import com.adventnet.ds.query.Column;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CVTableModelImpl implements TableDatasetModel {
    private final String table;
    private final List<String> columns = new ArrayList<>();
    private final List<HashMap<Column, Object>> rows = new ArrayList<>();

    public CVTableModelImpl(String table, Iterator tableRows) {
        this.table = table;
        while (tableRows.hasNext()) {
            Row row = (Row) tableRows.next();
            HashMap<Column, Object> values = new HashMap<>();
            for (String column : row.getColumns()) {
                if (!columns.contains(column)) {
                    columns.add(column);
                }
                values.put(Column.getColumn(table, column), row.get(column));
            }
            rows.add(values);
        }
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getTotalRecordsCount() {
        return rows.size();
    }

    public Object getRow(int index) {
        return rows.get(index);
    }

    public int getColumnIndex(String columnName) {
        return columns.indexOf(columnName);
    }

    public Object getValueAt(int row, int column) {
        return column < 0 ? null : rows.get(row).get(Column.getColumn(table, columns.get(column)));
    }
}
