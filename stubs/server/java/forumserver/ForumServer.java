package forumserver;

import java.io.File;
import java.net.InetAddress;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.webserver.WebServer;

/**
 * Stands in for the forum's XML-RPC API (the forum web site's server, which can't be had here): serves
 * the methods of the forum protocol on 127.0.0.1 with Apache XML-RPC's WebServer, each call handed by
 * its method name to a {@link ForumData} loaded from a data file. Run: {@code ForumServer <port> <data file>}.
 */
public class ForumServer {
    private final WebServer web;

    private ForumServer(WebServer web) {
        this.web = web;
    }

    /** Starts serving dataFile on 127.0.0.1:port (0 = a free port). */
    public static ForumServer start(int port, File dataFile) throws Exception {
        ForumData data = new ForumData(dataFile);
        WebServer web = new WebServer(port, InetAddress.getByName("127.0.0.1")) {
            @Override
            public synchronized void shutdown() {
                super.shutdown();
                try {
                    serverSocket.close(); // refuse connections at once, not when accept next times out
                } catch (Exception e) {
                    // already closed
                }
            }

            @Override
            public void log(Throwable error) {
                if (!serverSocket.isClosed()) // the accept that stop() ends is no error
                    super.log(error);
            }
        };
        web.getXmlRpcServer().setHandlerMapping(name -> request -> {
            Object[] params = new Object[request.getParameterCount()];
            for (int i = 0; i < params.length; i++) params[i] = request.getParameter(i);
            Object result;
            try {
                result = data.call(name, params);
            } catch (RuntimeException e) {
                throw new XmlRpcException("Bad call of " + name + ": " + e, e);
            }
            if (result == null) throw new XmlRpcNoSuchHandlerException("No such method: " + name);
            return result;
        });
        web.start();
        return new ForumServer(web);
    }

    public int getPort() {
        return web.getPort();
    }

    public void stop() {
        web.shutdown();
    }

    public static void main(String[] args) throws Exception {
        ForumServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Forum stand-in serving " + args[1] + " at http://127.0.0.1:" + server.getPort() + "/xmlrpc");
    }
}
