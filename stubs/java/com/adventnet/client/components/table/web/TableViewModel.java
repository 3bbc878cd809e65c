// Stand-in for the host (client framework): the model of a table view.
package com.adventnet.client.components.table.web;

public class TableViewModel {
    private final TableDatasetModel tableModel;

    public TableViewModel(TableDatasetModel tableModel) {
        this.tableModel = tableModel;
    }

    public TableDatasetModel getTableModel() {
        return tableModel;
    }
}
