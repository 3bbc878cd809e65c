// Stand-in for the host (password manager): which feature roles a role holds.
package com.adventnet.passtrix.role.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PersistenceHandler;

public class PMPRoleUtil {
    public static boolean doesRoleContainFeatureRole(String role, String featureRole) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_RoleFeature", "ROLE_NAME"), role, 0)
                .and(new Criteria(Column.getColumn("Ptrx_RoleFeature", "FEATURE_ROLE"), featureRole, 0));
        return !PersistenceHandler.persistence.get("Ptrx_RoleFeature", criteria).isEmpty();
    }
}
