package uk.co.calnono.auth.pf.tools.version;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import lombok.extern.apachecommons.CommonsLog;

/**
 * Utility for retrieval of adapter version value.
 *
 */
@CommonsLog
public final class PfAdapterVersionReader {

	// Private constructor to prevent instantiation of helper class
	private PfAdapterVersionReader() {
		
	}
	
	/* Helper method to abstract away filepath dependency on specific adapters package structure */
	public static String getPath() {
		// The leading slash resolves from the classpath root, not this class's package.
		return "/common.properties";
	}
	
	/* Helper method to abstract away value dependency on code/properties name value */
	public static String getPropertyName() {
		return "version";
	}
	
	/** Retrieves version from "version" property value stored within properties file.
	 *  Returns not-found if no value can be retrieved */
	public static String getVersion () {
		String version = "";
		// Returned when the file is missing or unreadable, or has no version property.
		String defaultResponse = "not-found";
		
		Properties properties = new Properties();
		// A missing resource yields a null stream, which load() rejects with a NullPointerException
		try (InputStream inputStream = PfAdapterVersionReader.class
					.getResourceAsStream(PfAdapterVersionReader.getPath())) {
			properties.load(inputStream);

			// get the property value
			version = properties.getProperty(PfAdapterVersionReader.getPropertyName(), defaultResponse);
		} catch (IOException | NullPointerException e) {
			log.error("Could not read version from properties: " + e.getMessage());
			version = defaultResponse;
		}
		
		// A version property that is present but empty comes back as an empty string.
		return version;
	}
}
