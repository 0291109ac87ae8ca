package uk.co.calnono.auth.pf.engine.orchestrator.context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import uk.co.calnono.auth.pf.engine.context.ServletContext;

/**
 * Request wrapper to be able to set the type of the request to a GET,
 * without any content type.
 */
public class GetApiRequestWrapper extends HttpServletRequestWrapper {
	public GetApiRequestWrapper(HttpServletRequest request) {
		super(request);
	}
	@Override
	public String getContentType() {
		return null;
	}
	@Override
	public String getMethod() {
		return "GET";
	}
	/**
	 * Returns a copy of the context whose request reports GET and no content type. All other
	 * request data is delegated to the original request.
	 */
	public static ServletContext resetRequest(ServletContext srvCtx) {
		return srvCtx.copy(new GetApiRequestWrapper(srvCtx.getReq()));
	}
}
