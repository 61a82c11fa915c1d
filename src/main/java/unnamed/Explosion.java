/*
 * Explosion effect that shows a boom animation at a start point and, for every type except 26,
 * three particle sprites thrown out from that point. Drawing drives the effect. Every
 * burstInterval draw calls, a burst relaunches all particles from the start point with random
 * velocities, and every call moves them under half gravity. After maxBursts bursts, finished is
 * set and later calls draw nothing. update is empty, so the effect only advances while it is being
 * drawn.
 */
package unnamed;

public final class Explosion extends GameObject {
	
	private int startX, startY;

	private int yOffset;
	
	private static Animation boomAnimation;
	private static Animation partsAnimation;
	private AnimPlayer boomSprite;
	private AnimPlayer partsSprite;
	
	private int[][] particles;
	private int[] velY = { -1200, -1050, -900, -750, -600 };
	private int[] velX = { 750, -300, -150, 150, 450, -750, 600, 300, -450 };
	private int counter;
	private int bursts;
	
	private int maxBursts = 8;
	private int burstInterval = 10;
	
	private int[] randomOffsets = { -15, -10, -5, 0, 5, 10, 15 };
	
	public boolean finished;
	
	private int type;
	

	public static void resetAnimation()
	{
		boomAnimation = null;
		partsAnimation = null;
	}
	public Explosion( final int type, final int x, final int y, final int tx, final int ty, final int w, final int h ) {
		super( type, x, y, tx, ty, w, h );
		
		// Subtracts the tile offset that the GameObject constructor added, leaving only the pixel
		// position shifted into fixed point.
		this.posX -= this.tileLeft * 8;
		this.posY -= this.tileTop * 8;
		
		this.type = type;
		
		// Types 22 and 23 raise the start point by 27 and 15 pixels (1728 and 960 in fixed point);
		// every other type keeps yOffset at 0.
		switch (type) {
		case 22:
			this.yOffset = 27 << 6;
			break;
		case 23:
			this.yOffset = 15 << 6;
			break;
		case 24:
			this.yOffset = 0; 
			break;
		}
		
		this.startX = this.posX;
		this.startY = this.posY - this.yOffset;


		if( boomAnimation == null ) {
			boomAnimation = new Animation( "/animation/boom" );
		}
		// The boom and parts animations are loaded once and shared, and each explosion gets its
		// own players for them.
		this.boomSprite = boomAnimation.createPlayer( 0, true, 0 );

		if (type != 26) {
			if( partsAnimation == null ) {
				partsAnimation = new Animation( "/animation/parts" );
			}
			this.partsSprite = partsAnimation.createPlayer( 0, true, 0 );
		}
		
		
		// Each particle row holds x, y, x velocity, y velocity and the parts sequence index, in
		// that order.
		particles = new int[3][5];
		for( int i = 0; i < particles.length; i++ ) {
			particles[ i ][0] = this.startX;
			particles[ i ][1] = this.startY;
			particles[ i ][2] = 0;
			particles[ i ][3] = 0;
			particles[ i ][4] = 0;
		}
		
		this.maxBursts = 8;
		this.burstInterval = 10;
	}
	
	public final void onInteract( final SonicPlayer other, int direction ) {
	}

	public final void update() {
	}
	
	public final void setPosition( final int startX, final int startY ) {
		// Up to half of maxBursts (bursts 0 to 4 when it is 8), the start point follows the given
		// point exactly. Later calls jitter it by up to 15 pixels on each axis and lift it by 21
		// pixels plus yOffset.
		if( this.bursts <= ( this.maxBursts >> 1 ) ) {
			this.startX = startX;
			this.startY = startY;
		}
		else {
			this.startX = startX + ( this.randomOffsets[ RandomSource.next( this.randomOffsets.length ) ] << 6 );
			this.startY = startY - ( 21 << 6 ) + ( this.randomOffsets[ RandomSource.next( this.randomOffsets.length ) ] << 6 ) - yOffset;
		}
	}

	public final void draw( final GraphicsContext g ) {
		if( this.bursts < this.maxBursts ) {
			this.counter++;
			
			// counter is incremented before the test, so with burstInterval 10 the first burst
			// fires on the tenth call and another fires every tenth call after that.
			if( this.counter % this.burstInterval == 0 || this.counter == 0 ) {
				this.bursts++;
				
				for( int i = 0; i < particles.length; i++ ) {
					particles[ i ][ 0 ] = this.startX;
					particles[ i ][ 1 ] = this.startY;
					particles[ i ][ 2 ] = velX[ RandomSource.next( velX.length ) ];
					particles[ i ][ 3] = velY[ RandomSource.next( velY.length ) ];
					// Picks one of the six parts sequences, 0 to 5.
					particles[ i ][ 4 ] = RandomSource.next( 6 );
				}
			}
			
			for( int i = 0; i < particles.length; i++ ) {
				particles[ i ][ 0 ] += particles[ i ][ 2 ];
				particles[ i ][ 3] += ( StageObject.gravity >> 1 );
				particles[ i ][ 1 ] += particles[ i ][ 3];
			}
			
			// finished becomes true on the same call as the last burst, and that call still draws.
			if( this.bursts >= this.maxBursts ) {
				this.finished = true;
			}
			
			StageObject.drawAnim( g, this.boomSprite, this.startX, this.startY );
			if (type != 26) {
				for(final int[] particle : particles) {
					this.partsSprite.setSequence(particle[4]);
					StageObject.drawAnim(g, this.partsSprite, particle[0], particle[1]);
				}
			}
			
		}
	}
	
	public final void updateBounds( final int x, final int y ) {
		// A 1×1 box at the position.
		this.hitBox.set( x, y, 1, 1 );
	}

	public final void release() {
		this.boomSprite = null;
		this.partsSprite = null;
		this.particles = null;
	}
}
