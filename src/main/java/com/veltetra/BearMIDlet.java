/*
 * Ties the game canvas and text bundle into the MIDlet lifecycle and keeps one static payment
 * client for all screens. startApp creates and initializes the client once, destroyApp releases
 * it, and the static methods give screens access to it.
 */
package com.veltetra;

import com.al.bpgamedev.GameCanvas;
import com.al.bpgamedev.GameMIDlet;
import com.al.bpgamedev.util.TextBundle;
import com.bpi.pa.client.PaClient;

import javax.microedition.midlet.MIDletStateChangeException;

public class BearMIDlet extends GameMIDlet {

	/**
	 * Stays null if the constructor throws; if only initialize throws, the created client is still
	 * kept.
	 */
	private static PaClient paClient;
	
	@Override
	protected final GameCanvas createGameCore() {
		return new MainCanvas(this);
	}

	@Override
	protected final TextBundle createTextBundle() {
		return new TextBundle(3);
	}
	
	@Override
	public final void pauseApp() {
		super.pauseApp();
	}

	@Override
	public final void startApp() throws MIDletStateChangeException {
		if (paClient==null){
			
			try {
				paClient = new PaClient();
				paClient.initialize(this);
			} catch (Exception e) {
				// the game still starts without the payment client
			}
		}
		super.startApp();
	}

	@Override
	public final void destroyApp(boolean uncond) throws MIDletStateChangeException {
		if (paClient!=null)
			paClient.release();
		super.destroyApp(uncond);
	}

	/**
	 * Returns 0 when there is no client, which callers comparing with 1 treat like any other
	 * status that is not 1.
	 */
	public final static int getPaStatus(){
		if (paClient!=null)
			return paClient.getStatus();
		else 
			return 0;			
	}
	
	public final static void sendPasc(){
		try {
			System.out.println("send pasc");
			if (paClient==null){
				System.out.println("pasc is null");
			}
			paClient.send();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
