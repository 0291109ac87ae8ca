package uk.co.calnono.auth.pf.tools.httpclient.handlers;

import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.protocol.HttpContext;

import uk.co.calnono.auth.pf.tools.httpclient.configuration.PfHttpClientRetryConfiguration;

/**
 * Strategy used to indicate whether a request should be retried after receiving an unexpected response.
 * Configure the retry behaviour for delays and error codes using the retry configuration
 */

public class PfServiceUnavailableRetryHandler implements ServiceUnavailableRetryStrategy {

	// Private property used as a logging utility
	private final Log log = LogFactory.getLog(PfServiceUnavailableRetryHandler.class);

	// Delay to wait before the next retry, computed on each retry decision
	private long waitPeriod = 0;
	
	// Configuration holder
	private final PfHttpClientRetryConfiguration retryConfig;
    
	/**
	 * Constructor to set retry strategy behaviour parameters
	 * @param theRetryConfig - Object used to define the retry configuration
	 */
	public PfServiceUnavailableRetryHandler(PfHttpClientRetryConfiguration theRetryConfig) {
		retryConfig = theRetryConfig;
	}

	/**
	 * Called after each response; returning true makes the client wait getRetryInterval()
	 * milliseconds and resend.
	 */
	@Override
	public boolean retryRequest(HttpResponse response, int executionCount, HttpContext context) {
		log.debug("Calculating retry strategy...");
		/* We put an upper threshold on the number of retries and
		 * then retry only for the configured http status codes */
		if (executionCount <= this.retryConfig.getMaxRetries()) {
			// Only the configured status codes are retried; any other code, or reaching the
			// maximum, hands the response back unchanged.
			if (this.retryConfig.getErrorCodes().contains(response.getStatusLine().getStatusCode())) {
				// Delay taken from the Retry-After header, if any
				Long retryAfter = this.retryConfig.delayFromRetryAfterHeader(response);
				
				// If no retry-after delay is available, use the configured interval
				this.waitPeriod = Objects.requireNonNullElseGet(retryAfter, () -> this.retryConfig.getRetryInterval(executionCount));
		        // A Retry-After value from the response takes precedence over the configured
		        // interval.
		        return true;
		    }
		}
	    return false;
	}

	/**
	 * Holds the delay set by the last retryRequest that returned true; it stays 0 until one does.
	 */
	@Override
	public long getRetryInterval() {
		// Return the computed delay period
		return this.waitPeriod;
	}
}
