// Stand-in for the host: the example host, this project's start. It fills the store, creates the classes that
// the product parameters name, and serves them over HTTP on 127.0.0.1 at port host.port (8765 by default).
package examplehost;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.integrations.ads.ADSFCommunicator;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.api.RestAPIAuthorization;
import com.calvodex.ads.fw.authentication.ADSProductAuthenticator;
import com.calvodex.ads.fw.common.db.DBUtil;
import com.calvodex.ads.fw.layout.ComponentDataProvider;
import com.calvodex.ads.fw.ssl.SSLImpl;
import com.calvodex.ads.fw.sso.CustomSSOAuthenticator;
import com.calvodex.ads.fw.sso.CustomSSOUserAuthentication;
import com.calvodex.ads.fw.sso.cookie.SSOutHandler;
import com.calvodex.ads.fw.sso.cookie.Ticket;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.pmp.adsf.GetProductVersion;
import com.calvodex.pmp.adsf.PMPCustomSSOAuthenticator;
import com.calvodex.pmp.adsf.PMPProductSSOut;
import com.zoho.mickeyclient.action.HttpUtil;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONObject;

public class ExampleHost extends HttpServlet {
    private static final List<String> APIS = List.of("GetDashboard", "GetDashboardAPI", "LicenseMgr", "PMPProductDetails", "PMPProductSSOut");

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(System.getProperty("host.port", "8765"))).join();
    }

    public static Server start(int port) throws Exception {
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(GetProductVersion.class, "/servlet/GetProductVersion");
        context.addServlet(ExampleHost.class, "/");
        server.setHandler(context);
        server.start();
        ((ADSFCommunicator) hook("ADSF_COMMUNICATOR_CLASS")).updateADSFSSSOenabled();
        return server;
    }

    /** A new instance of the class that the product parameter names. */
    static Object hook(String productParam) throws Exception {
        return Class.forName(CommonUtil.getProductParamValue(productParam)).getDeclaredConstructor().newInstance();
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) {
        String path = request.getRequestURI();
        try {
            if (path.startsWith("/RestAPI/")) {
                restAPI(path.substring("/RestAPI/".length()), request, response);
            } else if ("/sso".equals(path)) {
                signOn(request, response);
            } else if ("/logoutAll".equals(path)) {
                HttpUtil.forward(PMPProductSSOut.getInstance().logoutAll(request, response), request, response);
            } else if ("/adminLogin".equals(path)) {
                ADSProductAuthenticator authenticator = (ADSProductAuthenticator) hook("PRODUCT_AUTHENTICATION_CLASS");
                CommonUtil.setResponseText(response, String.valueOf(authenticator.isProductSuperAdmin(request.getParameter("USERNAME"), request.getParameter("PASSWORD"))));
            } else if ("/integrationSettings".equals(path)) {
                saveIntegrationSettings(request, response);
            } else if ("/ssl".equals(path)) {
                SSLImpl ssl = (SSLImpl) hook("SSL_IMPL_CLASS");
                if (request.getParameter("keystoreFile") != null) {
                    ssl.keystoreDir = request.getParameter("keystoreDir");
                    ssl.keystoreFile = request.getParameter("keystoreFile");
                    ssl.keystorePass = request.getParameter("keystorePass");
                    ssl.keystoreType = request.getParameter("keystoreType");
                    ssl.setSSLConfiguration();
                }
                CommonUtil.setResponseText(response, ssl.getHTTPSPortConnectionSettings());
            } else if ("/graph".equals(path)) {
                ComponentDataProvider provider = (ComponentDataProvider) hook("COMPONENT_DATA_PROVIDER_CLASS");
                JSONObject model = provider.getDataModel(request, new JSONObject(request.getParameter("params")));
                CommonUtil.setResponseJSON(response, model.put("isDataAvailable", provider.isDataAvailable()));
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The configured RestAPIAuthorization decides first; its error code is the answer when it refuses. */
    private static void restAPI(String api, HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (!APIS.contains(api)) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        RestAPIAuthorization authorization = (RestAPIAuthorization) hook("REST_API_AUTHORIZATION_CLASS");
        try {
            if (!authorization.isAuthorized(request)) {
                throw new Exception("refused");
            }
        } catch (Exception e) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            CommonUtil.setResponseText(response, e.getMessage());
            return;
        }
        Object instance = Class.forName("com.calvodex.pmp.adsf." + api).getMethod("getInstance").invoke(null);
        instance.getClass().getMethod(request.getParameter("methodToCall"), HttpServletRequest.class, HttpServletResponse.class).invoke(instance, request, response);
        authorization.cleanupTask(request, response);
    }

    /** A ticket is valid when it is the digest of its login and domain names. */
    private static void signOn(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Ticket ticket = new Ticket();
        ticket.loginName = request.getParameter("loginName");
        ticket.domainName = request.getParameter("domainName");
        ticket.serviceName = request.getParameter("service") == null ? "System" : request.getParameter("service");
        ticket.isDomainAuthentication = Boolean.parseBoolean(request.getParameter("isDomainAuthentication"));
        ticket.isValidTicket = SSOutHandler.getHashValue(ticket.loginName + ticket.domainName).equals(request.getParameter("ticket"));
        ((CustomSSOUserAuthentication) hook("CUSTOM_SSO_USER_AUTHENTICATION_CLASS")).setUserDomainNamePattern(ticket, request);
        CustomSSOAuthenticator authenticator = (CustomSSOAuthenticator) hook("CUSTOM_SSO_AUTHENTICATOR_CLASS");
        authenticator.init(ticket);
        try {
            if (!authenticator.isValidAccount() || !authenticator.authenticate()) {
                throw new LoginException("authentication failed");
            }
            authenticator.setSessionAttributes(request);
        } catch (LoginException e) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            CommonUtil.setResponseText(response, "Sign-on refused: " + e.getMessage());
            return;
        }
        HttpSession session = request.getSession();
        SSOutHandler.addUserSession((String) session.getAttribute("ADSF_USERHASH_VALUE"), session);
        PMPCustomSSOAuthenticator.setSessionValue(session.getId(), ticket.loginName);
        CommonUtil.setResponseText(response, authenticator.getAuthenticationUrl());
    }

    /** Saves the request's parameters as product settings; answers the users' languages afterwards. */
    private static void saveIntegrationSettings(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Properties settings = new Properties();
        request.getParameterMap().forEach((name, values) -> settings.setProperty(name, values[0]));
        ((ADSFCommunicator) hook("ADSF_COMMUNICATOR_CLASS")).updateProdSettings(request, settings);
        JSONObject languages = new JSONObject().put("DEFAULTUSERLANGUAGE", PMPUtils.getConfiguration("DEFAULTUSERLANGUAGE"));
        for (Iterator users = DBUtil.getRows("AaaUser", null); users.hasNext(); ) {
            Row user = (Row) users.next();
            languages.put(user.getString("FIRST_NAME"), user.get("LANGUAGE"));
        }
        CommonUtil.setResponseJSON(response, languages);
    }
}
