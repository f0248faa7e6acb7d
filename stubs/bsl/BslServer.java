/*
 * Stand-in for the BSL SOAP web service that the app updates its catalogue from (the real service
 * can't be had here). A small HTTP server, JDK only, that answers the app's SOAP requests from a
 * data file: businesses, functions and families (categories), ranges, documents, and the picture
 * and PDF files they name. Every answer is computed from that data and the request: the since-date
 * (items changed on or after it), firstResult and maxResults, or the id asked for. The data file is
 * read again for every request, so a changed file is served at once.
 *
 * Start: java stubs/bsl/BslServer.java [data file] [port]
 * (defaults: stubs/bsl/data/catalogue.xml, 8642, the port of the app's urlPrefix).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BslServer {

    private final File dataFile;

    BslServer(File dataFile) {
        this.dataFile = dataFile;
    }

    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/bsl/data/catalogue.xml");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8642;
        BslServer bsl = new BslServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", bsl::handle);
        server.start();
        System.out.println("BSL stand-in listening on http://localhost:" + port + " with " + data);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/products/")) {
                body = productsPage(load(), path.substring("/products/".length()));
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            } else {
                Document request = readXml(exchange.getRequestBody());
                Element operation = firstElement(request.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0));
                path = operation.getLocalName() + " " + operation.getTextContent();
                body = answer(load(), request);
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            }
        } catch (NotFound e) {
            // Both failures are answered with plain text, 500 for an unknown or deleted id and 400
            // for anything else. SOAP 1.1 over HTTP reports a failed call as a soap:Fault element
            // inside the envelope, sent with status 500. A client that reads a fault from the
            // response body will therefore find no fault element in this stub's error answers.
            status = 500;
            body = "unknown id: " + e.getMessage();
        } catch (Exception e) {
            status = 400;
            body = "bad request: " + e;
        }
        // One request a connection, as the app asks, so that no closed connection is used again.
        exchange.getResponseHeaders().set("Connection", "close");
        System.out.println(path + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Element load() throws Exception {
        return readXml(Files.newInputStream(dataFile.toPath())).getDocumentElement();
    }

    private static Document readXml(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try (InputStream stream = in) {
            return factory.newDocumentBuilder().parse(stream);
        }
    }

    /** Computes the SOAP answer to one request from the data. */
    String answer(Element data, Document request) throws Exception {
        Element operation = firstElement(request.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0));
        String op = operation.getLocalName();
        String result;
        switch (op) {
        case "getUpdatedCategories":
            result = page(operation, changedSince(data, "category", operation), this::category);
            break;
        case "getUpdatedRanges":
            result = page(operation, changedSince(data, "range", operation), item -> range(item, text(operation, "sinceDate")));
            break;
        case "getUpdatedDocs":
            result = page(operation, changedSince(data, "document", operation), this::document);
            break;
        case "getCatAndSubcatList":
            result = categoryDetail(find(data, "category", text(operation, "id"), "1", "2"));
            break;
        case "getRangesOfCat":
            result = categoryDetail(find(data, "category", text(operation, "id"), "3"));
            break;
        case "fileDownload":
            result = "<return>" + base64(find(data, "file", text(operation, "fileId"))) + "</return>";
            break;
        case "imageDownload":
            result = "<return>" + base64(find(data, "picture", text(operation, "imageId"))) + "</return>";
            break;
        default:
            throw new IllegalArgumentException("unknown operation " + op);
        }
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns2:" + op + "Response xmlns:ns2=\"urn:bsl\">" + result + "</ns2:" + op + "Response>"
                + "</soap:Body></soap:Envelope>";
    }

    private interface Writer {
        String write(Element item) throws Exception;
    }

    /** The items from firstResult, at most maxResults, with their count in nrTotalResult. */
    private String page(Element operation, List<Element> items, Writer writer) throws Exception {
        int first = Integer.parseInt(text(operation, "firstResult"));
        int max = Integer.parseInt(text(operation, "maxResults"));
        List<Element> page = items.subList(Math.min(first, items.size()), Math.min(first + max, items.size()));
        StringBuilder out = new StringBuilder("<return nrTotalResult=\"" + page.size() + "\">");
        for (Element item : page) {
            out.append(writer.write(item));
        }
        return out.append("</return>").toString();
    }

    private List<Element> changedSince(Element data, String kind, Element operation) {
        String since = text(operation, "sinceDate");
        List<Element> result = new ArrayList<>();
        NodeList items = data.getElementsByTagName(kind);
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            if (item.getAttribute("changed").compareTo(since) >= 0) {
                result.add(item);
            }
        }
        return result;
    }

    private String category(Element item) {
        StringBuilder out = new StringBuilder("<category type=\"" + (deleted(item) ? "DELETE" : "UPDATE") + "\">");
        out.append(element("categoryId", item.getAttribute("id")));
        out.append(element("categoryTypeId", item.getAttribute("type")));
        for (String parent : list(item, "parents")) {
            out.append(element("parentCategoryId", parent));
        }
        return out.append("</category>").toString();
    }

    /** ADD for a range created since the date, UPDATE for one only changed since, or DELETE. */
    private String range(Element item, String since) {
        String type = deleted(item) ? "DELETE" : item.getAttribute("created").compareTo(since) >= 0 ? "ADD" : "UPDATE";
        StringBuilder out = new StringBuilder("<range rangeId=\"" + escape(item.getAttribute("id")) + "\" type=\"" + type + "\">");
        out.append(element("rangeName", item.getAttribute("name")));
        out.append(element("pictureId", item.getAttribute("picture")));
        out.append(element("shortDescription", item.getAttribute("description")));
        out.append(element("presentation1", item.getAttribute("presentation")));
        out.append(element("productSelectorUrl", item.getAttribute("productsUrl")));
        for (String family : list(item, "families")) {
            out.append(element("categoriesIds", family));
        }
        return out.append("</range>").toString();
    }

    private String document(Element item) throws Exception {
        StringBuilder out = new StringBuilder("<doc type=\"" + (deleted(item) ? "DELETE" : "UPDATE") + "\">");
        out.append(element("docId", item.getAttribute("id")));
        for (String range : list(item, "ranges")) {
            out.append("<range rangeId=\"").append(escape(range)).append("\"/>");
        }
        out.append(element("title", item.getAttribute("title")));
        out.append(element("reference", item.getAttribute("reference")));
        out.append("<locale>").append(element("isoCountry", item.getAttribute("country")))
                .append(element("isoLanguage", item.getAttribute("language"))).append("</locale>");
        String fileId = item.getAttribute("fileId");
        out.append(element("id", fileId));
        Element file = findOrNull(item.getOwnerDocument().getDocumentElement(), "file", fileId);
        out.append(element("size", file == null ? "0" : String.valueOf(fileOf(file).length())));
        out.append(element("filename", item.getAttribute("filename")));
        out.append(element("extension", item.getAttribute("extension")));
        return out.append("</doc>").toString();
    }

    private String categoryDetail(Element item) {
        return "<return>" + element("id", item.getAttribute("id")) + element("categoryName", item.getAttribute("name"))
                + element("pictureId", item.getAttribute("picture")) + "</return>";
    }

    private String productsPage(Element data, String rangeId) throws NotFound {
        Element range = find(data, "range", rangeId);
        return "<html><body><h1>" + escape(range.getAttribute("name")) + "</h1><p>"
                + escape(range.getAttribute("description")) + "</p></body></html>";
    }

    private String base64(Element item) throws IOException {
        return Base64.getEncoder().encodeToString(Files.readAllBytes(fileOf(item).toPath()));
    }

    private File fileOf(Element item) {
        return new File(dataFile.getAbsoluteFile().getParentFile(), item.getAttribute("path"));
    }

    /** The item of that kind and id, not deleted and of one of the given category types if any. */
    private Element find(Element data, String kind, String id, String... types) throws NotFound {
        Element item = findOrNull(data, kind, id);
        if (item == null || deleted(item) || (types.length > 0 && !List.of(types).contains(item.getAttribute("type")))) {
            throw new NotFound(id);
        }
        return item;
    }

    private static Element findOrNull(Element data, String kind, String id) {
        NodeList items = data.getElementsByTagName(kind);
        for (int i = 0; i < items.getLength(); i++) {
            if (((Element) items.item(i)).getAttribute("id").equals(id)) {
                return (Element) items.item(i);
            }
        }
        return null;
    }

    private static boolean deleted(Element item) {
        return "true".equals(item.getAttribute("deleted"));
    }

    private static List<String> list(Element item, String attribute) {
        List<String> values = new ArrayList<>();
        for (String value : item.getAttribute(attribute).split(" ")) {
            if (!value.isEmpty()) {
                values.add(value);
            }
        }
        return values;
    }

    /** An element with its text; an empty value gives no element, as the app's parsers expect. */
    private static String element(String name, String value) {
        return value.isEmpty() ? "" : "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String text(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        throw new IllegalArgumentException("empty SOAP body");
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static class NotFound extends Exception {
        NotFound(String id) {
            super(id);
        }
    }
}
