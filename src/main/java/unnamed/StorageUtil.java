package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class StorageUtil
{

    /**
     * A null array returns early, so Game.saveRecord is never called with null.
     */
    private static void save( final String pfname, final byte[] b )
    {
        if( b == null ) {
            return;
        }

		Game.saveRecord( pfname, b );

    }

    private static byte[] loadBytes( final String pfname )
    {
    	return Game.loadRecord( pfname );
    }

    /**
     * Returns null, not an empty stream, when Game.loadRecord yields null, so callers must check.
     */
    public static ByteArrayInputStream openStream( final String pfname )
    {
        byte[] buf = null;

        if( ( buf = loadBytes( pfname ) ) == null ) {
            return null;
        }

        return new ByteArrayInputStream( buf );
    }

    /**
     * Ignores a null stream; otherwise copies its current contents with toByteArray.
     */
    public static void save( final String pfname, final ByteArrayOutputStream bStream )
    {
        if( bStream == null ) {
            return;
        }

        save( pfname, bStream.toByteArray() );
    }

}
