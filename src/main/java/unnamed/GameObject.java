/*
 * Base class for enemies and other placed objects, together with the factory that builds them from
 * a type number. While a boss is active in game mode 0, create lets only types 21 to 24 and 26
 * through its filter, and of these only 26 yields an object. The constructor turns pixel and tile
 * placement into fixed-point positions at 64 units per pixel. The default contact rule lets an
 * attacking player defeat the object and otherwise kills the player. The static helpers sort the
 * player's pixel distance or slope from a given point into bands for subclass behaviour.
 */
package unnamed;

public abstract class GameObject extends StageObject {
	private int objectId;
	public int tileLeft;
	public int tileTop;
	
	public boolean defeated;
	public AnimPlayer currentAnimation;
	
	public boolean active;
	/** Patrol range, fixed point (set by the subclass). */
	public int rangeSpan;
	
	/**
	 * Set whenever a type 7 object is built, so that updateSpawnEnemies runs SpawnEnemy.updateAll;
	 * only clearSpawnEnemyFlag turns it back off.
	 */
	private static boolean spawnEnemyPresent = false;

	
	public static GameObject create( final int type, final int x, final int y, final int tx, final int ty, final int w, final int h ) {        
		if (GameState.isBossActive() && StageObject.gameMode == 0) {
			switch (type) {
				default:
					return null;
				case 21:
				case 22:
				case 23:
				case 24:
				case 26:
					break;
			}
		}

		switch (type) {
		case 1:
			return new Bee(type, x, y, tx, ty, w, h);
		case 4:
			return new Frog( type, x, y, tx, ty, w, h );
		case 5:
			return new RabbitFish( type, x, y, tx, ty, w, h );
		case 6:
			return new BasicEnemy( type, x, y, tx, ty, w, h );
		case 7:
			spawnEnemyPresent = true;
	        return new SpawnEnemy( type, x, y, tx, ty, w, h );
		case 11:
			return new SpecialEnemy( type, x, y, tx, ty, w, h );
		case 15:
			return new PatrolEnemy( type, x, y, tx, ty, w, h );
	    case 23:
			return null;
	    case 26:
	        return new BossEnemy( type, x, y, tx, ty, w, h );
	    }
	    return null;
	}
	
	/**
	 * Calls the static reset of each object class; Explosion's reset clears its shared animations,
	 * so the next explosion reloads them.
	 */
	public static void resetFactories() {
		Bee.reset();
		Frog.releaseAnimation();
		RabbitFish.clearCache();
		BasicEnemy.reset();
		SpawnEnemy.reset();
		PatrolEnemy.reset();
		Explosion.resetAnimation();
		BossEnemy.reset();
		BossShot.reset();
		SpecialEnemy.reset();
	}
	
	public GameObject( final int pId, final int px, final int py, final int ptx, final int pty, final int pw, final int ph ){
		
		this.objectId = pId;
		// Pixels are shifted left by 6, and tileLeft and tileTop are kept already shifted by 6,
		// then shifted by 3 more (8 pixels per tile) when added. For example, px 10 with ptx 2
		// gives 640 + 1024 = 1664; width and height are tile counts shifted by 9.
		this.posX = px << 6;
		this.posY = py << 6;
		this.tileLeft = ptx << 6;
		this.tileTop = pty << 6;
		this.width = pw << (6 + 3);
		this.height = ph << (6 + 3);
		this.posX += this.tileLeft << 3;
		this.posY += this.tileTop << 3;
		
		this.active = false;
		// This runs the subclass updateBounds before the subclass constructor body, so an override
		// can rely only on the fields set here.
		updateBounds( this.posX, this.posY );
	}
	
	public final int getType() {
		return 0;
	}
	
	/**
	 * Debug overlay that outlines the object's box twice, at screen coordinates (position >> 6
	 * minus the camera position), and labels it with its id and its stored tile offsets.
	 */
	public void render( final GraphicsContext g ) {
		final TilePos pos = Camera.getPosition();
		
		g.setColor( 0xff00 );
		g.drawRect( ( posX >> 6 ) - pos.x, ( posY >> 6 ) - pos.y, this.width >> 6, this.height >> 6 );
		g.drawRect( ( posX >> 6 ) + 1 - pos.x, ( posY >> 6 ) + 1 - pos.y, ( this.width >> 6 ) - 2, ( this.height >> 6 ) - 2 );
		
		g.setColor( 0 );
		
		// outlined label: four offset copies in black, then the text itself in yellow
		g.drawText( "ID:" + this.objectId + ";iLeft:" + this.tileLeft + ";iTop:" + this.tileTop, ( posX >> 6 ) - pos.x - 1, 
				( posY >> 6 ) - pos.y - 1, 36 );
		g.drawText( "ID:" + this.objectId + ";iLeft:" + this.tileLeft + ";iTop:" + this.tileTop, ( posX >> 6 ) - pos.x + 1, 
				( posY >> 6 ) - pos.y - 1, 36 );
		g.drawText( "ID:" + this.objectId + ";iLeft:" + this.tileLeft + ";iTop:" + this.tileTop, ( posX >> 6 ) - pos.x, 
				( posY >> 6 ) - pos.y - 1 - 1, 36 );
		g.drawText( "ID:" + this.objectId + ";iLeft:" + this.tileLeft + ";iTop:" + this.tileTop, ( posX >> 6 ) - pos.x, 
				( posY >> 6 ) - pos.y - 1 + 1, 36 );
		
		g.setColor( 0xffff00 );
		g.drawText( "ID:" + this.objectId + ";iLeft:" + this.tileLeft + ";iTop:" + this.tileTop, ( posX >> 6 ) - pos.x, 
				( posY >> 6 ) - pos.y - 1, 36 );
	}
	
