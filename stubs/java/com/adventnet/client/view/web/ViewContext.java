// Stand-in for the host (client framework): a view of ViewConfiguration, listing the rows of its BASE_TABLE; of Ptrx_UserAudit, the live (Active) sessions only.
package com.adventnet.client.view.web;

import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.model.table.CVTableModelImpl;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ViewContext {
    private final String baseTable;
    private final Map<String, String> stateParameters = new HashMap<>();

    private ViewContext(String baseTable) {
        this.baseTable = baseTable;
    }

    public static ViewContext getViewContext(String viewName, HttpServletRequest request) throws Exception {
        Row view = PersistenceHandler.persistence.get("ViewConfiguration", new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), viewName, QueryConstants.EQUAL)).getFirstRow("ViewConfiguration");
        return new ViewContext(view.getString("BASE_TABLE"));
    }

    public void setStateParameter(String name, String value) {
        stateParameters.put(name, value);
    }

    public Object getViewModel(boolean create) throws Exception {
        Criteria live = "Ptrx_UserAudit".equals(baseTable) ? new Criteria(Column.getColumn(baseTable, "STATUS"), "Active", QueryConstants.EQUAL) : null;
        return new TableViewModel(new CVTableModelImpl(baseTable, PersistenceHandler.persistence.get(baseTable, live).getRows(baseTable)));
    }
}
