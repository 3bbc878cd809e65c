// Stand-in for the host (password manager): attributes of the HTTP session, and system properties.
package com.calvodex.passtrix.framework.persistence;

import javax.servlet.http.HttpServletRequest;

public class PasstrixliteUtil {
    public static void setSessionDataTypeAttribute(HttpServletRequest request, String name, Object value) {
        request.getSession().setAttribute(name, value);
    }

    public static Object getSessionDataTypeAttribute(HttpServletRequest request, String name) {
        return request.getSession().getAttribute(name);
    }

    public static String getSystemProperty(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }
}
