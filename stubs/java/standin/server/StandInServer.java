/*
 * STAND-IN (stubs/): a small working replacement for the app's backend server, which cannot be had
 * here. Worked out from the app's callers; not the real service. REST on one port (the app's
 * server_url), socket.io 0.9 on the next port. All state is in memory.
 *
 * Start:  java -cp <classes>:gson-2.10.1.jar standin.server.StandInServer [restPort [socketPort]]
 * Tests:  new StandInServer(port, port + 1).start(); ... reset(); ... stop();
 *
 * Billing is a stand-in too: every member is unpaid, payment zones point at a plain payment page
 * that takes no payment, and only a test's own setPaid call makes a member paid.
 */
package standin.server;

import java.io.IOException;

import standin.server.Store.Member;

public class StandInServer {

    private final int restPort;
    private final int socketPort;
    private final Store store = new Store();
    private final RestApi rest;
    private final SocketIoServer socket;

    public StandInServer(int restPort, int socketPort) {
        this.restPort = restPort;
        this.socketPort = socketPort;
        this.rest = new RestApi(store, this);
        this.socket = new SocketIoServer(store, rest, restPort);
    }

    SocketIoServer socket() {
        return socket;
    }

    public void start() throws IOException {
        rest.start(restPort);
        socket.start(socketPort);
    }

    public void stop() {
        socket.stop();
        rest.stop();
    }

    /** Clears all state (accounts, tokens, mail, feed...) and closes open sockets. */
    public void reset() {
        socket.closeAll();
        synchronized (store) {
            store.reset();
        }
    }

    /** Test-only: marks a member paid (or unpaid again), with an active subscription while paid. */
    public void setPaid(String userId, boolean paid) {
        synchronized (store) {
            Member m = store.members.get(userId);
            if (m == null) {
                throw new IllegalArgumentException("no member " + userId);
            }
            m.paid = paid;
            m.subscriptionActive = paid;
            if (paid && m.orderId == null) {
                m.orderId = store.newId();
                m.payments.add(RestApi.obj("paid", "Full Membership, 1 month", "amount", "29.99",
                        "add_date", java.time.LocalDate.now().toString(), "status", "paid", "processed", "1"));
            }
        }
    }

    /** Test lookup: the id of the member with this e-mail, phone or screen name, or null. */
    public String findUserId(String emailOrLogin) {
        synchronized (store) {
            Member m = store.findAccount(emailOrLogin);
            return m == null ? null : m.id;
        }
    }

    /** Test lookup: the cancel code the member would have received by e-mail, or null. */
    public String getCancelCode(String userId) {
        synchronized (store) {
            Member m = store.members.get(userId);
            return m == null ? null : m.cancelCode;
        }
    }

    /** Test lookup: the push registration id the member's app last sent, or null. */
    public String getPushRegistrationId(String userId) {
        synchronized (store) {
            Member m = store.members.get(userId);
            return m == null ? null : m.pushRegistrationId;
        }
    }

    /** Test lookup: the parameters of each tracking request of this kind (install, pushDelivery, pushClick...). */
    public java.util.List<String> getRecords(String kind) {
        java.util.List<String> result = new java.util.ArrayList<>();
        synchronized (store) {
            for (com.google.gson.JsonObject rec : store.records) {
                if (rec.get("kind").getAsString().equals(kind)) {
                    result.add(rec.get("params").toString());
                }
            }
        }
        return result;
    }

    /** Test-only: the minimum app version the server reports (0 by default). */
    public void setMinAppVersion(int version) {
        synchronized (store) {
            store.minAppVersion = version;
        }
    }

    /** Test-only: while on, every REST call is answered 503, down for maintenance (off by default). */
    public void setMaintenance(boolean on) {
        synchronized (store) {
            store.maintenance = on;
        }
    }

    public int getRestPort() {
        return restPort;
    }

    public int getSocketPort() {
        return socketPort;
    }

    public static void main(String[] args) throws IOException {
        int restPort = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : restPort + 1;
        StandInServer server = new StandInServer(restPort, socketPort);
        server.start();
        System.out.println("Stand-in server: REST on http://localhost:" + restPort
                + " , socket.io 0.9 on http://localhost:" + socketPort + " (Ctrl-C to stop)");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }
}
