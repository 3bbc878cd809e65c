// Stand-in for the host (ADSF framework): shows the host's page of a forward name (pages/<name>.html),
// 404 when the host has none.
package com.zoho.mickeyclient.action;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpUtil {
    public static void forward(String forward, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try (InputStream page = HttpUtil.class.getClassLoader().getResourceAsStream("pages/" + forward + ".html")) {
            if (page == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "no page " + forward);
            } else {
                response.setContentType("text/html;charset=UTF-8");
                page.transferTo(response.getOutputStream());
            }
        }
    }
}
