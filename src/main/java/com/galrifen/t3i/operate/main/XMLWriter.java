package com.galrifen.t3i.operate.main;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/*

    XML Writer.

    Writes the requests posted to the check-in web service and reads its
    replies and the GCM push messages. Every message has one shape: a root
    element named after its kind, holding one child element per name/value
    pair, in list order, with the value as the element's text. A batch holds
    its item messages as children. No XML declaration is written, and every
    character outside printable ASCII is written as a character reference, so
    the text is the same in any encoding.

    The readers return an empty list or "" for empty, malformed or null input
    (a failed web call gives "") and for a message of another kind.
*/

public class XMLWriter
{
    public static String writeRegistrationIdXml(List<NameValuePair> nvps)
    {
        return writeXml("RegisterDevice", nvps);
    }

    public static List<NameValuePair> getRegistrationResult(String xml)
    {
        return readXml(xml, "RegisterDeviceResult");
    }

    public static String writeAddressXml(List<NameValuePair> nvps)
    {
        return writeXml("Address", nvps);
    }

    public static String AddAddressesXML(List<String> items)
    {
        return addXml("AddAddresses", items);
    }

    public static String writeJobXml(List<NameValuePair> nvps)
    {
        return writeXml("Job", nvps);
    }

    public static String AddJobsXML(List<String> items)
    {
        return addXml("AddJobs", items);
    }

    public static String writeScanDataXml(List<NameValuePair> nvps)
    {
        return writeXml("ScanData", nvps);
    }

    public static String writeScanXml(List<NameValuePair> nvps)
    {
        return writeXml("Scan", nvps);
    }

    public static String AddScansXML(List<String> items)
    {
        return addXml("AddScans", items);
    }

    public static List<String> getUUIDsfromXML(String xml)
    {
        List<String> uuids = new ArrayList<String>();
        for (NameValuePair nvp : readXml(xml, "UUIDs"))
        {
            if (nvp.getName().equals("UUID"))
                uuids.add(nvp.getValue());
        }
        return uuids;
    }

    // The message type of a push message is the name of its root element.
    public static String getMessageType(String xml)
    {
        Element root = parse(xml);
        if (root == null)
            return "";
        return root.getTagName();
    }

    public static List<NameValuePair> getResendXMLData(String xml)
    {
        return readXml(xml, "resend");
    }

    public static String writeResendXml(List<NameValuePair> nvps)
    {
        return writeXml("ResendAck", nvps);
    }

    public static List<NameValuePair> getMagicCodeXMLData(String xml)
    {
        return readXml(xml, "magiccode");
    }

    public static String writeMagicCode(List<NameValuePair> nvps)
    {
        return writeXml("MagicCodeAck", nvps);
    }

    private static String writeXml(String root, List<NameValuePair> nvps)
    {
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(root).append('>');
        for (NameValuePair nvp : nvps)
        {
            sb.append('<').append(nvp.getName()).append('>');
            sb.append(escape(nvp.getValue()));
            sb.append("</").append(nvp.getName()).append('>');
        }
        sb.append("</").append(root).append('>');
        return sb.toString();
    }

    private static String addXml(String root, List<String> items)
    {
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(root).append('>');
        for (String item : items)
            sb.append(item);
        sb.append("</").append(root).append('>');
        return sb.toString();
    }

    // A null value is written as an empty element.
    private static String escape(String value)
    {
        if (value == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i += Character.charCount(value.codePointAt(i)))
        {
            int c = value.codePointAt(i);
            if (c == '&')
                sb.append("&amp;");
            else if (c == '<')
                sb.append("&lt;");
            else if (c == '>')
                sb.append("&gt;");
            else if (c > '~' || c == '\r')
                sb.append("&#").append(c).append(';');
            else
                sb.appendCodePoint(c);
        }
        return sb.toString();
    }

    // The child elements of the root as name/value pairs, if the root has the given name
    // (ignoring case, as the callers compare names).
    private static List<NameValuePair> readXml(String xml, String root)
    {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        Element element = parse(xml);
        if (element == null || !element.getTagName().equalsIgnoreCase(root))
            return nvps;
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE)
                nvps.add(new BasicNameValuePair(child.getNodeName(), child.getTextContent()));
        }
        return nvps;
    }

    private static Element parse(String xml)
    {
        if (xml == null || xml.isEmpty())
            return null;
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
