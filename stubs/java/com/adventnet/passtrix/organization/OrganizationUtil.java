// Stand-in for the host (password manager): the organisations of an MSP installation.
package com.adventnet.passtrix.organization;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.Row;

public class OrganizationUtil {
    private static final OrganizationUtil INSTANCE = new OrganizationUtil();

    public static OrganizationUtil getInstance() {
        return INSTANCE;
    }

    public Long getOrganizationId(String loginUrlName) throws Exception {
        Row org = PersistenceHandler.persistence.get("Ptrx_Organization", new Criteria(Column.getColumn("Ptrx_Organization", "NAME"), loginUrlName, 2)).getFirstRow("Ptrx_Organization");
        return org == null ? null : (Long) org.get("ORG_ID");
    }
}
