// Stand-in for the SDK's order server: creates orders and signs data on 127.0.0.1.
package orderserver;

import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class OrderServer {
	// Starts the server on a free port and gives the port back.
	public static int start() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		final String key = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/single_huawei/order", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String appId = form(exchange).get("plat_app_id");
				answer(exchange, appId == null || appId.isEmpty() ? "{\"status\":0}"
						: "{\"status\":1,\"data\":{\"orderId\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}}");
			}
		});
		server.createContext("/single_huawei/rasSign", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String sign = PaySignUtil.rsaSign(String.valueOf(form(exchange).get("strData")), key);
				answer(exchange, "{\"status\":1,\"data\":{\"sign\":\"" + sign + "\"}}");
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
		for (String pair : (in.hasNext() ? in.next() : "").split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return form;
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
