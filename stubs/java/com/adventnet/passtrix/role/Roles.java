// Stand-in for the host (password manager): the feature roles that the host's roles are made of.
package com.adventnet.passtrix.role;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.Row;

public class Roles {
    public static class FeatureRole {
        public final String roleName;

        private FeatureRole(String roleName) {
            this.roleName = roleName;
        }

        /** The feature role of that name, null when no role of the host has it. */
        public static FeatureRole get(String name) {
            try {
                Row row = PersistenceHandler.persistence.get("Ptrx_RoleFeature", new Criteria(Column.getColumn("Ptrx_RoleFeature", "FEATURE_ROLE"), name, QueryConstants.EQUAL)).getFirstRow("Ptrx_RoleFeature");
                return row == null ? null : new FeatureRole(row.getString("FEATURE_ROLE"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
