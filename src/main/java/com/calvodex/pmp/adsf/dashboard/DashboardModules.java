/*
 * Enumerates the dashboard module kinds and resolves database identifiers for each one when the
 * enum loads. Each constructor finds the module's MODULE_ID by name in ADSLayoutModules, then the
 * UVHValues pattern for that id, then the ADSKeyMapper unique name matched on that pattern. The
 * static lookups convert between unique names and module names.
 */
package com.calvodex.pmp.adsf.dashboard;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public enum DashboardModules {

    GRAPH("graphOnly"),
    SUMMARY("summary"),
    RECENT_ALERTS("recent_alerts");

    String moduleName;
    Long moduleId;
    String uniqueName;

    /**
     * Instance field initializers run before the constructor body, so the logger is ready for the
     * catch block.
     */
    Logger logger = Logger.getLogger("ADSLogger");

    public String getModuleName() {
        return moduleName;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public String getUniqueName(){
        return uniqueName;
    }

    /**
     * moduleName is assigned first, so it is always set. Any exception later in the chain is
     * logged and ends the lookups, leaving moduleId and/or uniqueName null for that constant while
     * the enum still loads.
     */
    DashboardModules(String moduleName) {
        try {
            this.moduleName = moduleName;
            Criteria criteria = new Criteria(Column.getColumn("ADSLayoutModules", "NAME"), moduleName, QueryConstants.EQUAL);
            DataObject dataObject = CommonUtil.getPersistence().get("ADSLayoutModules", criteria);
            Row moduleRow = dataObject.getFirstRow("ADSLayoutModules");
            moduleId = (Long) moduleRow.get("MODULE_ID");

            Criteria uvhCriteria = new Criteria(Column.getColumn("UVHValues", "GENVALUES"), moduleId, QueryConstants.EQUAL);
            uvhCriteria = uvhCriteria.and(new Criteria(Column.getColumn("UVHValues", "TABLE_NAME"), "ADSLayoutModules", QueryConstants.EQUAL));
            DataObject uvhDataObject = CommonUtil.getPersistence().get("UVHValues", uvhCriteria);
            Row uvhRow = uvhDataObject.getFirstRow("UVHValues");
            String uvhPattern = (String) uvhRow.get("PATTERN");

            Criteria uniqueNameCriteria = new Criteria(Column.getColumn("ADSKeyMapper", "CRITERIA_VALUE"), uvhPattern, QueryConstants.EQUAL);
            DataObject uniqueNameObject = CommonUtil.getPersistence().get("ADSKeyMapper", uniqueNameCriteria);
            // When no key mapping matches the pattern, uniqueName stays null without an error.
            if(!uniqueNameObject.isEmpty()){
                Row uniqueNameRow = uniqueNameObject.getFirstRow("ADSKeyMapper");
                uniqueName = (String) uniqueNameRow.get("UNIQUE_NAME");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "", e);
        }
    }

    /**
     * Skips constants whose unique name was not resolved, and returns the first match or null.
     */
    public static String getModuleNameForModuleKey(String moduleKey){
        for(DashboardModules module: values()){
            if(module.uniqueName==null){
                continue;
            }
            if(module.uniqueName.equals(moduleKey)){
                return module.getModuleName();
            }
        }
        return null;

    }

    /**
     * Matches the module name exactly. It returns null when nothing matches, and also when the
     * matching constant's unique name was never resolved.
     */
    public static String getUniqueNameForModule(String moduleName){
        for(DashboardModules module: values()){
            if(module.moduleName.equals(moduleName)){
                return module.getUniqueName();
            }
        }
        return null;
    }

}
