/*
 * Plugs product accounts into the single sign-on flow. init(Ticket) resolves the ticket's login
 * and domain to an account DataObject, which isValidAccount, authenticate and getDataObject then
 * read, so it must run first. Domain tickets whose domain is not known to AaaLogin are remapped to
 * the DNS or flat name recorded in ADSDomainConfiguration; other tickets use the fixed @MSP
 * domain. setSessionAttributes later copies login state into the session, preferring the
 * unpatterned names stored by PMPCustomSSOUserAuthentication. A static map holds key/value pairs
 * shared by every instance.
 */
package com.calvodex.pmp.adsf;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPCaptchaUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.sso.CustomSSOAuthenticator;
import com.calvodex.ads.fw.sso.cookie.SSOutHandler;
import com.calvodex.ads.fw.sso.cookie.Ticket;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

public class PMPCustomSSOAuthenticator implements CustomSSOAuthenticator {

	private static Logger out = Logger.getLogger(PMPCustomSSOAuthenticator.class.getName());

	/**
	 * Set by init(Ticket) and read by every later call; it stays null until init reaches its final
	 * assignment without an exception.
	 */
	private Ticket ticketObj = null;
	private DataObject accountDO = null;
	/**
	 * Domain used for the account lookup and the session hash when the ticket is not
	 * domain-authenticated.
	 */
	private final String domainName = "@MSP";
	/**
	 * Static, so values put here are visible to all instances for the life of the class.
	 */
	private static HashMap<String, String> sessionValue = new HashMap<String, String>();

	@Override
	public void init(Ticket ticketObj) {
		try {
			if (ticketObj.isDomainAuthentication) {
				String domainName = ticketObj.domainName;
				// Only names with an '@' part are remapped: the part before '@' is looked up and
				// the '@' suffix is kept. Example: for corp@org, where corp is configured and its
				// DNS name is in AaaLogin, the domain becomes that DNS name followed by @org, and
				// a login CORP\jdoe becomes that DNS name followed by \jdoe.
				int orgindex = domainName.indexOf('@');
				if (orgindex != -1) {
					if (!isDomainNameinAAALogin(domainName)) {
						String domainInPAM = getDomainInPAM(domainName.substring(0, orgindex));
						// An empty result means no configured domain matched, or neither of its
						// names is in AaaLogin, so the ticket is left unchanged.
						if (!domainInPAM.isEmpty()) {
							ticketObj.domainName = domainInPAM.concat(domainName.substring(orgindex));
							String loginName = ticketObj.loginName;
							int index = loginName.indexOf('\\');
							if (index != -1) {
								loginName = domainInPAM.concat(loginName.substring(index));
							}
							ticketObj.loginName = loginName;
						}
					}
				}
				out.log(Level.INFO, "Going set loginName: {0} and DomainName : {1}",
						new Object[] { ticketObj.loginName, ticketObj.domainName });

				accountDO = AuthDBUtil.getAccountDO(ticketObj.loginName, ticketObj.serviceName, ticketObj.domainName);
			} else {
				accountDO = AuthDBUtil.getAccountDO(ticketObj.loginName, ticketObj.serviceName, domainName);
			}
			this.ticketObj = ticketObj;
		} catch (Exception e) {
			out.log(Level.INFO, "Exception in PMPCustomSSOAuthenticator init() :", e);
		}
	}

