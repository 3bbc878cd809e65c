// Stand-in for the host (ADSF framework): told before and after the integration settings change.
package com.calvodex.ads.fw.integration;

public interface IntegrationChangeListener {
    boolean preUpdate();

    void postUpdate();

    boolean preRemove();

    void postRemove();
}
