// A stand-in for the online check-in web service, for tests on this machine. It is not Galrifen's
// service: written from what TTSyncHelper.callWebService posts, it listens on 127.0.0.1 at the port
// of the galrifen.online.url property and does the work from each request's XML. A registration
// stores serial and registration id; addresses, jobs and scans are stored by UUID and their UUIDs
// echoed (a job whose location, or a scan whose job, it does not hold is neither stored nor echoed);
// the acknowledgements of push messages are recorded. It issues no codes.
package com.galrifen.t3i.operate.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CheckinServer
{
    public final Map<String, String> registrations = new ConcurrentHashMap<String, String>();
    public final Map<String, Map<String, String>> addresses = new ConcurrentHashMap<String, Map<String, String>>();
    public final Map<String, Map<String, String>> jobs = new ConcurrentHashMap<String, Map<String, String>>();
    public final Map<String, Map<String, String>> scans = new ConcurrentHashMap<String, Map<String, String>>();
    // "<kind> <msgid> <Result>" per acknowledgement, and the kind of every request, in arrival order
    public final List<String> acks = new CopyOnWriteArrayList<String>();
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private final HttpServer server;

    public CheckinServer() throws IOException
    {
        URI url = URI.create(System.getProperty("galrifen.online.url"));
        if (!"127.0.0.1".equals(url.getHost()))
            throw new IllegalStateException("galrifen.online.url must name 127.0.0.1: " + url);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext(url.getPath(), this::handle);
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        byte[] reply;
        int status = 200;
        try (InputStream in = exchange.getRequestBody())
        {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            reply = answer(root).getBytes("UTF-8");
        }
        catch (Exception e)
        {
            reply = new byte[0];
            status = 400;
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(reply);
        }
    }

    private String answer(Element root)
    {
        String kind = root.getTagName();
        requests.add(kind);
        Map<String, String> fields = fields(root);
        switch (kind)
        {
            case "RegisterDevice":
                String serial = fields.get("deviceSerialNumber");
                String id = fields.get("id");
                if (empty(serial) || empty(id))
                    return "<RegisterDeviceResult><Result>Error</Result>"
                            + "<ErrorMessage>A serial number and a registration id are needed</ErrorMessage></RegisterDeviceResult>";
                registrations.put(serial, id);
                return "<RegisterDeviceResult><Result>OK</Result></RegisterDeviceResult>";
            case "AddAddresses":
                return store(root, addresses, null, null);
            case "AddJobs":
                return store(root, jobs, "LocationUUID", addresses);
            case "AddScans":
                return store(root, scans, "JobUUID", jobs);
            case "ResendAck":
            case "MagicCodeAck":
                acks.add(kind + " " + fields.get("msgid") + " " + fields.get("Result"));
                return "<" + kind + "Result><Result>OK</Result></" + kind + "Result>";
            default:
                throw new IllegalArgumentException("Unknown request " + kind);
        }
    }

    // Stores each item under its UUID, when it has one and its parent is held, and echoes those UUIDs.
    private static String store(Element root, Map<String, Map<String, String>> table, String parentKey,
            Map<String, Map<String, String>> parents)
    {
        StringBuilder echo = new StringBuilder("<UUIDs>");
        for (Element item : children(root))
        {
            Map<String, String> fields = fields(item);
            String uuid = fields.get("UUID");
            if (empty(uuid) || !uuid.matches("[\\w-]+"))
                continue;
            if (parentKey != null && !parents.containsKey(String.valueOf(fields.get(parentKey))))
                continue;
            table.put(uuid, fields);
            echo.append("<UUID>").append(uuid).append("</UUID>");
        }
        return echo.append("</UUIDs>").toString();
    }

    private static boolean empty(String value)
    {
        return value == null || value.isEmpty() || value.equals("null");
    }

    private static Map<String, String> fields(Element element)
    {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (Element child : children(element))
            fields.put(child.getTagName(), child.getTextContent());
        return fields;
    }

    private static List<Element> children(Element element)
    {
        List<Element> children = new ArrayList<Element>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                children.add((Element) n);
        return children;
    }
}
