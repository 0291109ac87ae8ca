/*
 * Serves a polling endpoint that gives a client the notification waiting for one user. Each
 * request reads the "user" parameter and takes that user's entry out of the shared GlobalStorage.
 * It then answers HTTP 200 with an AuthnState whose status says whether a notification was found,
 * carrying it as the model when present. CORS headers are added before anything else, so browser
 * pages on other origins can read the answer.
 */
package uk.co.calnono.auth.pf.plugins.example.notification;

import com.pingidentity.access.BaseUrlAccessor;
import com.pingidentity.sdk.api.authn.model.AuthnState;
import com.pingidentity.sdk.api.authn.util.AuthnApiSupport;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.websso.servlet.adapter.Handler;

import uk.co.calnono.auth.pf.plugins.example.model.NotificationMockModel;
import uk.co.calnono.auth.pf.plugins.example.storage.GlobalStorage;

public class NotificationHandler implements Handler {

	private AuthnApiSupport apiSupport = AuthnApiSupport.getDefault();

	private final GlobalStorage globalStorage;

	public NotificationHandler(GlobalStorage globalStorage) {
		this.globalStorage = globalStorage;
	}
	
	@Override
	public void handle(HttpServletRequest req, HttpServletResponse resp) throws IOException {

		disableCors(resp);

		System.out.println("NotificationMock");

		System.out.println(req);

		String userid = req.getParameter("user");

		String baseUrl = BaseUrlAccessor.getCurrentBaseUrl() + "/ext";

		// The key is the raw "user" parameter, which is null when the parameter is absent;
		// removeValue rather than getValue is used so a found entry is taken out of storage by
		// this poll.
		NotificationMockModel notification = (NotificationMockModel)globalStorage.removeValue(userid);
		
		// A missing entry still yields HTTP 200, only with status NO_NOTIFICATIONS and no model,
		// so clients must branch on the status and not on the HTTP code.
		if (notification == null) {
			AuthnState<Void> state = new AuthnState<Void>("none", baseUrl);			
			state.setStatus("NO_NOTIFICATIONS");
			apiSupport.writeResponse(req, resp, HttpServletResponse.SC_OK, state);
			return;
		}
		
		AuthnState<NotificationMockModel> state = new AuthnState<NotificationMockModel>("none", baseUrl);
		state.setStatus("NOTIFICATION_AVAILABLE");
		state.setModel(notification);
		
		System.out.println(notification);
		
		apiSupport.writeResponse(req, resp, HttpServletResponse.SC_OK, state);
	}

	/**
	 * Adds headers allowing any origin, the listed methods and the listed request headers;
	 * addHeader appends, so headers already on the response are kept alongside these.
	 */
	public static void disableCors(HttpServletResponse response) {
		response.addHeader("Access-Control-Allow-Origin", "*");
		response.addHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS, PUT, DELETE, HEAD");
		response.addHeader("Access-Control-Allow-Headers", "X-PINGOTHER, Origin, X-Requested-With, Content-Type, Accept");
	}
}
