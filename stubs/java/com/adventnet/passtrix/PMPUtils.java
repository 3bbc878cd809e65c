// Stand-in for the host (password manager): its configuration table and the user of the session.
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import javax.servlet.http.HttpServletRequest;

public class PMPUtils {
    private static Criteria byName(String name) {
        return new Criteria(Column.getColumn("Ptrx_Configuration", "NAME"), name, QueryConstants.EQUAL);
    }

    public static String getConfiguration(String name) {
        try {
            Row row = PersistenceHandler.persistence.get("Ptrx_Configuration", byName(name)).getFirstRow("Ptrx_Configuration");
            return row == null ? null : row.getString("VALUE");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void updateConfiguration(String name, String value) throws Exception {
        DataObject dataObject = PersistenceHandler.persistence.get("Ptrx_Configuration", byName(name));
        Row row = dataObject.getFirstRow("Ptrx_Configuration");
        row.set("VALUE", value);
        dataObject.updateRow(row);
        PersistenceHandler.persistence.update(dataObject);
    }

    public static void setUserIdFromSession(HttpServletRequest request, Long userId) {
        request.getSession().setAttribute("USERID", userId);
    }
}
