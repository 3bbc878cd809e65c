// Stand-in for the host (password manager): the store, filled from the project's configuration and the host's sample data.
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

public class PersistenceHandler {
    public static Persistence persistence = new Persistence("adsf-integration.json", "host-data.json");

    /** The user id of a login name, 0L when no login has it. */
    public static Long getUserId(String loginName) throws Exception {
        Row login = persistence.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "NAME"), loginName, 2)).getFirstRow("AaaLogin");
        return login == null ? 0L : (Long) login.get("USER_ID");
    }
}
