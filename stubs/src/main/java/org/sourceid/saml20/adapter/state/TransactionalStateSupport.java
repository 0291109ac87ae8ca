/* Stand-in for PingFederate's SDK (not served here): only what this project calls, written from its callers. */
package org.sourceid.saml20.adapter.state;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** State of one transaction, kept in the HTTP session under the resume path. */
public class TransactionalStateSupport {

    private final String resumePath;

    public TransactionalStateSupport(String resumePath) {
        this.resumePath = resumePath;
    }

    private String key(String key) {
        return resumePath + "|" + key;
    }

    public Object getAttribute(String key, HttpServletRequest req, HttpServletResponse resp) {
        HttpSession session = req.getSession(false);
        return session == null ? null : session.getAttribute(key(key));
    }

    public void setAttribute(String key, Object value, HttpServletRequest req, HttpServletResponse resp) {
        req.getSession().setAttribute(key(key), value);
    }

    public Object removeAttribute(String key, HttpServletRequest req, HttpServletResponse resp) {
        HttpSession session = req.getSession(false);
        if (session == null) {
            return null;
        }
        Object value = session.getAttribute(key(key));
        session.removeAttribute(key(key));
        return value;
    }
}
