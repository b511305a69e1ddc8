// Stand-in for the app's backend (editprofile.php and forgot.php on backend.example), which can't be
// had here. It serves HTTPS on 127.0.0.1:443 with a self-signed certificate for backend.example
// (target/backend.p12, made with keytool when missing). Its users are read from users.csv beside
// it and kept in memory; the mail server is not rebuilt, so a reset mail goes to target/outbox.txt.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {

    private static final char[] STORE_PASSWORD = "changeit".toCharArray();
    private static final Path OUTBOX = Paths.get("target/outbox.txt");

    /** email to names, phone, country and password; the server handles one exchange at a time */
    private static final Map<String, String[]> users = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get("stubs/backend/users.csv"), UTF_8)) {
            String[] user = line.split(",");
            users.put(user[0], Arrays.copyOfRange(user, 1, 5));
        }
        Path store = Paths.get("target/backend.p12");
        if (!Files.exists(store)) {
            Files.createDirectories(store.getParent());
            new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", store.toString(), "-storepass", "changeit", "-alias", "backend",
                    "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=backend.example",
                    "-ext", "SAN=dns:backend.example").inheritIO().start().waitFor();
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keyStore.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/soccerpredictions/editprofile.php", Backend::editProfile);
        server.createContext("/soccerpredictions/forgot.php", Backend::forgot);
        server.start();
        System.out.println("backend on https://backend.example (127.0.0.1:443)");
    }

    /** A form POST of names, email, phone and country updates the user with that email. */
    private static void editProfile(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        String[] user = users.get(form.get("email"));
        if (user == null) {
            reply(exchange, "text/html", "Profile Update Unsuccessfull...Try again");
            return;
        }
        user[0] = form.get("names");
        user[1] = form.get("phone");
        user[2] = form.get("country");
        reply(exchange, "text/html", "Your profile has been update successfully");
    }

    /** Mails the user with the ?email= of the query a new password; statusCode 200, 404 or 500. */
    private static void forgot(HttpExchange exchange) throws IOException {
        String email = form(exchange.getRequestURI().getRawQuery()).get("email");
        String[] user = users.get(email);
        int statusCode = 404;
        if (user != null) {
            String password = new BigInteger(60, new SecureRandom()).toString(36);
            try {
                Files.write(OUTBOX, ("To: " + email + "\nSubject: Your new password\n\n" + password + "\n\n").getBytes(UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                user[3] = password;
                statusCode = 200;
            } catch (IOException e) {
                statusCode = 500;
            }
        }
        reply(exchange, "application/json", "{\"statusCode\":" + statusCode + "}");
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                values.put(URLDecoder.decode(nameValue[0], UTF_8), URLDecoder.decode(nameValue[1], UTF_8));
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
