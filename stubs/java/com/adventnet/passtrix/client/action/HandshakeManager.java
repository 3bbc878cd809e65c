// Stand-in for the host (password manager): the live remote (privileged) sessions of Ptrx_UserAudit.
package com.adventnet.passtrix.client.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public class HandshakeManager {
    public static HandshakeManager manager = new HandshakeManager();

    /** Ends a live session; false when no live session has that id. */
    public boolean terminateSession(String sessionId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_UserAudit", "SESSIONID"), sessionId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("Ptrx_UserAudit", "STATUS"), "Active", QueryConstants.EQUAL));
        DataObject sessions = PersistenceHandler.persistence.get("Ptrx_UserAudit", criteria);
        Row session = sessions.getFirstRow("Ptrx_UserAudit");
        if (session == null) {
            return false;
        }
        session.set("STATUS", "Ended");
        sessions.updateRow(session);
        PersistenceHandler.persistence.update(sessions);
        return true;
    }
}
