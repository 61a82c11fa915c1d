/*
 * Loads a stage map in steps and answers tile collision queries against it. loadStage must be
 * called repeatedly, doing one step per call. The steps open the .ci resource, read a 12×12 chunk
 * of tile values for each entry of Camera.tileMeta, read the .co collision shapes (8 bytes each
 * plus one type byte), and then reset the step counter and report that loading is done. loadCell
 * then turns a tile coordinate into a chunk through Camera's chunk grid, reads the tile value and
 * fills the TileProbe with that tile's shape and flags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MapLoader implements Drawable {
	
	private static final byte[] emptyCollision;
	private static final byte[] solidCollision;
	
	private static byte[][] collisionShapes;
	
	private static byte[] collisionTypes;
	
	private static short[][][] tileIds;
	
	static {
		emptyCollision = new byte[8];
		solidCollision = new byte[8];
		for (int i = 0; i < MapLoader.solidCollision.length; ++i) {
			MapLoader.solidCollision[i] = -120;
		}
	}
	
	/**
	 * Shared by every caller; step 0 leaves mapStream open for step 1 to read and close.
	 */
	private static int loadStep;
	private static DataInputStream mapStream;
	
	// loads the map one step per call; returns true once all steps are done
	public static boolean loadStage(final String stageName) {
		switch (loadStep) {
		case 0: {
			mapStream = new DataInputStream(Game.openResource("/map/" + stageName + ".ci"));
			break;
		} 
		case 1: {
			tileIds = new short[Camera.tileMeta.length][12][12];
			try {
				for (int k = 0; k < MapLoader.tileIds.length; ++k) {
					for (int i = 0; i < 12; ++i) {
						for (int j = 0; j < 12; ++j) {
							// Reading runs with i outer, but each value is stored at [j][i], so
							// the first index inside a chunk is the one lookupTile selects with x
							// % 12.
							MapLoader.tileIds[k][j][i] = (short)(MapLoader.mapStream.readShort() & 0xFFFF);
						}
					}
				}
			} 
			catch (Exception ex) {
			} 
			finally {
				if (mapStream != null) {
					try {
						mapStream.close();
					} 
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		} 
		case 2: {
		    mapStream = new DataInputStream(Game.openResource("/map/" + stageName + ".co"));
		    try {
		        int shapeCount = 0;
		        shapeCount = mapStream.readShort();
		        collisionShapes = new byte[shapeCount][8];
		        collisionTypes = new byte[shapeCount];
		        for (int i = 0; i < shapeCount;++i) {
		            for (int j = 0; j < 8; j++) {
		                collisionShapes[i][j] = mapStream.readByte();
		            }
		            collisionTypes[i] = mapStream.readByte();
		        }
		    }
		    catch (Exception ex){} 
		    finally {
		        if (mapStream != null) {
		            try {
		                mapStream.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }
		    }
		    break;
		}
		case 3: {
			loadStep = 0;
			return true;
		}
		}
		++loadStep;
		return false;
	}
	
	public static void loadCell(final int column, final int row, final int layer, final TileProbe probe) {
		// Rows above or below the map give an empty shape; columns left of the map give
		// solidCollision with type 64.
		if (row < 0 || row >= Camera.getRows() * 12) {
			probe.set(emptyCollision, false, false, 0, false);
			return;
		}
		int tileColumn = column;
		if (tileColumn < 0) {
			probe.set(solidCollision, false, false, 64, false);
			return;
		}
		// Columns past the right edge wrap through the last four chunk columns (48 tiles). With 10
		// chunk columns, column 130 maps to 72 + 10 = 82.
		if (tileColumn >= Camera.getCols() * 12) {
			tileColumn = (Camera.getCols() - 4) * 12 + (tileColumn - Camera.getCols() * 12) % 48;
		}
		// the low 13 bits index the collision shape, the high bits are flags
		final int tileData;
		final int collisionIndex = (tileData = getTileValue(tileColumn, row, layer)) & 0x1FFF;
		// Bits 0x4000 and 0x8000 become the second and third arguments, the shape's type byte the
		// fourth, and bit 0x2000 the last.
		probe.set(collisionShapes[collisionIndex], 
				(tileData & 0x4000) != 0, 
				(tileData & 0x8000) != 0, 
				collisionTypes[collisionIndex], 
				(tileData & 0x2000) != 0);
	}
	
	private static int getTileValue(final int x, final int y, final int layer) {
		int tile = 0;
		// Layer 1 reads Camera.tileLayer; every other layer reads Camera.tileIds.
		if (layer == 1) {
			tile = lookupTile(Camera.tileLayer, x, y);
		} 
		else {
			tile = lookupTile(Camera.tileIds, x, y);
		}
		return tile;
	}
	
	/**
	 * x / 12 and y / 12 choose the grid cell, whose value indexes the loaded chunks, and x % 12
	 * and y % 12 choose the tile inside that chunk. For example, x 30 and y 5 give grid cell 2,0
	 * and tile 6,5.
	 */
	private static int lookupTile(final short[][] tileSource, final int x, final int y) {
		final int ci, cj;
		final int si = x % 12;
		final int sj = y % 12;
		
		ci = x / 12;
		final short[][] pChunk;
		cj = y / 12;
		
		pChunk = tileIds[tileSource[ci][cj]];

		return pChunk[si][sj];
	}
	
	/**
	 * After this, loadCell can only be used again once loadStage has reported completion.
	 */
	public static void unload() {
		MapLoader.collisionShapes = null;
		MapLoader.collisionTypes = null;
		MapLoader.tileIds = null;
	}
}
