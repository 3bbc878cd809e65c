// Stand-in for the host (password manager): which feature roles a role holds.
package com.adventnet.passtrix.role.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PersistenceHandler;

public class PMPRoleUtil {
    public static boolean doesRoleContainFeatureRole(String role, String featureRole) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_RoleFeature", "ROLE_NAME"), role, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("Ptrx_RoleFeature", "FEATURE_ROLE"), featureRole, QueryConstants.EQUAL));
        return !PersistenceHandler.persistence.get("Ptrx_RoleFeature", criteria).isEmpty();
    }
}
