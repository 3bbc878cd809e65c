// Stand-in for the host (persistence framework): the database settings, from the host's database_params.properties.
package com.adventnet.persistence;

import java.util.Properties;

public class PersistenceInitializer {
    public static String getConfigurationValue(String name) throws Exception {
        Properties settings = new Properties();
        settings.load(PersistenceInitializer.class.getClassLoader().getResourceAsStream("database_params.properties"));
        return settings.getProperty(name);
    }
}
