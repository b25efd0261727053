/*
 * Contract for writing, reading and clearing credentials held as string arrays.
 */
package com.belneza.kompas.official.interfaces;

public interface ICredentialStore {

	void write(String[] value);
	String[] read();
	void clearCredentials();
}
