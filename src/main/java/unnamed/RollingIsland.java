/*
 * Rideable platform that rolls along one of eight directions chosen by variant, between its origin
 * and the origin plus range. While the player rides it, right and left add or remove 40 speed per
 * frame within ±1040. With no key held, speed keeps dropping while the platform is away from its
 * origin. The rider is pinned on top, given an animation by speed, and pushed sideways when
 * jumping off. Unridden, it always rolls back and stops at the origin. The constructor also adds
 * an AuxObject at the origin carrying the variant and range.
 */
package unnamed;

public final class RollingIsland extends Gimmick {
	private static Animation sharedAnimation = null;
	private AnimPlayer sprite;
	
	/**
	 * Unit steps indexed directly by variant, so variant must be 0 to 7. They run clockwise from
	 * right in screen axes, and odd indices are the diagonals.
	 */
	public static final int[][] DIRECTIONS = {
		{ 1,  0},
		{ 1,  1},
		{ 0,  1},
		{-1,  1},
		{-1,  0},
		{-1, -1},
		{ 0, -1},
		{ 1, -1}
	};
	
	private int speed;
	private int range;
	private int originX;
	private int originY;
	/**
	 * While this is positive, onInteract ignores the player; update counts it down and canRelease
	 * zeroes it.
	 */
	private byte cooldown;

	public RollingIsland(final int type, final int x, final int y, final int w, final int h, final int v, final int o) {
		super(type, x, y, w, h, v, o);
		
		// 256 units is 4 pixels on each axis in fixed point.
		this.posX += 256;
		this.posY += 256;

		if (sharedAnimation == null) {
			sharedAnimation = new Animation("/animation/roll_island");
		}
		this.sprite = sharedAnimation.createPlayer(0, true, 0);
		
		// Built from the raw v and h arguments, for example 1·42·4 + 2·4 = 176, and halved to 88
		// when variant is odd, which is a diagonal.
		this.range = v * 42 * 4 + (h * 4);
		if ((this.variant % 2) == 1) {
			this.range >>= 1;
		}
		
		this.originX = this.posX;
		this.originY = this.posY;
		
		StageObject.addObject(new AuxObject(116, this.originX, this.originY, 6, 0, this.variant, this.range));
	}
	
	public final void updateBounds(int x, int y) {
		this.hitBox.set(x - 896, y - 896, 1792, 1792);
	}
	
	public final void update() {
		if (this.cooldown > 0) {
			cooldown--;
		}
		
		if (StageObject.player.attached && 
		    StageObject.player.attachTarget == this) {
			
			if (Input.isHeld(Input.KEY_RIGHT)) {
				this.speed += 40;
				if (this.speed > 1040) {
					this.speed = 1040;
				}
				
				StageObject.player.facingRight = true;
			}
			else if (Input.isHeld(Input.KEY_LEFT)) {
				this.speed -= 40;
				if (this.speed < -1040) {
					this.speed = -1040;
				}
				
				StageObject.player.facingRight = false;
			}
			else {
				// Speed is unchanged at the origin, where move has already set it to 0.
				if (this.posX != this.originX || this.posY != this.originY) {
					this.speed -= 40;
				}
			}
			
			this.move();
			
			int bx = StageObject.player.posX;
			int by = StageObject.player.posY;
			
			// The rider is placed at the island's centre x on the top edge of the hit box that
			// move has just refreshed, and moveSmooth is given both the old and the new position.
			StageObject.player.posX = this.posX;
			StageObject.player.posY = this.hitBox.top;
			StageObject.player.moveSmooth(bx, by, StageObject.player.posX, StageObject.player.posY);
			
			if (StageObject.player.attached && 
			    StageObject.player.attachTarget == this) {
				
				// Rider animation by speed magnitude: 0 at rest, 1 below 160, 2 below 1020, 3 at
				// or near the 1040 cap; a speed of 500 gives 2.
				if (Math.abs(this.speed) == 0) {
					StageObject.player.animId = 0;
				}
				else if (Math.abs(this.speed) < 160) {
					StageObject.player.animId = 1;
				}
				else if (Math.abs(this.speed) < 1020) {
					StageObject.player.animId = 2;
				}
				else {
					StageObject.player.animId = 3;
				}
				
				if (Input.isPressed(Input.KEY_JUMP | 0x1000000)) {
					StageObject.player.attached = false;
					StageObject.player.doJump();
					
					// The push off follows the sign of speed, ±200, or 0 when the platform is
					// still.
					if (this.speed > 0) {
						StageObject.player.setVelX(200);
					}
					else if (this.speed < 0) {
						StageObject.player.setVelX(-200);
					}
					else {
						StageObject.player.setVelX(0);
					}
				}
			}
			return;
		}
		
		// Unridden, speed falls by 40 each frame, so the return toward the origin speeds up until
		// move clamps the platform there and zeroes speed.
		this.speed -= 40;
		move();
	}
	
	public final boolean canRelease() {
		this.cooldown = 0;
		return true;
	}
	
	public final void draw(final GraphicsContext g) {
		drawAnim(g, this.sprite);
		drawBounds(g);
	}
	
	public final void onInteract(final SonicPlayer other, int direction) {
		if (this.cooldown > 0) {
			return;
		}
		
		other.onEvent(direction, this);
		if (direction == 1) {
			other.attachTo(this);
		}
	}
	
	// moves along the direction given by the variant, clamped between the origin and origin + range
	private void move() {
		this.posX += (DIRECTIONS[this.variant][0] * this.speed);
		this.posY += (DIRECTIONS[this.variant][1] * this.speed);
		
		// Positive speed moves away from the origin and is clamped at range on every axis the
		// direction uses. Zero or negative speed moves back and is clamped at the origin.
		if (this.speed > 0) {
			if (DIRECTIONS[this.variant][0] > 0) {
				if (this.posX > this.originX + this.range) {
					this.posX = this.originX + this.range;
				}
			}
			else if (DIRECTIONS[this.variant][0] < 0) {
				if (this.posX < this.originX - this.range) {
					this.posX = this.originX - this.range;
				}
			}
			
			if (DIRECTIONS[this.variant][1] > 0) {
				if (this.posY > this.originY + this.range) {
					this.posY = this.originY + this.range;
				}
			}
			else if (DIRECTIONS[this.variant][1] < 0) {
				if (this.posY < this.originY - this.range) {
					this.posY = this.originY - this.range;
				}
			}
			
			this.sprite.setSequence(1);
		}
		else {
			if (DIRECTIONS[this.variant][0] > 0) {
				if (this.posX < this.originX) {
					this.posX = this.originX;
				}
			}
			else if (DIRECTIONS[this.variant][0] < 0) {
				if (this.posX > this.originX) {
					this.posX = this.originX;
				}
			}
			
			if (DIRECTIONS[this.variant][1] > 0) {
				if (this.posY < this.originY) {
					this.posY = this.originY;
				}
			}
			else if (DIRECTIONS[this.variant][1] < 0) {
				if (this.posY > this.originY) {
					this.posY = this.originY;
				}
			}
			
			this.sprite.setSequence(1);
		}
		this.sprite.setSequence(1);
		
		// Only landing exactly on the origin resets speed, which ends the ever-growing negative
		// speed of the return.
		if (this.posX == this.originX && this.posY == this.originY) {
			this.speed = 0;
		}
		
		if (this.speed == 0) {
			this.sprite.setSequence(0);
		}
		
		// Keeps hitBox.top current for the rider placement in update.
		updateBounds(this.posX, this.posY);
	}
	
	public final void release() {
		this.sprite = null;
	}

	public static void resetAnimation() {
		sharedAnimation = null;
	}
}
