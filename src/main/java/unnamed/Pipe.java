/*
 * Pipe entrance gimmick that pulls the player into a scripted move when touched from its open
 * side. The constructor picks one of four directions from whichever of orientation and variant has
 * the larger magnitude. Horizontal-axis pipes move right by 256 units (4 pixels) and variant-axis
 * pipes move up by the same amount. The same direction selects the flip for the shared sprite and
 * a 36×40 or 40×36 pixel box opening that way.
 */
package unnamed;

public final class Pipe extends Gimmick {
	
	public static Animation pipeAnimation;
	
	private AnimPlayer sprite;

	private int direction;
	
	private static final int[] directionFlips = { 0, 3, 6, 5 };

	public Pipe(final int type, final int x, final int y, final int w, final int h, final int v, final int o) {
		super(type, x, y, w, h, v, o);
		
		if (Pipe.pipeAnimation == null) {
			Pipe.pipeAnimation = new Animation("/animation/pipe_in");
		}
		
		// Ties, including both values being zero, fall to the variant branch, which gives
		// direction 2 unless variant is positive.
		if (Math.abs(this.orientation) > Math.abs(this.variant)) { 
			if (this.orientation > 0) {
				direction = 1;
			} 
			else {
				direction = 0;
			}
			
			posX += (16 << 4);
		} 
		else {
			if (this.variant > 0) {
				direction = 3;
			} 
			else {
				direction = 2;
			}
			
			posY -= (16 << 4);
		}
		
		// directionFlips maps directions 0 to 3 to the transform argument given to createPlayer.
		this.sprite = Pipe.pipeAnimation.createPlayer(0, true, Pipe.directionFlips[direction]);
	}

	public final void draw(final GraphicsContext g) {
		drawAnim(g, this.sprite);
		drawBounds(g);
	}

	public final void updateBounds(final int x, final int y) {
		switch (direction) {
		case 0:
			hitBox.set(x - (18 << 6), y, 36 << 6, 40 << 6);
			break;
		case 1:
			hitBox.set(x - (18 << 6), y - (40 << 6), 36 << 6, 40 << 6);
			break;
		case 2:
			hitBox.set(x, y - (18 << 6), 40 << 6, 36 << 6);
			break;
		case 3:
			hitBox.set(x - (40 << 6), y - (18 << 6), 40 << 6, 36 << 6);
			break;
		}
	}

	public final void onInteract( final SonicPlayer other, int direction ) {
		// reached from inside, at its back: the far end of the tube lets the player go
		if (player.scripted && (this.direction ^ 1) == direction) {
			player.endScript();
		}
		if (player.scripted) {
			return;
		}
		
		// the side opposite the opening blocks entry
		switch( direction ) {
		case 0:
			if( this.direction == 1 ) {
				return;
			}
			break;
		case 1:
			if( this.direction == 0 ) {
				return;
			}
			break;
		case 2:
			if( this.direction == 3 ) {
				return;
			}
			break;
		case 3:
			if( this.direction == 2 ) {
				return;
			}
			break;
		}
		
		// Contact on the side matching the pipe's direction starts the scripted move using the
		// pipe's position, variant and orientation, locks input and plays a sound. Any other open
		// side passes the contact to the player through onEvent.
		if (this.direction == direction) {
			player.startScriptedMove(this.posX, this.posY, this.variant, this.orientation);
			player.lockInput();
			SoundManager.playEffect();
		} 
		else {
			other.onEvent(direction, this);
		}
	}

	public final void release() {
		this.sprite = null;
	}

	public static void resetAnimation() {
		Pipe.pipeAnimation = null;
	}

	public final int getType() {
		return 2;
	}
}
