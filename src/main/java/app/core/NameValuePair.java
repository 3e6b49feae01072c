/*
 * Mutable holder for one request parameter name and its string value.
 */
package app.core;

public final class NameValuePair {
	public String name;
	public String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
