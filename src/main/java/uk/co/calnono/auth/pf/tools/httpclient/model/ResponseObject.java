package uk.co.calnono.auth.pf.tools.httpclient.model;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

/** This class exposes a way to easily parse HTTP responses */
@AllArgsConstructor(access = AccessLevel.PUBLIC)
@Data
public final class ResponseObject {

	/** ObjectMapper used to Deserialize data model with the rest client library */
	public static ObjectMapper mapper = new ObjectMapper().configure(
			DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	@Getter
	private final int statusCode;
	@Getter
	private final Map<String, String> headers;
	@Getter
	private final String rawBody;

	/**
	 * This method calls the ObjectMapper binding to achieve JSON Deserialization
	 * 
	 * @param <T> - Data model class to deserialize
	 * @param type                 - Class used to deserialize the payload
	 * @return A casting to the designated class for parsing
	 * @throws IOException       - Exception thrown if deserialization fails
	 */
	public <T> T getParsedBody(Class<T> type) throws IOException {
		// Fields in the JSON that the target type lacks are ignored, but malformed JSON throws
		// IOException.
		return mapper.readerFor(type).readValue(rawBody);
	}
}
