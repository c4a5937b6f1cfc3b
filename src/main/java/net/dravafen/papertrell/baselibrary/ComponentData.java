package net.dravafen.papertrell.baselibrary;

import org.w3c.dom.Document;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A component's XML, as in the README: its properties and its content, read by XPath.
 */
public class ComponentData {

    private final File xmlFile;
    private Document document;

    public ComponentData(File xmlFile) {
        this.xmlFile = xmlFile;
    }

    /**
     * The parsed XML, or null when the file does not parse.
     */
    public synchronized Document getXmlParser() {
        if (document == null) {
            try {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return document;
    }
}
