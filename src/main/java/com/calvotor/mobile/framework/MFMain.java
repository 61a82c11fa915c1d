/*
 * Abstract MIDlet base that forwards the platform lifecycle to Game and keeps the first started
 * instance in a static field that getInstance returns. pauseApp and destroyApp forward to
 * Game.onPause and Game.onDestroy. Subclasses supply the host, and may replace the resume check
 * and the prompt drawing.
 */
package com.calvotor.mobile.framework;

import javax.microedition.midlet.MIDlet;

import unnamed.GameHost;
import unnamed.Features;
import unnamed.GraphicsContext;
import unnamed.Game;


public abstract class MFMain extends MIDlet {
	
	private static MFMain instance = null;

	public abstract GameHost createHost();

    public static final MFMain getInstance() {
        return instance;
    }

    public final void destroyApp(boolean unconditional) {
    	
		Game.onDestroy();
		System.gc();
	}

    public final void pauseApp() {
		Game.onPause();
	}

	public final void startApp() {     
        // startApp also runs when the app resumes after pauseApp, so only the first call stores
        // the instance and starts the game.
        if ( instance == null ) {
        	instance = this;
        	Game.onStart();
        }
	}
	
	public boolean canResume() {
		if ( Features.isEnabled( 2113 ) ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Clears the whole screen to black, then draws the centred message and the soft key label in
	 * the bottom-left corner in white.
	 */
	public void drawPrompt( final GraphicsContext g ) {
		g.setClip( 0, 0, Game.getScreenWidth(), Game.getScreenHeight() );
		g.setColor( 0 );
		g.fillRect( 0, 0, Game.getScreenWidth(), Game.getScreenHeight() );
		
		g.setFont( 0 );
		g.setColor( 0xffffff );
		
		// "press the confirm key to continue"
		g.drawText( "\u6309\u786e\u8ba4\u952e\u7ee7\u7eed", Game.getScreenWidth() >> 1, Game.getScreenHeight() >> 1, 3 );
		
		// "confirm" soft key label
		g.drawText( "\u786e\u8ba4", 0, Game.getScreenHeight(), 36 );
	}
}
