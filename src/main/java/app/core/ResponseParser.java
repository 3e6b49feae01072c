/*
 * Reads a result from a StreamResponse using the base class's readResult, then keeps the response
 * headers.
 */
package app.core;

import java.io.InputStream;
import java.util.Map;

import org.apache.commons.logging.LogFactory;

public final class ResponseParser<T> extends ResponseParserBase {

	private Map<String, String> responseHeaders;
	private Converter<T, InputStream> inputStreamConverter = null;

	static {
		LogFactory.getLog("com.amazonaws.request");
	}

	@Override
	public final Object parse(final StreamResponse stream) throws Exception {
		final Object result = readResult(stream);
		// Headers are stored only after readResult returns, so if it throws, responseHeaders keeps
		// its previous value.
		this.responseHeaders = stream.headers;
		return result;
	}
}
