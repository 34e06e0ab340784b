/* Stand-in for the org.appwork library's SingleAppInstance: one running instance per application root, held by a file lock; a second start
 * hands its arguments to the running one over a localhost socket whose port is kept in a file beside the lock. */
package org.appwork.utils.singleapp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.appwork.utils.Application;
import org.appwork.utils.IO;
import org.appwork.utils.logging.Log;

public class SingleAppInstance {

    private final String            appID;
    private final File              lockFile;
    private final File              portFile;
    private InstanceMessageListener listener;
    private FileChannel             channel;
    private FileLock                lock;
    private ServerSocket            server;

    public SingleAppInstance(final String appID) {
        this.appID = appID;
        lockFile = Application.getResource("tmp/" + appID + ".lock");
        portFile = Application.getResource("tmp/" + appID + ".port");
    }

    public void setInstanceMessageListener(final InstanceMessageListener l) {
        listener = l;
    }

    /** claims the instance lock and starts listening for the arguments of later starts */
    public synchronized void start() throws AnotherInstanceRunningException, UncheckableInstanceException {
        try {
            lockFile.getParentFile().mkdirs();
            channel = new RandomAccessFile(lockFile, "rw").getChannel();
            try {
                lock = channel.tryLock();
            } catch (final OverlappingFileLockException e) {
                lock = null;
            }
            if (lock == null) {
                channel.close();
                throw new AnotherInstanceRunningException(appID);
            }
            server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
            IO.writeStringToFile(portFile, String.valueOf(server.getLocalPort()));
        } catch (final IOException e) {
            throw new UncheckableInstanceException(e);
        }
        final Thread t = new Thread("SingleAppInstance " + appID) {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        final DataInputStream in = new DataInputStream(s.getInputStream());
                        final String[] args = new String[in.readInt()];
                        for (int i = 0; i < args.length; i++) {
                            args[i] = in.readUTF();
                        }
                        if (listener != null) listener.parseMessage(args);
                    } catch (final Throwable e) {
                        if (!server.isClosed()) Log.exception(e);
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** stops listening and frees the lock, so a new start becomes the running instance */
    public synchronized void exit() {
        try {
            if (server != null) server.close();
            if (lock != null) lock.release();
            if (channel != null) channel.close();
        } catch (final IOException e) {
            Log.exception(e);
        }
    }

    /** hands args to the instance that holds the lock (waits up to 10 s for it to publish its port) */
    public void sendToRunningInstance(final String[] args) {
        final long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(IO.readFileToString(portFile).trim()))) {
                final DataOutputStream out = new DataOutputStream(s.getOutputStream());
                out.writeInt(args.length);
                for (final String a : args) {
                    out.writeUTF(a);
                }
                out.flush();
                return;
            } catch (final Exception e) {
                if (System.currentTimeMillis() > end) {
                    Log.exception(e);
                    return;
                }
                try {
                    Thread.sleep(250);
                } catch (final InterruptedException e1) {
                    return;
                }
            }
        }
    }
}
