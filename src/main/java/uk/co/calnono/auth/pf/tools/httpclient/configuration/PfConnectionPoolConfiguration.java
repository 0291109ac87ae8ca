package uk.co.calnono.auth.pf.tools.httpclient.configuration;

import lombok.Value;

@Value
public class PfConnectionPoolConfiguration {
    /**
     * Maximum overall connections
     */
    int maxTotal;
    /**
     * Maximum routable connections
     */
    int defaultMaxPerRoute;
    /**
     * Check liveness of connections if they haven't been used by more than this number of ms
     */
    int validateAfterInactivity;
    /**
     * Keep alive an open connection for this many ms
     */
    int keepAliveDuration;
}
