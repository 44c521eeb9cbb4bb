/*
 * Stand-in for the station's live stream server (Playback.STREAM_URL), which cannot be had here.
 * Serves an endless live AAC stream over HTTPS at /live on 127.0.0.1:443: the ADTS frames of the
 * given file, played in a loop and paced in real time by each frame's own duration, each frame
 * flushed as it is sent. The host name reaches it through the hosts file that the build writes.
 * Prints "ready" once it listens, and serves until the process is stopped.
 *
 *   java stubs/StreamServer.java <ADTS file> <PKCS12 key store> <store password>
 */
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StreamServer {
    private static final int[] SAMPLE_RATES =
        {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    /** One ADTS frame: where it starts, how long it is and how many nanoseconds it plays. */
    record Frame(int offset, int length, long nanos) {}

    public static void main(String[] args) throws Exception {
        byte[] data = Files.readAllBytes(Path.of(args[0]));
        List<Frame> frames = frames(data);
        if (frames.isEmpty()) throw new IllegalArgumentException("no ADTS frames in " + args[0]);

        char[] password = args[2].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/live", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/aac");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                long start = System.nanoTime();
                long played = 0;
                for (int i = 0; ; i = (i + 1) % frames.size()) {
                    Frame frame = frames.get(i);
                    out.write(data, frame.offset(), frame.length());
                    out.flush();
                    played += frame.nanos();
                    long ahead = start + played - System.nanoTime();
                    if (ahead > 0) Thread.sleep(ahead / 1_000_000, (int) (ahead % 1_000_000));
                }
            } catch (IOException | InterruptedException listenerLeft) {
                exchange.close();
            }
        });
        server.start();
        System.out.println("ready");
    }

    /** Splits the file at its ADTS headers (sync word 0xFFF); stops at the first byte that is not one. */
    static List<Frame> frames(byte[] data) {
        List<Frame> frames = new ArrayList<>();
        int offset = 0;
        while (offset + 7 <= data.length
                && (data[offset] & 0xFF) == 0xFF && (data[offset + 1] & 0xF0) == 0xF0) {
            int rate = SAMPLE_RATES[(data[offset + 2] >> 2) & 0x0F];
            int length = ((data[offset + 3] & 0x03) << 11) | ((data[offset + 4] & 0xFF) << 3)
                | ((data[offset + 5] & 0xE0) >> 5);
            int blocks = (data[offset + 6] & 0x03) + 1;
            if (length < 7 || offset + length > data.length) break;
            frames.add(new Frame(offset, length, blocks * 1024L * 1_000_000_000L / rate));
            offset += length;
        }
        return frames;
    }
}
