/*
 * Creates daemon threads, which do not keep the JVM from exiting, named by kind: kind 0, which
 * DnsResolver's pool uses, gives "cms-doh", and any other kind gives "cms-warmup".
 */
package app.channel;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                Thread thread = new Thread(runnable, "cms-doh");
                thread.setDaemon(true);
                return thread;
            default:
                Thread thread2 = new Thread(runnable, "cms-warmup");
                thread2.setDaemon(true);
                return thread2;
        }
    }
}
