package uk.co.calnono.auth.pf.tools.httpclient.handlers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

import uk.co.calnono.auth.pf.tools.httpclient.model.ResponseObject;

/**
 * Turns any response, whatever its status, into a {@link ResponseObject}: status code, headers
 * (the last one of a repeated name wins) and the body as text, null when there is none.
 */
public class PfResponseHandler implements ResponseHandler<ResponseObject> {

    @Override
    public ResponseObject handleResponse(HttpResponse response) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (Header header : response.getAllHeaders()) {
            headers.put(header.getName(), header.getValue());
        }
        String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity()) : null;
        return new ResponseObject(response.getStatusLine().getStatusCode(), headers, body);
    }
}
