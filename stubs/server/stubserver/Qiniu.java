package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stands for Qiniu's upload hosts as its SDK reaches them. The SDK resolves names itself over UDP with the DNS
 * server in net.dns1 and wants a CDN answer (a CNAME), so a DNS server here answers every name with a CNAME to
 * the upload host at 127.0.0.2. That host takes the form upload (StubServer.upload) and replies with the
 * X-Reqid header the SDK requires, spelled as it compares it (the JDK's HttpServer would recase it).
 */
public class Qiniu {
    static final byte[] UPLOAD_IP = {127, 0, 0, 2};
    private final StubServer mServer;
    private DatagramSocket mDns;
    private ServerSocket mUpload;

    public Qiniu(StubServer server) {
        mServer = server;
    }

    public void start(int dnsPort, int uploadPort) throws IOException {
        mDns = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), dnsPort));
        mUpload = new ServerSocket(uploadPort, 50, InetAddress.getByAddress(UPLOAD_IP));
        daemon(new Runnable() {
            @Override
            public void run() {
                byte[] in = new byte[512];
                while (!mDns.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(in, in.length);
                        mDns.receive(p);
                        byte[] out = answer(in);
                        mDns.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                    } catch (IOException e) {
                        // closed, or a bad packet
                    }
                }
            }
        });
        daemon(new Runnable() {
            @Override
            public void run() {
                while (!mUpload.isClosed()) {
                    try {
                        final Socket s = mUpload.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        });
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        });
    }

    public void stop() throws IOException {
        mDns.close();
        mUpload.close();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-qiniu");
        t.setDaemon(true);
        t.start();
    }

    /** the query's header and question, then CNAME stub. and stub. A 127.0.0.2, TTL 600 */
    static byte[] answer(byte[] q) {
        int end = 12;
        while (q[end] != 0) {
            end += q[end] + 1;
        }
        end += 5; // root label, type, class
        ByteBuffer b = ByteBuffer.allocate(end + 34);
        b.put(q, 0, 2).putShort((short) 0x8180).putShort((short) 1).putShort((short) 2).putInt(0);
        b.put(q, 12, end - 12);
        b.putShort((short) 0xC00C).putShort((short) 5).putShort((short) 1).putInt(600).putShort((short) 6)
                .put(new byte[] {4, 's', 't', 'u', 'b', 0});
        b.putShort((short) (0xC000 | (end + 12))).putShort((short) 1).putShort((short) 1).putInt(600).putShort((short) 4)
                .put(UPLOAD_IP);
        return b.array();
    }

    /** one request per connection: POST with Content-Length */
    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int c = in.read();
                if (c < 0) {
                    return;
                }
                head.write(c);
            }
            String type = null;
            int len = 0;
            for (String line : head.toString("ISO-8859-1").split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                } else if (l.startsWith("content-length:")) {
                    len = Integer.parseInt(line.substring(15).trim());
                }
            }
            byte[] body = new byte[len];
            for (int n = 0; n < len; ) {
                int r = in.read(body, n, len - n);
                if (r < 0) {
                    return;
                }
                n += r;
            }
            String out = mServer.upload(type, body);
            byte[] b = (out == null ? "{\"error\":\"bad upload\"}" : out).getBytes(StandardCharsets.UTF_8);
            OutputStream o = s.getOutputStream();
            o.write(((out == null ? "HTTP/1.1 401 Unauthorized" : "HTTP/1.1 200 OK") + "\r\nContent-Type: application/json\r\nX-Reqid: "
                    + System.nanoTime() + "\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            o.write(b);
            o.flush();
        } catch (IOException e) {
            // client went away
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
