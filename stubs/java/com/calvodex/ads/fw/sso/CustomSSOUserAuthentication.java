// Stand-in for the host (ADSF framework): a product's mapping of a ticket's user and domain names.
package com.calvodex.ads.fw.sso;

import com.calvodex.ads.fw.sso.cookie.Ticket;

import javax.servlet.http.HttpServletRequest;

public interface CustomSSOUserAuthentication {
    void setUserDomainNamePattern(Ticket ticket, HttpServletRequest request);
}
