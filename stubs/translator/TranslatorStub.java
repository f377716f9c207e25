/*
 * Stand-in for the translation web service that RuntimeTranslator calls (outside code that
 * can't be had here). It speaks the same protocol: POST the UTF-8 text to /translate?lang=xx and
 * the answer is the text "translated". Real translation is out of reach, so the answer is the
 * request's text marked with the target language: "[xx] text".
 *
 * Start it by hand with: java stubs/translator/TranslatorStub.java 8765
 * (the port of R.string.translator_url). The tests start it themselves.
 */
package translator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class TranslatorStub {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/translate", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String lang = null;
                String query = exchange.getRequestURI().getRawQuery();
                if (query != null) {
                    for (String pair : query.split("&")) {
                        if (pair.startsWith("lang=")) {
                            lang = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                        }
                    }
                }
                byte[] answer;
                int status;
                if (!"POST".equals(exchange.getRequestMethod()) || lang == null || lang.isEmpty()) {
                    status = 400;
                    answer = "POST the text to /translate?lang=xx".getBytes(StandardCharsets.UTF_8);
                } else {
                    status = 200;
                    String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    answer = ("[" + lang + "] " + text).getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
                exchange.sendResponseHeaders(status, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Translator stand-in on http://localhost:" + port + "/translate");
    }
}
