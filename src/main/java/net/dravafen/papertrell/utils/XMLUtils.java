package net.dravafen.papertrell.utils;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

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
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(namespaceAware);
            Document document = factory.newDocumentBuilder().parse(inputStream);
            for (int i = 0; i < tags.length; i++) {
                NodeList nodes = document.getElementsByTagName(tags[i]);
                if (nodes.getLength() > 0)
                    values[i] = nodes.item(0).getTextContent();
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }
}
