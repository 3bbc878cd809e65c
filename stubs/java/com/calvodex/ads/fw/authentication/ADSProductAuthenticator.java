// Stand-in for the host (ADSF framework): checks a user's password and that the account is not locked; who is an administrator is the product's rule.
package com.calvodex.ads.fw.authentication;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.Row;

public class ADSProductAuthenticator {
    /** With no product rule, nobody is an administrator. */
    public Boolean isSuperAdmin(String username, String password, String domainName, boolean isADAuthe) throws Exception {
        return false;
    }

    public Boolean isProductSuperAdmin(String username, String password) throws Exception {
        return false;
    }

    public boolean isValidUser(String username, String password, String domainName, boolean isADAuthe) throws Exception {
        Row login = AuthDBUtil.getAccountDO(username, "System", domainName).getFirstRow("AaaLogin");
        Row user = login == null ? null : PMPUserUtil.getUser((Long) login.get("USER_ID"));
        return user != null && password != null && password.equals(user.getString("PASSWORD")) && !"LOCKED".equals(user.getString("STATUS"));
    }

    public boolean isValidProductUser(String username, String password) throws Exception {
        return isValidUser(username, password, ADSAuthenticator.ADS_AUTHENTICATION, false);
    }
}
