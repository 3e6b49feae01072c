package com.zenreren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the carrier-billing server (host api.ipayy.com, over http and https): detect the
 * customer, send an OTP, take the payment. It sees no carrier network, so it never detects a
 * customer: the checkout asks for the operator and number. The OTP it would send by SMS is kept
 * for the number ({@link #lastOtp}). A payment with the right OTP is refused for want of balance:
 * the account is unpaid unless a test's own call, {@link #answerPaid}, says otherwise.
 */
public final class BillingServer implements HttpHandler {

    private static volatile boolean paid;
    private static final Map<String, String[]> pending = new ConcurrentHashMap<>();
    private static final Map<String, String> sms = new ConcurrentHashMap<>();
    private static final AtomicInteger transactions = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    /** For tests only: whether payments with the right OTP go through. */
    public static void answerPaid(boolean value) {
        paid = value;
    }

    /** The OTP last sent by SMS to {@code msisdn}, or null. */
    public static String lastOtp(String msisdn) {
        return sms.get(msisdn);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api.ipayy.com".length());
        String body = StubServer.body(exchange);
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, "text/plain", "POST only");
        } else if (path.equals("/v001/c/dc/detectcustomer")) {
            detect(exchange, body);
        } else if (path.equals("/v001/c/nweb/genotpwd")) {
            xml(exchange, error("CUSTOMER_NOT_DETECTED", "The customer was not detected; give the mobile number."));
        } else if (path.equals("/v001/c/nweb/genotpwr")) {
            xml(exchange, generateOtp(body));
        } else if (path.equals("/v001/c/web/dopayment")) {
            xml(exchange, pay(body));
        } else {
            StubServer.send(exchange, 404, "text/plain", "no such path " + path);
        }
    }

    private static void detect(HttpExchange exchange, String body) throws IOException {
        try {
            JSONObject request = new JSONObject(body);
            if (request.optString("merchant_key").isEmpty() || request.optString("request_id").isEmpty()) {
                StubServer.send(exchange, 400, "text/plain", "merchant_key and request_id are required");
                return;
            }
            JSONObject answer = new JSONObject();
            answer.put("discovered", false);
            answer.put("request_id", request.getString("request_id"));
            StubServer.send(exchange, 200, "application/json", answer.toString());
        } catch (JSONException e) {
            StubServer.send(exchange, 400, "text/plain", "bad JSON: " + e.getMessage());
        }
    }

    private String generateOtp(String body) {
        String token = tag(body, "request-token-id");
        String msisdn = tag(body, "msisdn");
        String itemId = tag(body, "item-id");
        double price;
        try {
            price = Double.parseDouble(tag(body, "price"));
        } catch (RuntimeException e) {
            price = 0;
        }
        if (tag(body, "merchant-key") == null || token == null || itemId == null) {
            return error("BAD_REQUEST", "merchant-key, request-token-id and item-id are required.");
        }
        if (msisdn == null || !msisdn.matches("91\\d{10}")) {
            return error("INVALID_MSISDN", "The mobile number is not valid.");
        }
        if (!(price > 0)) {
            return error("INVALID_PRICE", "The price must be above zero.");
        }
        String otp = String.format("%06d", random.nextInt(1000000));
        pending.put(token, new String[] {otp, msisdn, String.valueOf(price)});
        sms.put(msisdn, otp);
        return "<generate-otp-response><status>success</status><item-id>" + escape(itemId)
                + "</item-id><request-token-id>" + escape(token) + "</request-token-id></generate-otp-response>";
    }

    private static String pay(String body) {
        String token = tag(body, "request-token-id");
        String[] request = token == null ? null : pending.get(token);
        if (tag(body, "merchant-key") == null || request == null) {
            return error("UNKNOWN_REQUEST", "No OTP was sent for this request.");
        }
        if (!request[0].equals(tag(body, "otp-code"))) {
            return error("OTP_MISMATCH", "The OTP does not match.");
        }
        pending.remove(token);
        String transaction = "TXN" + transactions.incrementAndGet();
        if (paid) {
            return "<payment-response><status>success</status><transaction-id>" + transaction
                    + "</transaction-id><amount>" + request[2] + "</amount></payment-response>";
        }
        return "<payment-response><status>failed</status><error-message>Insufficient balance on "
                + request[1] + "</error-message><transaction-id>" + transaction + "</transaction-id></payment-response>";
    }

    private static String error(String code, String description) {
        return "<error-response><error-response-code>" + code + "</error-response-code><error-description>"
                + description + "</error-description></error-response>";
    }

    private static void xml(HttpExchange exchange, String body) throws IOException {
        StubServer.send(exchange, 200, "application/xml", body);
    }

    /** The text of the first element {@code name} in {@code xml}, unescaped; null if absent or empty. */
    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find() || m.group(1).isEmpty()) {
            return null;
        }
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
