/*
 * Stand-in for the game's servers, which can't be had: the REST server (rest.example), the avatar
 * service (avatar.example) and the sign-in server (accounts.example) over https on 127.0.0.1:443,
 * and the CDN (cdn.example) and picture server (images.example) over http on 127.0.0.1:80. It
 * serves the data folder named at start; tests call start(File) and stop() in their own JVM.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Main
{
    /** The server's key and self-signed certificate for the five .example names, from the project root. */
    private static final String KEYSTORE = "stubs/server/keystore.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Pattern JSON = Pattern.compile("/([0-9A-Fa-f-]{36})\\.json$");
    private static final Pattern PICTURE = Pattern.compile("/([0-9A-Fa-f-]{36})/(\\d\\d\\.jpg)$");
    private static final Pattern AVATAR_PICTURE = Pattern.compile("^/avatars/([^/]+)\\.jpg$");
    private static final Pattern AVATAR = Pattern.compile("^/avatar/user/([^/]+)/avatars$");

    private static HttpsServer https;
    private static HttpServer http;
    private static ExecutorService pool;
    private static Store store;
    private static Rest rest;
    /** Signed-in users by access token. */
    private static final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();

    private Main()
    {
    }

    /** Starts the servers on a data folder, stopping any that run already. */
    public static synchronized void start(File dataDir) throws IOException
    {
        stop();
        store = new Store(dataDir);
        rest = new Rest(store);
        tokens.clear();
        pool = Executors.newCachedThreadPool();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/gallery", ex -> rest(ex, true));
        https.createContext("/social", ex -> rest(ex, false));
        https.createContext("/avatar/", Main::avatar);
        https.createContext("/connect/login", Main::login);
        https.setExecutor(pool);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", Main::files);
        http.setExecutor(pool);
        https.start();
        http.start();
    }

    /** Stops the servers, if running. */
    public static synchronized void stop()
    {
        if (https != null)
        {
            https.stop(0);
            http.stop(0);
            pool.shutdownNow();
            https = null;
            http = null;
        }
    }

    /** Starts the servers on the data folder given as the argument. */
    public static void main(String[] args) throws IOException
    {
        if (args.length != 1)
        {
            System.err.println("usage: standin.server.Main DATA_FOLDER");
            System.exit(2);
        }
        start(new File(args[0]));
        System.out.println("stand-in server on 127.0.0.1:443 (https) and :80 (http), data " + args[0]);
    }

    private static SSLContext sslContext() throws IOException
    {
        try (InputStream in = new FileInputStream(KEYSTORE))
        {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, PASSWORD);
            // The first provider's TLS: under Robolectric that is Conscrypt, whose EC parameters
            // the JDK's own TLS engine can't start with.
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
    {
        if (body == null)
        {
            code = 404;
            body = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(body);
        }
    }

    private static void sendJson(HttpExchange ex, int code, JsonObject body) throws IOException
    {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject error(String error)
    {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return o;
    }

    private static JsonObject body(HttpExchange ex) throws IOException
    {
        try (InputStream in = ex.getRequestBody())
        {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A REST call: the caller is known by the access_token header; 401 when the call needs a user and there is none. */
    private static void rest(HttpExchange ex, boolean gallery) throws IOException
    {
        try
        {
            String token = ex.getRequestHeaders().getFirst("access_token");
            JsonObject user = token == null ? null : tokens.get(token);
            String userId = user == null ? null : user.get("user_id").getAsString();
            JsonObject req = body(ex);
            JsonObject answer = gallery ? rest.gallery(req, userId) : rest.social(req, userId);
            if (answer == null)
            {
                sendJson(ex, 401, error("not_signed_in"));
            }
            else
            {
                sendJson(ex, 200, answer);
            }
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            sendJson(ex, 400, error(String.valueOf(e.getMessage())));
        }
    }

    /** POST /connect/login {"user","password"}: the account's token and ids, or 401. */
    private static void login(HttpExchange ex) throws IOException
    {
        JsonObject req;
        try
        {
            req = body(ex);
        }
        catch (RuntimeException e)
        {
            sendJson(ex, 400, error("bad_request"));
            return;
        }
        JsonObject u = store.signIn(Store.str(req, "user"), Store.str(req, "password"));
        if (u == null)
        {
            sendJson(ex, 401, error("invalid_credentials"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, u);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("auth_code", UUID.randomUUID().toString());
        for (String key : new String[] {"user_id", "persona_id", "display_name", "email"})
        {
            answer.add(key, u.get(key));
        }
        sendJson(ex, 200, answer);
    }

    /** GET /avatar/user/ID/avatars: a <link> to the user's picture, or 404 when there is none. */
    private static void avatar(HttpExchange ex) throws IOException
    {
        Matcher m = AVATAR.matcher(ex.getRequestURI().getPath());
        byte[] body = null;
        if (m.matches() && store.hasAvatar(m.group(1)))
        {
            body = ("<avatars><avatar><link>http://images.example/avatars/" + m.group(1) + ".jpg</link></avatar></avatars>")
                    .getBytes(StandardCharsets.UTF_8);
        }
        send(ex, 200, "text/xml; charset=utf-8", body);
    }

    /** The CDN's GUID.json, an item's picture GUID/NN.jpg, or an avatar picture; 404 otherwise. */
    private static void files(HttpExchange ex) throws IOException
    {
        String path = ex.getRequestURI().getPath();
        Matcher m;
        if ((m = JSON.matcher(path)).find())
        {
            send(ex, 200, "application/json; charset=utf-8", store.json(m.group(1)));
        }
        else if ((m = PICTURE.matcher(path)).find())
        {
            send(ex, 200, "image/jpeg", store.picture(m.group(1), m.group(2)));
        }
        else if ((m = AVATAR_PICTURE.matcher(path)).matches())
        {
            send(ex, 200, "image/jpeg", store.avatar(m.group(1)));
        }
        else
        {
            send(ex, 404, "text/plain", null);
        }
    }
}
