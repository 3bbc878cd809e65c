// Stand-in for the host (password manager): the page that joins a shared remote session.
package com.adventnet.passtrix.menuhandler;

public class AuditMenuHandler {
    public static String getSharedSessionUrl(Long numericId, String type) {
        return "/JoinSession.do?TYPE=" + type + "&SESSION=" + numericId;
    }
}