	public void draw( final GraphicsContext g ) {
		if ( !this.defeated ) {
			drawAnim( g, this.currentAnimation );
			drawBounds( g );
		}
	}
	
	public static void clearSpawnEnemyFlag() {
		spawnEnemyPresent = false;
	}
	
	public static void updateSpawnEnemies() {
		if ( spawnEnemyPresent ) {
			SpawnEnemy.updateAll();
		}
	}
	
	/**
	 * Marks the object as defeated, which stops draw from showing it, and spawns the effect 10
	 * pixels above its position.
	 */
	public final void defeat()  {
		this.defeated = true;
		Effect.spawn( effectImages, 0, posX >> 6, ( posY >> 6 ) - 10, 0 );
		
		SonicPlayer.addRingScore();
	}
	
	/**
	 * Objects already defeated, and contacts from anything other than the current player, are
	 * ignored.
	 */
	public void onInteract( final SonicPlayer other, int direction ) {
		if (this.defeated) {
			return;
		}
		if (other == player) {
			if (player.isInAction()) {
				player.bounceOff(direction);
				defeat();
				SoundManager.playEffect();
			}
			else {
				player.die();
			}
		}
	}
	
	/**
	 * Returns 0 when the player is within offsetX and offsetY pixels on both axes, 1 when within
	 * double those values, and 2 otherwise. With offsets 20 and 10, a player 30 pixels away
	 * horizontally and 5 vertically gives 1.
	 */
	public static int getPlayerDistanceType( final int x, final int y, final int offsetX, final int offsetY ) {
		final int distX = Math.abs( ( x ) - ( player.posX >> 6 ) );
		final int distY = Math.abs( ( y ) - ( player.posY >> 6 ) );

		if( distX > offsetX || distY > offsetY ) {
			if( distX > offsetX * 2 || distY > offsetY * 2 ) {
				
				return 2;
			}
			return 1;
		}
		return 0;
	}

    /**
     * Compares 100·|dy|/|dx| (integer division) with the two bounds inclusively; a player straight
     * above or below, with dx 0, never matches. For example, dx 50 and dy 25 give 50, which passes
     * for bounds 30 to 60.
     */
    public static boolean isPlayerAligned( final int x, final int y, final int startAngle, final int endAngle ) {
        final int a = Math.abs( x - ( player.posX >> 6 ) );
        final int b = Math.abs( y - ( player.posY >> 6 ) );
        
		int angle;
        if( a == 0 || ( angle = b * 100 / a ) < startAngle || angle > endAngle ) {
 			return false;
 		}
 		return true;
 	}
    
	/**
	 * Zone 0 needs three things: the player is inside the platform span widened by half
	 * platformWidth plus 8 pixels, sits from 44 pixels above y to 11 pixels below it, and is
	 * within attackRange by squared distance. Zone 1 is the band outside that span on either side,
	 * reaching to 2·platformWidth past the edge. Everything else is 2.
	 */
	public static int getPlayerZone( final int x, final int y, final int attackRange, 
			final int platformLeft, final int platformRight, final int platformWidth ) {
		final int distSquare = ( x - ( player.posX >> 6 ) ) * ( x - ( player.posX >> 6 ) ) + ( y - ( player.posY >> 6 ) ) * ( y - ( player.posY >> 6 ) );

		if( ( ( player.posX >> 6 ) > platformLeft - ( platformWidth >> 1 ) - 8 && ( player.posX >> 6 ) < platformRight + ( platformWidth >> 1 ) + 8 )
				&& ( player.posY >> 6 ) <= y + 11 && ( player.posY >> 6 ) >= y - 44
				&& distSquare <= attackRange * attackRange ) {
			
			return 0;
		}
		
		if( ( ( player.posX >> 6 ) <= platformLeft - ( platformWidth >> 1 ) - 8 && ( player.posX >> 6 ) >= platformLeft - platformWidth * 2 ) ||
				( ( player.posX >> 6 ) >= platformRight + ( platformWidth >> 1 ) + 8 && ( player.posX >> 6 ) <= platformRight + platformWidth * 2 ) ) {
			
			return 1;
		}
		
		return 2;
	}
    

	/**
	 * Like getPlayerZone, but 0 uses a half-width and half-height box around the point inside the
	 * widened platform span, and 1 uses the doubled box wherever the player is horizontally.
	 */
	public static int getPlayerProximity( final int x, final int y, final int halfWidth, final int halfHeight, 
			final int platformLeft, final int platformRight, final int platformWidth ) {
		final int distX = Math.abs( ( x ) - ( player.posX >> 6 ) );
		final int distY = Math.abs( ( y ) - ( player.posY >> 6 ) );

		if( ( ( player.posX >> 6 ) > platformLeft - ( platformWidth >> 1 ) - 8 && ( player.posX >> 6 ) < platformRight + ( platformWidth >> 1 ) + 8 ) 
				&& distX <= halfWidth && distY <= halfHeight ) {
			
			return 0;
		}
		if( distX <= halfWidth * 2 && distY <= halfHeight * 2 ) {

			return 1;
		}
		return 2;
	}
    
    public void release() {
		this.currentAnimation = null;
    }
    
}
