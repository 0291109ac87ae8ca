/*
 * Holds retry settings for an HTTP client and turns responses into retry delays in milliseconds.
 * delayFromRetryAfterHeader reads a Retry-After header as seconds or as an RFC 1123 date, and
 * returns null when the header is absent, unparsable, or longer than timeout. getRetryInterval
 * gives an exponential backoff based on the attempt count.
 */
package uk.co.calnono.auth.pf.tools.httpclient.configuration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import lombok.Getter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class PfHttpClientRetryConfiguration {

	private final Log log = LogFactory.getLog( PfHttpClientRetryConfiguration.class );

	@Getter private final int maxRetries;
	private final int timeout;

	@Getter private final ArrayList<Integer> errorCodes;

	public PfHttpClientRetryConfiguration(int maxRetries, int timeout, ArrayList<Integer> errorCodes) {
		this.maxRetries = maxRetries;
		this.timeout = timeout;
		this.errorCodes = errorCodes;
	}

	/**
	 * Every path that finds no usable delay returns null, so callers must handle null rather than
	 * zero.
	 */
	public Long delayFromRetryAfterHeader( final HttpResponse response ) {

		// The header name is matched case-insensitively, and if several are present findAny may
		// pick any one of them.
		final Header retryAfterHeader = Arrays.stream(response.getAllHeaders())
			.filter(header -> header.getName().equalsIgnoreCase("retry-after"))
			.findAny()
			.orElse(null);

		if (retryAfterHeader != null) {

			try {
				
				final long retryDelay = Long.parseLong(retryAfterHeader.getValue());
				// Delta-seconds form: "120" gives 120000 ms, checked against timeout like the date.
				return retryDelay * 1000 > timeout ? null : retryDelay * 1000;
				
			} catch (NumberFormatException e) {
				
				log.error(e.getLocalizedMessage());
				
				// if the retry after header is not a number, try parsing it as an rfc1123-date
				final SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
				
				try {
					// Example: a date 5 s ahead gives about 5000 ms, which is returned if timeout
					// is at least that.
					final long receivedTime = format.parse(retryAfterHeader.getValue()).getTime();
					final long currentTime = new Date().getTime();
					final long delay = receivedTime - currentTime;
					if (delay > timeout) {
						return null;
					} else {
						return delay;
					}
				} catch ( ParseException ex ) {
					log.error(ex.getLocalizedMessage());
				}
			}
		}
		
		return null;
	}
	
    /**
     * An executionCount of 1 gives 1000 ms, 2 gives 2000 ms and 3 gives 4000 ms, so the delay
     * doubles with each attempt.
     */
    public long getRetryInterval( final int executionCount ) {
 
    	final int noise = ThreadLocalRandom.current().nextInt(0, 1);
    	final long delay = (long) (Math.pow(2, (executionCount - 1)  ) * 1000) + noise;

		log.debug("Calculated delay is: " + delay);
		return delay;

    }
	
}
