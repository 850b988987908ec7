// Stand-in for the public radar image server that the app reads (it can't be reached here): a
// small HTTP server on 127.0.0.1 with the same paths. For any product it lists six frames, six
// minutes apart, the newest at or before now (hours old for a stale station), draws each frame
// from its time, and draws each overlay layer; a station that is down has no loop page.
package radarserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Every request goes through handle, which tests the path against the loop, frame and layer
 * patterns in that order and answers 404 with no body otherwise, including a down station's loop
 * page. Loop pages carry UTC stamps that the frame handler later parses back out of the path;
 * images are drawn shapes rather than real radar scans, encoded to PNG in memory before sending.
 */
public class StandInRadarServer {
    static final Pattern LOOP = Pattern.compile("/products/IDR(\\w\\w)(\\w)\\.loop\\.shtml");
    static final Pattern FRAME = Pattern.compile("/radar/IDR\\w\\w\\w\\.T\\.(\\d{12})\\.png");
    static final Pattern LAYER = Pattern.compile("/products/radar_transparencies/IDR\\w\\w\\w\\.(\\w+)\\.png");
    static final long SIX_MINUTES = 6 * 60 * 1000L;
    static final long STALE_AGE = 3 * 60 * 60 * 1000L;

    final HttpServer server;
    final Set<String> down;
    final Set<String> stale;

    /**
     * Starts on a free port of 127.0.0.1. down: station ids (such as "03") with no loop page;
     * stale: station ids whose frames are three hours old.
     */
    public StandInRadarServer(Collection<String> down, Collection<String> stale) throws IOException {
        this.down = new HashSet<>(down);
        this.stale = new HashSet<>(stale);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address for the app's "RadarServer" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher loop = LOOP.matcher(path);
        Matcher frame = FRAME.matcher(path);
        Matcher layer = LAYER.matcher(path);
        if (loop.matches() && !down.contains(loop.group(1))) {
            reply(exchange, "text/html", loopPage(loop.group(1), loop.group(2)).getBytes(StandardCharsets.UTF_8));
        } else if (frame.matches()) {
            reply(exchange, "image/png", png(drawFrame(frame.group(1))));
        } else if (layer.matches()) {
            reply(exchange, "image/png", png(drawLayer(layer.group(1))));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    String loopPage(String station, String range) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long newest = System.currentTimeMillis() / SIX_MINUTES * SIX_MINUTES;
        if (stale.contains(station))
            newest -= STALE_AGE;
        StringBuilder page = new StringBuilder("<html><script>\n");
        for (int i = 0; i < 6; i++) {
            String time = format.format(new Date(newest - (5 - i) * SIX_MINUTES));
            page.append("theImageNames[").append(i).append("] = \"/radar/IDR").append(station).append(range)
                    .append(".T.").append(time).append(".png\";\n");
        }
        return page.append("</script></html>\n").toString();
    }

    /** A rain cell whose place and size follow the frame's time, so frames differ. */
    static BufferedImage drawFrame(String time) {
        // Only the HH and mm digits count, so frames a day apart look alike; 0930 gives 570
        // minutes, a 90-pixel cell at (390, 110).
        int minutes = Integer.parseInt(time.substring(8, 10)) * 60 + Integer.parseInt(time.substring(10, 12));
        BufferedImage image = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(40, 120, 255, 200));
        int size = 60 + minutes % 60;
        g.fillOval(minutes * 7 % 400, minutes * 3 % 400, size, size);
        g.dispose();
        return image;
    }

    /** A layer-specific shape on a transparent (the background: filled) image. */
    static BufferedImage drawLayer(String name) {
        BufferedImage image = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        int shade = Math.abs(name.hashCode()) % 200;
        g.setColor(new Color(shade, 200 - shade / 2, 120));
        if (name.equals("background"))
            g.fillRect(0, 0, 512, 512);
        else
            g.drawOval(256 - shade, 256 - shade, 2 * shade, 2 * shade);
        g.dispose();
        return image;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
