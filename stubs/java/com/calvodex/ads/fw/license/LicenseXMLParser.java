// Stand-in for the host (ADSF framework): a suite licence file, <License><Component name="..">licence</Component>...</License>.
package com.calvodex.ads.fw.license;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LicenseXMLParser {
    private final NodeList components;

    public LicenseXMLParser(String fileName) throws Exception {
        components = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName)).getElementsByTagName("Component");
    }

    public boolean isComponentPresent(String name) {
        return getComponentLicense(name) != null;
    }

    public String getComponentLicense(String name) {
        for (int i = 0; i < components.getLength(); i++) {
            Element component = (Element) components.item(i);
            if (name.equals(component.getAttribute("name"))) {
                return component.getTextContent().trim();
            }
        }
        return null;
    }
}
