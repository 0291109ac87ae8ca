package uk.co.calnono.auth.pf.tools.httpclient.handlers;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

import uk.co.calnono.auth.pf.tools.httpclient.configuration.PfHttpClientRetryConfiguration;

/** This class defines the behaviour the adapter has in case of a failure, which exceptions should be handled or excluded with
 *  different handling strategies which can be defined
 */
public class PfHttpRequestRetryHandler implements HttpRequestRetryHandler {
	
	// Logger
	private final Log log = LogFactory.getLog(PfHttpRequestRetryHandler.class);
	
	// Instance variables
	private final PfHttpClientRetryConfiguration retryConfig;

	/** Constructor to set the retry configuration at object instantiation
	 * @param theRetryConfig - Configuration object defining the retry strategy
	 */
	public PfHttpRequestRetryHandler(PfHttpClientRetryConfiguration theRetryConfig) {
		retryConfig = theRetryConfig;
	}

	/**
	 * Apache HttpClient calls this after an I/O failure; returning false stops retrying and the
	 * exception is passed back to the caller.
	 */
	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		log.debug("Calculating retry strategy...");
		// Number of retries exceeded the max defined
		if (executionCount > this.retryConfig.getMaxRetries()) {
			// executionCount counts attempts made so far, so with a maximum of 3, failures on
			// attempts 1 to 3 are retried and the fourth gives up.
			log.debug("Number of executions exceed the expected max");
			return false;
		}
		
		// DNS error will be handled as a hard failure
	    if (exception instanceof UnknownHostException) {
	        // Unknown host
	        log.error(exception.getLocalizedMessage());
	        // Unknown host and SSL failures are never retried, whatever the count.
	        return false;
	    }
	    // SSL exception
	    if (exception instanceof SSLException) {
	        // SSL exception
	        log.error(exception.getLocalizedMessage());
	        return false;
	    }
	    
	    // Delay the retry for configured duration
    	try {
			// Blocks the calling thread before the client resends; the delay can grow with
			// executionCount.
			Thread.sleep(this.retryConfig.getRetryInterval(executionCount));
		} catch (InterruptedException e) {
			// An interrupted wait keeps the thread's interrupt flag and stops retrying.
			log.error("Error occurred during retry delay period wait");
			Thread.currentThread().interrupt();
			return false;
		}
	    return true;
	}
}
