// Stand-in for the host (ADSF framework): where an action goes next.
package com.zoho.mickeyclient.action;

public class ActionForward {
}
