/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.websso.servlet.adapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The handlers adapters register, by path under /ext; a later registration of a path replaces the earlier. */
public final class HandlerRegistry {

    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();

    private HandlerRegistry() {
    }

    public static void registerHandler(String path, Handler handler) {
        HANDLERS.put(path, handler);
    }

    public static Handler getHandler(String path) {
        return HANDLERS.get(path);
    }
}
