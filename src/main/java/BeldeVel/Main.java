/*
 * Entry MIDlet that builds a GameHost bound to itself, always allows resuming, and draws no resume
 * prompt.
 */
package BeldeVel;

import com.calvotor.mobile.framework.MFMain;

import unnamed.GameHost;
import unnamed.GraphicsContext;

public class Main extends MFMain 
{

	public final GameHost createHost() {
		return new GameHost( this );
	}

	public final boolean canResume() {
		return true;
	}

	public final void drawPrompt( GraphicsContext g ) {
	}
}
