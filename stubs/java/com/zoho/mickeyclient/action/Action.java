// Stand-in for the host (ADSF framework): the base of the web actions.
package com.zoho.mickeyclient.action;

public class Action {
}
