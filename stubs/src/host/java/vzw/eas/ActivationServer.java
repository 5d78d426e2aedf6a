/*
 * Serves one HTTP context on an ephemeral local port; start reuses the server but clears orders
 * and correlations. A request without a Basic header gets 401, unparsable XML gets 400, and an
 * unknown service gets 404. LookupOrder takes the last order matching by IMSI or IMEI and hands
 * out corr-N mapped to it, or mapped to null if none matches. ValidateCustomer and ReleaseOrder
 * find the order by that correlationID and check the question and secret, or the ICCID and IMEI.
 * Every reply echoes requestID.
 */
package vzw.eas;

import com.garrobex.oobe.vzw.http.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the carrier's activation web service (EAS self-activation): an HTTP server on
 * 127.0.0.1 answering LookupOrder, ValidateCustomer and ReleaseOrder from a table of orders.
 * Starting it points Constants.PRODUCTION_URL and TEST_URL at it.
 */
public class ActivationServer {

    /** One pending order: the line's SIM and device, its kind and how the account is verified. */
    public static class Order {
        final String imsi, imei, iccid, type;
        final boolean restricted;
        /** "001" when the account has a PIN, "002" when it is verified by SSN. */
        final String question;
        final String secret;

        public Order(String imsi, String imei, String iccid, String type, boolean restricted, String question, String secret) {
            this.imsi = imsi;
            this.imei = imei;
            this.iccid = iccid;
            this.type = type;
            this.restricted = restricted;
            this.question = question;
            this.secret = secret;
        }
    }

    public static final List<Order> orders = new ArrayList<Order>();
    private static final Map<String, Order> correlations = new HashMap<String, Order>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/eas-ws/EASSelfActivation/", ActivationServer::handle);
            server.start();
        }
        orders.clear();
        correlations.clear();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/eas-ws/EASSelfActivation/";
        Constants.PRODUCTION_URL = base;
        Constants.TEST_URL = base;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        String reply;
        try {
            Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            reply = answer(path.substring(path.lastIndexOf('/') + 1), request);
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    private static synchronized String answer(String service, Document request) {
        String requestId = text(request, "requestID");
        Order order = correlations.get(text(request, "correlationID"));
        Map<String, String> body = new java.util.LinkedHashMap<String, String>();
        String correlationId = text(request, "correlationID");
        if (service.equals("LookupOrder")) {
            Order found = null;
            for (Order o : orders) {
                if (o.imsi.equals(text(request, "imsi")) || o.imei.equals(text(request, "imei"))) {
                    found = o;
                }
            }
            correlationId = "corr-" + (correlations.size() + 1);
            correlations.put(correlationId, found);
            body.put("errorCode", "00000");
            body.put("orderFound", found != null ? "Y" : "N");
            if (found != null) {
                body.put("securityQuestionID", found.question);
                body.put("accountRestricted", found.restricted ? "Y" : "N");
                body.put("orderType", found.type);
            }
        } else if (service.equals("ValidateCustomer")) {
            body.put("errorCode", order == null ? "00001" : "00000");
            body.put("customerValidated", order != null && order.question.equals(text(request, "securityQuestionID"))
                    && order.secret.equals(text(request, "securityResponse")) ? "Y" : "N");
        } else if (service.equals("ReleaseOrder")) {
            boolean known = order != null && order.iccid.equals(text(request, "iccId")) && order.imei.equals(text(request, "imei"));
            body.put("errorCode", known ? "00000" : "00007");
        } else {
            return null;
        }
        StringBuilder xml = new StringBuilder("<service><serviceHeader><requestID>").append(requestId)
                .append("</requestID><correlationID>").append(correlationId).append("</correlationID></serviceHeader><serviceBody>");
        for (Map.Entry<String, String> e : body.entrySet()) {
            xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
        }
        return xml.append("</serviceBody></service>").toString();
    }
}
