/*
 * Stand-in for the payment (billing) client, which is not to be had here.
 * It never takes a payment: getStatus() always answers unpaid, and send()
 * only records that the buy request was made.
 */
package com.bpi.pa.client;

import javax.microedition.midlet.MIDlet;

public class PaClient {

	public PaClient() {
	}

	public void initialize(final MIDlet midlet) {
	}

	/** 1 is paid; this stand-in always answers 0, unpaid */
	public int getStatus() {
		return 0;
	}

	/** The request to buy: recorded, the status stays unpaid */
	public void send() {
		System.out.println("PaClient stand-in: buy request recorded, status stays unpaid");
	}

	public void release() {
	}
}
