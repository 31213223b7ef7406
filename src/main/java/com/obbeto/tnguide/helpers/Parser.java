/*
 * Contract for a component that produces a Route when parse() is called.
 */
package com.obbeto.tnguide.helpers;

public interface Parser {
	public Route parse();
}
