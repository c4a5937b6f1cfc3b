package net.dravafen.papertrell.utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

public class XMLUtils {

    /**
     * The text of the first element of each tag, in the order asked, and closes the stream. A
     * tag that is absent, a null stream and a document that does not parse give "".
     */
    public static String[] getDocNodeValue(InputStream inputStream, String[] tags, boolean namespaceAware) {
        String[] values = new String[tags.length];
        java.util.Arrays.fill(values, "");
        if (inputStream == null)
            return values;
        try (InputStream xml = inputStream) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(namespaceAware);
            Document document = factory.newDocumentBuilder().parse(xml);
            for (int i = 0; i < tags.length; i++) {
                NodeList nodes = document.getElementsByTagName(tags[i]);
                if (nodes.getLength() > 0)
                    values[i] = nodes.item(0).getTextContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * The elements that xpath selects from node, in document order; none for a null node or a
     * bad xpath.
     */
    public static ArrayList<Element> getElements(String xpath, Object node) {
        ArrayList<Element> elements = new ArrayList<>();
        if (node == null)
            return elements;
        try {
            NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                    elements.add((Element) nodes.item(i));
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return elements;
    }
}
