// Stand-in for the host (password manager): a login with its account for a service, in a domain.
package com.adventnet.authentication.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;

public class AuthDBUtil {
    /** AaaLogin and AaaAccount rows; AaaAccount is missing when the login has no account for the service. */
    public static DataObject getAccountDO(String loginName, String serviceName, String domainName) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AaaLogin"));
        query.addJoin(new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2));
        query.setCriteria(new Criteria(Column.getColumn("AaaLogin", "NAME"), loginName, 2)
                .and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName, 2))
                .and(new Criteria(Column.getColumn("AaaAccount", "SERVICE"), serviceName, QueryConstants.EQUAL)));
        return PersistenceHandler.persistence.get(query);
    }
}
