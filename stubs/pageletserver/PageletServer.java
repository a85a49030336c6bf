/*
 * Stand-in for the pagelet producer's REST server: serves the pagelets of an XML data file (a
 * PageletList of Pagelet elements) on the URL forms the REST client builds:
 *   api/v2/ensemble/pagelets            all pagelets
 *   api/v2/ensemble/pagelets?id=N       the pagelet whose id is N, as the root element
 *   api/v2/ensemble/pagelet/{lib}       the pagelets of a library
 *   api/v2/ensemble/pagelet/{lib}/{name} one pagelet, as the root element
 * An unknown pagelet, library or path gives 404. Run: PageletServer <port> <data file>.
 */
package pageletserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PageletServer {
    private static final String PREFIX = "/api/v2/ensemble/";

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Pagelet server at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free port) serving the given data file. */
    public static HttpServer start(int port, File dataFile) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        List<Element> pagelets = new ArrayList<>();
        for (Node n = dbf.newDocumentBuilder().parse(dataFile).getDocumentElement().getFirstChild();
                n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals("Pagelet")) {
                pagelets.add((Element) n);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, ex -> {
            try {
                Document reply = answer(ex, pagelets, dbf.newDocumentBuilder().newDocument());
                send(ex, reply == null ? 404 : 200, reply);
            } catch (Exception e) {
                send(ex, 500, null);
            }
        });
        server.start();
        return server;
    }

    private static Document answer(HttpExchange ex, List<Element> pagelets, Document doc) {
        String path = ex.getRequestURI().getRawPath().substring(PREFIX.length());
        String query = ex.getRequestURI().getRawQuery();
        String[] seg = path.split("/");
        if (path.equals("pagelets") && query == null) {
            return list(doc, pagelets, p -> true);
        } else if (path.equals("pagelets") && query.startsWith("id=")) {
            return one(doc, pagelets, p -> text(p, "id").equals(decode(query.substring(3))));
        } else if (seg.length == 2 && seg[0].equals("pagelet")) {
            return list(doc, pagelets, p -> text(p, "m_strLibraryName").equals(decode(seg[1])));
        } else if (seg.length == 3 && seg[0].equals("pagelet")) {
            return one(doc, pagelets, p -> text(p, "m_strLibraryName").equals(decode(seg[1]))
                    && text(p, "name").equals(decode(seg[2])));
        }
        return null;
    }

    /** A PageletList of the matching pagelets; null (404) when a filtered list is empty. */
    private static Document list(Document doc, List<Element> pagelets, Predicate<Element> match) {
        Element root = (Element) doc.appendChild(doc.createElement("PageletList"));
        pagelets.stream().filter(match).forEach(p -> root.appendChild(doc.importNode(p, true)));
        return root.hasChildNodes() || pagelets.isEmpty() ? doc : null;
    }

    private static Document one(Document doc, List<Element> pagelets, Predicate<Element> match) {
        return pagelets.stream().filter(match).findFirst()
                .map(p -> { doc.appendChild(doc.importNode(p, true)); return doc; }).orElse(null);
    }

    /** Text of a direct child element, or "" when there is none. */
    private static String text(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals(name)) {
                return n.getTextContent().trim();
            }
        }
        return "";
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, Document doc) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (doc != null) {
            try {
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(body));
            } catch (Exception e) {
                throw new IOException(e);
            }
            ex.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        }
        ex.sendResponseHeaders(status, body.size() == 0 ? -1 : body.size());
        try (OutputStream out = ex.getResponseBody()) {
            body.writeTo(out);
        }
    }
}
