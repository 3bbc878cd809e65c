// Stand-in for the host (ADSF framework): reads and edits the connector of a product's tag in a file of the
// host's conf folder (system property host.conf, by default stubs/conf).
package com.calvodex.ads.fw.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLHandler {
    private final File file;
    private final Document document;

    public XMLHandler(String fileName) {
        file = new File(System.getProperty("host.conf", "stubs/conf"), fileName);
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    private Element connector(String root, String tagName) {
        Element tag = (Element) ((Element) document.getElementsByTagName(root).item(0)).getElementsByTagName(tagName).item(0);
        return (Element) tag.getElementsByTagName("Connector").item(0);
    }

    public String getConnectionSettings(String root, String tagName, String attribute) {
        return connector(root, tagName).getAttribute(attribute);
    }

    public void updateConnectionSettings(String root, String tagName, String attribute, String value) {
        connector(root, tagName).setAttribute(attribute, value);
    }

    public void writeToFile() throws Exception {
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(file));
    }
}
