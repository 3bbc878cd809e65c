// Stand-in for the host (password manager): users' languages, and ending a user's remote sessions.
package com.adventnet.passtrix.integrations.ads;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.action.HandshakeManager;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

public class ADSIntegrationUtil {
    public static void updateAllUserLanguage(String language) throws Exception {
        DataObject users = PersistenceHandler.persistence.get("AaaUser", null);
        for (Iterator rows = users.getRows("AaaUser"); rows.hasNext(); ) {
            Row user = (Row) rows.next();
            user.set("LANGUAGE", language);
            users.updateRow(user);
        }
        PersistenceHandler.persistence.update(users);
    }

    /** Ends the remote sessions that the user of that login name runs. */
    public static void terminateRDPSessions(String loginName) {
        try {
            DataObject sessions = PersistenceHandler.persistence.get("Ptrx_UserAudit", new Criteria(Column.getColumn("Ptrx_UserAudit", "LUSER"), loginName, QueryConstants.EQUAL));
            for (Iterator rows = sessions.getRows("Ptrx_UserAudit"); rows.hasNext(); ) {
                HandshakeManager.manager.terminateSession(((Row) rows.next()).getString("SESSIONID"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