	@Override
	public boolean isValidAccount() throws LoginException {
		try {
			// A missing account and an account without an AaaAccount table both end in
			// LoginException, which the catch below rewraps with the same message.
			if (accountDO == null) {
				throw new LoginException("account Data is null in this object [" + ticketObj.loginName + "]");
			} else if (!accountDO.containsTable("AaaAccount")) {
				throw new LoginException(
						"No such account configured for the user [" + ticketObj.loginName + "]");

			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new LoginException(e.getMessage());
		}
	}

	/**
	 * For domain tickets the result is the ISADENABLED setting, so AD logins fail while AD auth is
	 * off. Local tickets, and any error while reading the setting, count as active.
	 */
	private boolean isUserActive(Ticket ticketObj) {
		try {
			if (ticketObj.isDomainAuthentication) {
				return "true".equalsIgnoreCase(PMPUtils.getConfiguration("ISADENABLED"));
			}
		} catch (Exception e) {
			out.log(Level.INFO, "Exception in PMPCustomSSOAuthenticator isUserActive() :", e);
		}
		return true;
	}

	@Override
	public boolean authenticate() throws LoginException {
		// Computed before the ticket check, but an invalid ticket throws regardless of this value.
		boolean isValid = isUserActive(ticketObj);

		try {
		if(! ticketObj.isValidTicket) {
		throw new LoginException("ads.login.authentication_error_invalid_ticket");
		}
		} catch (Exception e) {
		out.log(Level.INFO, "Exception in FAPCustomSSOAuthenticator authenticate() :", e);
		throw new LoginException(e.getMessage());
		}

		return isValid;

	}

	@Override
	public boolean ntlmAuthenticate() throws LoginException {
		// NTLM login is never accepted by this authenticator.
		return false;
	}

	@Override
	public DataObject getDataObject() {
		return accountDO;
	}

	@Override
	public void init(Properties ntlmProperties) {

	}

	public static String getSessionValue(String key) {
		return sessionValue.get(key);
	}

	public static HashMap<String, String> getSessionHash() {
		return sessionValue;
	}

	/**
	 * Null keys and null values are ignored rather than stored.
	 */
	public static void setSessionValue(String key, String value) {
		if (key != null && value != null) {
			sessionValue.put(key, value);
		}
	}

	/**
	 * A LoginException propagates to the caller. Every other failure is printed and the method
	 * returns with only part of the attributes set.
	 */
	public void setSessionAttributes(HttpServletRequest request) throws LoginException {

		try {
			String organizationId = null;
			String authRuleName = request.getParameter("AUTHRULE_NAME");
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_AUTHRULE_NAME", authRuleName);
			String loginName = ticketObj.loginName;
			String domainName = ticketObj.isDomainAuthentication ? ticketObj.domainName : this.domainName;
			domainName = SSOutHandler.getDomainName(domainName);
			// PMPCustomSSOUserAuthentication stores these pre-pattern names, so the hash is built
			// from the names as received, not the patterned ones.
			if (PasstrixliteUtil.getSessionDataTypeAttribute(request, "DOMAIN_NAME_WITHOUT_PATTERN") != null) {
				domainName = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "DOMAIN_NAME_WITHOUT_PATTERN");
			}
			if (PasstrixliteUtil.getSessionDataTypeAttribute(request, "LOGIN_NAME_WITHOUT_PATTERN") != null) {
				loginName = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "LOGIN_NAME_WITHOUT_PATTERN");
			}
			String hostName = SSOutHandler.getHostName(request);
			String browserName = CommonUtil.getBrowserName(request);
			// The hash ties the session to user, domain, host and browser; changing any of the
			// four gives a different value.
			String adsfUserHashValue = SSOutHandler.getHashValue(loginName + domainName + hostName + browserName);
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "ADSF_USERHASH_VALUE", adsfUserHashValue);
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "TRUE");

			// A successful login clears the captcha record kept for this client IP.
			PMPCaptchaUtil.removeIPAddress(ClientUtil.getRemoteIPAddress(request));
			// Local auth mode is recorded only for clients that are not add-ons and that use
			// non-domain tickets.
			if((!PMPAPIUtil.isClientRequestFromAddon(PMPAPIUtil.getClientType(request))) && (!ticketObj.isDomainAuthentication)) {
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "PRIMARY_AUTH_MODE", "LOCALAUTH");
			}
			if (MSPUtil.isMSPEnabled) {
				String orgLoginUrlName = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "ORGNAME");
				// An org name from the session that maps to no id stops the login with
				// LoginException.
				if (MSPUtil.isValid(orgLoginUrlName)) {
					Long orgId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);
					if (orgId == null || "".equals(orgId)) {
						throw new LoginException(
								"PMPAuthenticator: INVALID ORGANIZATION NAME PASSED - Hence authenticate made false");
					}
					organizationId = String.valueOf(orgId);
					PasstrixliteUtil.setSessionDataTypeAttribute(request, "SETORGVALUESINCOOKIE", organizationId);
				}
			}
			
		}catch(LoginException e) {
			throw e;
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getAuthenticationUrl() throws Exception {
		// When two-factor is enabled globally, the user goes to its page instead of the normal
		// handler.
		return TwoFactorAuthUtils.isTwoFactorEnabledGlobaly() ? "/two_factor_auth" : "/AuthenticationHandler";
	}

	/**
	 * True when the query returns at least one AaaLogin row for the given domain name.
	 */
	private boolean isDomainNameinAAALogin(String domainName) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(Table.getTable("AaaLogin"));
		query.addSelectColumn(new Column("AaaLogin", "LOGIN_ID"));
		query.addSelectColumn(new Column("AaaLogin", "DOMAINNAME"));
		query.setCriteria(new Criteria(new Column("AaaLogin", "DOMAINNAME"), domainName, 2));
		DataObject data = PersistenceHandler.persistence.get(query);
		return data.size("AaaLogin") > 0;
	}

	/**
	 * Matches the name against both DOMAIN_NAME and DOMAIN_FLAT_NAME and uses only the first
	 * matching row. It returns that row's DNS name if AaaLogin has it, else its flat name if
	 * AaaLogin has that, else an empty string; empty input returns empty without querying.
	 */
	private String getDomainInPAM(String domainFlatName) throws DataAccessException {
		String pamDomainName = "";
		if (domainFlatName.isEmpty()) {
			return pamDomainName;
		}
		SelectQuery query = new SelectQueryImpl(Table.getTable("ADSDomainConfiguration"));
		query.addSelectColumn(new Column("ADSDomainConfiguration", "DOMAIN_ID"));
		query.addSelectColumn(new Column("ADSDomainConfiguration", "DOMAIN_NAME"));
		query.addSelectColumn(new Column("ADSDomainConfiguration", "DOMAIN_DNS_NAME"));
		query.addSelectColumn(new Column("ADSDomainConfiguration", "DOMAIN_FLAT_NAME"));
		Criteria criteria = new Criteria(new Column("ADSDomainConfiguration", "DOMAIN_NAME"), domainFlatName,
				QueryConstants.EQUAL);
		criteria = criteria.or(
				new Criteria(new Column("ADSDomainConfiguration", "DOMAIN_FLAT_NAME"), domainFlatName, QueryConstants.EQUAL));
		query.setCriteria(criteria);
		DataObject data = PersistenceHandler.persistence.get(query);
		if (!data.isEmpty()) {
			Row row = data.getFirstRow("ADSDomainConfiguration");
			String domainDNS = row.getString("DOMAIN_DNS_NAME");
			String flatDomainName = row.getString("DOMAIN_FLAT_NAME");
			if (isDomainNameinAAALogin(domainDNS)) {
				pamDomainName = domainDNS;
			} else if (isDomainNameinAAALogin(flatDomainName)) {
				pamDomainName = flatDomainName;
			}
		}
		return pamDomainName;
	}

}
