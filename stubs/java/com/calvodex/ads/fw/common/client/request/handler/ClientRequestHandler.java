// Stand-in for the host (ADSF framework): a client request with its response.
package com.calvodex.ads.fw.common.client.request.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClientRequestHandler {
    public final HttpServletRequest request;
    public final HttpServletResponse response;

    public ClientRequestHandler(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }
}
