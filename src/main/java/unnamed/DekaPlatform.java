/*
 * Moving platform gimmick that takes its position along one axis from a Body each frame. The
 * constructor chooses the axis from the larger of width and height. It reads the reversal flag
 * from variant for a horizontal platform or from orientation for a vertical one. It also loads a
 * per-zone image that all instances share. update copies the Body position into posX or posY and
 * reports the step through trackMove, and the hit box is centred on the position and sized from
 * the drawn image.
 */
package unnamed;

public final class DekaPlatform extends Gimmick {
	
	private Body platformObject;
	
	private boolean isHorizontal;
	
	private static Image image;
	private static Image alternateImage;
	private int imageWidth;
	private int imageHeight;
	
	public DekaPlatform( final int type, final int x, final int y, final int w, final int h, final int v, final int o ) {
		super( type, x, y, w, h, v, o );
		
		boolean reversed;
		// A square platform, with width equal to height, counts as horizontal.
		if( this.width >= this.height ) {
			isHorizontal = true;
			if( this.variant == 0 ) {
				reversed = false;
			}
			else {
				reversed = true;
			}
		}
		else {
			isHorizontal = false;
			if( this.orientation == 0 ) {
				reversed = false;
			}
			else {
				reversed = true;
			}
		}
		
		platformObject = new Body( isHorizontal ? posX : posY, isHorizontal ? this.width : this.height, reversed );
		
		if( image == null ) {
			try {
			    image = Image.load( "/gimmick/deka_platform_" + Config.getZone() + ".png" );
			}
			catch( Exception e ) {
				e.printStackTrace();
			}
		}
		
		// Scaled image sizes are shifted left by 6 into the same fixed-point units as positions; a
		// scaled width of 32 becomes 2048, and the box spans 1024 either side of x.
		this.imageWidth = Draw.scale( image.getWidth() ) << 6;
		this.imageHeight = Draw.scale( image.getHeight() ) << 6;
		
		// In zone 5, with orientation and variant both 0, the alternate image sets the hit-box
		// size, and draw repeats the same test so that it draws the image the box was sized from.
		if((Config.getZone() == 5) && this.orientation == 0 && this.variant == 0) {
			if(alternateImage == null) {
				try {
					alternateImage = Image.load("/gimmick/deka_platform_" + Config.getZone() + "_2.png");
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			this.imageWidth = Draw.scale(alternateImage.getWidth()) << 6;
			this.imageHeight = Draw.scale(alternateImage.getHeight()) << 6;
		}
	}

	public final void update() {
		final int lastX = this.posX;
		final int lastY = this.posY;
		if( isHorizontal ) {
			this.posX = platformObject.getPosition();
		}
		else {
			this.posY= platformObject.getPosition();
		}
		trackMove( lastX, lastY, this.posX, this.posY );
	}
	
	public final void draw( final GraphicsContext g ) {
		if((Config.getZone() == 5) && this.orientation == 0 && this.variant == 0) {
			drawImage(g, alternateImage, 3);
		}
		else {
			drawImage(g, image, 3);
		}
	}

	public final void updateBounds( final int x, final int y ) {
		this.hitBox.set( x - ( this.imageWidth >> 1 ), y - ( this.imageHeight >> 1 ), this.imageWidth, this.imageHeight );
	}

	public final void onInteract( final SonicPlayer other, int direction ) {
		other.onEvent( direction, this );
	}

	public final void release() {
		this.platformObject = null;
	}
	
	/**
	 * Only the main image is cleared; alternateImage stays cached across stages.
	 */
	public static void resetImage() {
		DekaPlatform.image = null;
	}
	
	public final int getType()
	{
		return 0;
	}
}
