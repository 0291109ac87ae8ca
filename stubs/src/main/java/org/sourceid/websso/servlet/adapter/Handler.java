/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.websso.servlet.adapter;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Answers requests under the host's /ext path. */
public interface Handler {

    void handle(HttpServletRequest req, HttpServletResponse resp) throws IOException;
}
