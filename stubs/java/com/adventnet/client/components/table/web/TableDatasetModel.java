// Stand-in for the host (client framework): the rows of a table view, read by index.
package com.adventnet.client.components.table.web;

public interface TableDatasetModel {
    int getRowCount();

    int getColumnIndex(String columnName);

    Object getValueAt(int row, int column);
}
