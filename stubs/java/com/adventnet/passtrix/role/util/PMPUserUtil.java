// Stand-in for the host (password manager): a user's role and feature roles.
package com.adventnet.passtrix.role.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.Row;

public class PMPUserUtil {
    public static Row getUser(Long userId) throws Exception {
        return PersistenceHandler.persistence.get("AaaUser", new Criteria(Column.getColumn("AaaUser", "USER_ID"), userId, QueryConstants.EQUAL)).getFirstRow("AaaUser");
    }

    public static String getUserRole(Long userId) throws Exception {
        Row user = getUser(userId);
        return user == null ? null : user.getString("ROLE");
    }

    public static boolean isUserWithFeatureRole(Long userId, String featureRole) throws Exception {
        return PMPRoleUtil.doesRoleContainFeatureRole(getUserRole(userId), featureRole);
    }
}
