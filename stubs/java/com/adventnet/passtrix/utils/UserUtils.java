// Stand-in for the host (password manager): a user is active unless the host has locked it.
package com.adventnet.passtrix.utils;

import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.Row;

public class UserUtils {
    public static boolean isActiveUser(String loginName) throws Exception {
        Row user = PMPUserUtil.getUser(com.adventnet.passtrix.PersistenceHandler.getUserId(loginName));
        return user == null || !"LOCKED".equals(user.getString("STATUS"));
    }
}
