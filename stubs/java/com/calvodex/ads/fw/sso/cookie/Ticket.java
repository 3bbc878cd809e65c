// Stand-in for the host (ADSF framework): a sign-on ticket as the host read it.
package com.calvodex.ads.fw.sso.cookie;

public class Ticket {
    public String loginName;
    public String domainName;
    public String serviceName;
    public boolean isDomainAuthentication;
    public boolean isValidTicket;
}
