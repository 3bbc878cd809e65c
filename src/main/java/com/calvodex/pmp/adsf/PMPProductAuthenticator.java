/*
 * Decides whether a login may enter the self-service admin console. The inherited credential check
 * must pass, and the user id found for that name must hold the ME_Integration feature role.
 * isSuperAdmin first qualifies the login name with its domain, while isProductSuperAdmin uses the
 * name as given. Exceptions are rethrown unchanged, and every other path ends in false.
 */
package com.calvodex.pmp.adsf;

import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.calvodex.ads.fw.authentication.ADSProductAuthenticator;

public class PMPProductAuthenticator extends ADSProductAuthenticator {
    /**
     * This method is to find user accounts that are authorised for accessing
     * the ADSelfService Plus. In PMP, it has to be checked if the user is a user
     * with ME_Integration role.
     */
    public Boolean isProductSuperAdmin(String username, String password) throws Exception {
        try {
            if (isValidProductUser(username, password)) {
                // A null id means the role lookup is skipped and the method returns false.
                Long userId = PersistenceHandler.getUserId(username); //Get the user id from user name
                if (userId != null && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ME_Integration").roleName)) {
                    //checking whether the user has the ME_Integration role
                    return true; //Its a valid user in PMP, so allow access to ssp admin console
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return false;
    }
    
    @Override
    public Boolean isSuperAdmin(String username, String password, String domainName, boolean isADAuthe) throws Exception
    {
        try
        {
            if(!"@MSP".equals(domainName)) { //Prefix the domain to the login name
                username = domainName + "\\" + username;
            }
            // Validation and the later user id lookup both use the qualified name, so the stored
            // account must carry the same prefix.
            if(isValidUser(username, password, domainName, isADAuthe)) 
            {
                Long userId = PersistenceHandler.getUserId(username); //Get the user id from user name
                if (userId != null && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ME_Integration").roleName)) { 
                    //checking whether the user has the ME_Integration role
                    return true;
                }
            }
        }catch(Exception e)
        {
            throw e;
        }
        return false;
    }
}
