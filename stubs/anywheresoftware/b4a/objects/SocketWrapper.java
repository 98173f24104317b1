// Stand-in for B4A's SocketWrapper (UDP part): only the members this app calls.
package anywheresoftware.b4a.objects;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import anywheresoftware.b4a.BA;

public class SocketWrapper {
    /** Sends leave the main thread, in order. */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "UDP send");
        thread.setDaemon(true);
        return thread;
    });

    public static class UDPSocket {
        private DatagramSocket socket;
        private Thread receiver;

        /** Binds the port (0: any); with a buffer it receives and raises <event>_packetarrived. */
        public void Initialize(final BA ba, final String event, int port, final int bufferSize) throws IOException {
            final DatagramSocket bound = new DatagramSocket(port);
            socket = bound;
            if (bufferSize <= 0) return;
            receiver = new Thread(() -> {
                while (!bound.isClosed()) {
                    UDPPacket packet = new UDPPacket();
                    packet.packet = new DatagramPacket(new byte[bufferSize], bufferSize);
                    try {
                        bound.receive(packet.packet);
                    } catch (IOException e) {
                        return;
                    }
                    ba.raiseEventFromUI(this, event + "_packetarrived", packet);
                }
            }, "UDP receive " + port);
            receiver.setDaemon(true);
            receiver.start();
        }

        public boolean IsInitialized() {
            return socket != null;
        }

        public void Send(final UDPPacket packet) {
            final DatagramSocket from = socket;
            sender.execute(() -> {
                try {
                    packet.packet.setAddress(InetAddress.getByName(packet.host));
                    from.send(packet.packet);
                } catch (IOException e) {
                    Log.w("B4A", "UDP send failed", e);
                }
            });
        }

        /** The port is free when this returns: the receiving thread has let go of it. */
        public void Close() throws InterruptedException {
            if (socket != null) socket.close();
            if (receiver != null) receiver.join();
            socket = null;
            receiver = null;
        }

        public static class UDPPacket {
            private DatagramPacket packet;
            private String host;

            public void Initialize(byte[] data, String host, int port) {
                packet = new DatagramPacket(data, data.length);
                packet.setPort(port);
                this.host = host;
            }

            public byte[] getData() {
                return packet.getData();
            }

            public int getOffset() {
                return packet.getOffset();
            }

            public int getLength() {
                return packet.getLength();
            }

            /** The sender's address, for a packet received. */
            public String getHostAddress() {
                return packet.getAddress().getHostAddress();
            }
        }
    }
}
