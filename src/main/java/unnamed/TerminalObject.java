/*
 * Gimmick that starts the player's automatic run on contact. It is active only with variant 1
 * outside the last act. An active one loads the shared terminal sprite, draws it and uses a box
 * rising from its position. An inactive one draws nothing, shifts 8 pixels right and uses a 16×144
 * pixel box hanging below its position.
 */
package unnamed;

public final class TerminalObject extends Gimmick {
	private static AnimPlayer terminalAnimation;
	private boolean active;
	
	public TerminalObject(final int type, final int x, final int y, final int w, final int h, final int v, final int o) {
		super(type, x, y, w, h, v, o);
		
		this.active = this.variant == 1 && Config.getAct() != (Config.actCount - 1);
		
		if (this.active) {
			if (terminalAnimation == null) {
				terminalAnimation = new Animation("/animation/terminal").createPlayer(0, false, 0);
			}
		}
		else {
			this.posX += 512;
		}
	}

	public final void draw(GraphicsContext g) {
		if (this.active) {
			drawAnim(g, terminalAnimation);
		}
	}

	public final void updateBounds(final int x, final int y) {
		if (this.active) {
			this.hitBox.set(x, y - this.height, this.width, this.height);
		}
		else {
			this.hitBox.set(x, y, 1024, 9216);
		}
	}

	public final void onInteract(SonicPlayer other, int direction) {
		if (other.autoRun) {
			return;
		}
		// The check is on the shared sprite rather than on active, so an inactive one also starts
		// the run once any active one has loaded the sprite.
		if (terminalAnimation != null) {
			other.startAutoRun();
			terminalAnimation.setSequence(1);
		}
	}

	public final void release() {
	}

	public final int getType() {
		return 0;
	}
	
	public static void resetAnimation()
	{
		terminalAnimation = null;
	}
}
