// Stand-in for the host (ADSF framework): the context of a web action.
package com.zoho.mickeyclient.action;

public class ActionContext {
}
