import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Map Management class, initialize and manages map rendering.
 * 
 * This class handles loading, storing, and rendering of the game map.
 * It manages the camera position, tile rendering, collision detection,
 * and spawn point configuration for different game levels.
 *
 */
public final class MapScreen {

    /** Width of the viewport in pixels */
    static int viewWidth;
    
    /** Height of the viewport in pixels */
    static int viewHeight;
    
    /** Width of a single tile in pixels */
    static byte tileWidth = 24;
    
    /** Height of a single tile in pixels */
    static byte tileHeight = 24;
    
    /** Camera position X coordinate */
    static int cameraX;
    
    /** Camera position Y coordinate */
    static int cameraY;
    
    static byte mapIndex = 0;
    
    static short mapCount;
    
    /** Current map identifier */
    static byte currentMap;
    
    /** Dimensions of the current map [width, height] */
    static int[] mapSize = new int[2];
    
    /** Raw map tile data */
    static byte[] mapData;
    
    /** Bit flags for each tile type */
    static short[] tileTypes;
    
    static short spawnCountA = 0;
    
    static byte spawnTypeA;
    
    static byte spawnTypeB;
    
    static byte[] spawnFlags;
    
    /** Reference to the main game screen state */
    static GameScreen state;
    
    /** Camera X position relative to the followed target */
    static int cameraOffsetX = 100;
    
    /** Camera Y position relative to the followed target */
    static int cameraOffsetY = 160;
    
    
    /** Current tile being processed during rendering */
    int currentTile;
    
    /** Array of tile names for resource loading */
    String[] tileNames;
    
    /** Animation frame counter for pulsing effects */
    byte pulseFrame = 0;
    
    public static final byte PULSE_LIMIT = 8;
    
    /** Array of spawn point coordinates and properties */
    static short[][] spawnPoints;
    
    /** Screen Y coordinate for tile rendering */
    int tileScreenY;
    
    /** Screen X coordinate for tile rendering */
    int tileScreenX;
    
    static byte animFrameCount;
    
    static byte[][] tileGrid;
    
    /** When set, the camera does not follow the target horizontally */
    boolean followEnabled;

    /**
     * Constructs a MapScreen with specified viewport dimensions.
     * Initializes camera to origin position.
     * 
     * @param v Viewport width in pixels
     * @param s Viewport height in pixels
     */
    public MapScreen(int v, int s) {
        // Viewport size is static, so constructing another MapScreen changes it for every reader
        // of viewWidth and viewHeight.
        viewWidth = v;
        viewHeight = s;
        setCameraPosition(0, 0);
    }

    /**
     * Frees memory associated with currently loaded map data.
     */
    public void freeMapData() {
        // Dropping the old array before the next load lets it be collected before a new map is
        // allocated; System.gc is only a request.
        mapData = null;
        System.gc();
    }

    /**
     * Sets the camera position to specified coordinates.
     * 
     * @param x Camera X position in world coordinates
     * @param y Camera Y position in world coordinates
     */
    public static final void setCameraPosition(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    /**
     * Selects and loads a specific level by identifier.
     * This method loads map data, associated images, and configures spawn points.
     * 
     * @param levelId Identifier of the level to load (0-7)
     */
    public void selectLevel(int levelId) {
    	currentMap = (byte) levelId;
    	freeMapData();
    	// Cleared here, so only levels 3 and 4, which assign a new table, draw spawn markers.
    	spawnPoints = null;
        // Only ids 0-7 load a map. Any other id leaves mapData and spawnPoints null, and
        // getTileIndex then fails on mapData.length.
        switch (currentMap) {
            case 0:
                // 300 - 300 is 0: every level starts at the left edge, 33 px down.
                cameraX = 300 - 300;
                cameraY = 33;
                // Must run before loadPageImages, because it fills the tileNames array passed
                // there.
                loadMapData("map0.dat");
                SpriteDrawer.loadPageImages(tileNames, 1,0);
                break;
                
            case 1:
                cameraX = 300 - 300;
                cameraY = 33;
                loadMapData("map1.dat");
                SpriteDrawer.loadPageImages(tileNames, 1,0);
                break;
            
            case 2:
                cameraX = 300 - 300;
                cameraY = 33;
 	                loadMapData("map2.dat");
                SpriteDrawer.loadPageImages(tileNames, 1,0);
                break;
            
            case 3:
                cameraX = 300 - 300;
                cameraY = 33;
                loadMapData("map3.dat");
                SpriteDrawer.loadPageImages(tileNames, 1,1);
                    // Entries are {x, y, image id}, read by drawSpawnMarkers in table order.
                    spawnPoints =  new short[][]{{306, 290, 16},{72, 290, 16},{1623, 290, 16},{926, 290, 16},{1402, 290, 16},
                    						{1, 290, 17},{419, 290, 17},{663, 290, 17},{1059, 290, 17},{1296, 290, 17},
                    						{539, 290, 18},{802, 290, 18},{1164, 290, 18},{1497, 290, 18},
                    						{258, 290, 20},{65, 290, 20},{486, 290, 20},{735, 290, 20},{1195, 290, 20},{1501, 290, 20},
                    						{48, 230, 19},{268, 230, 19},{501, 230, 19},{735, 230, 19},{997, 230, 19},{1247, 230, 19},{1471, 230, 19},{1685, 230, 19}};
                
                break;

            case 4:
                cameraX = 300 - 300;
                cameraY = 33;
                loadMapData("map4.dat");
                SpriteDrawer.loadPageImages(tileNames, 1,1);
                spawnPoints =  new short[][]{{163, 290, 16},{336, 290, 16},{443, 290, 16},{924, 290, 16},{1291, 290, 16},{1583, 290, 16},
                	{0, 290, 17},{545, 290, 17},{803, 290, 17},{1694, 290, 17},
                	{659, 290, 18},{1403, 290, 18},
                	{288, 290, 20},{693, 290, 20},{996, 290, 20},{1277, 290, 20},{1708, 290, 20},
                	{125, 230, 19},{306, 230, 19},{507, 230, 19},{696, 230, 19},{983, 230, 19},{1171, 230, 19},{1444, 230, 19},{1737, 230, 19}};
                break;
        
            case 5:
                cameraX = 300 - 300;
                cameraY = 33;
                loadMapData("map5.dat");
                SpriteDrawer.loadPageImages(tileNames, 1,2);
                break;
            
            case 6:
                cameraX = 300 - 300;
                cameraY = 33;
                loadMapData("map6.dat");
                SpriteDrawer.loadPageImages(tileNames, 1,2);
                break;
            case 7:
                cameraX = 300 - 300;
                cameraY = 33;
                loadMapData("map7.dat");
                SpriteDrawer.loadPageImages(tileNames, 1,2);
                break;
        }
    }

    /**
     * Renders the map and all associated visual elements.
     * This includes background scrolling, tile rendering, and level-specific
     * visual effects.
     * 
     * @param g Graphics context for rendering
     */
    public void render(Graphics g) {
    	GameScreen screen = state;
        // The background depends on GameScreen.stage, not currentMap. Stages 0-2 use image 1 at y
        // 134, stages 3-4 use image 5, and stages 5-7 use image 57.
        switch (GameScreen.stage) {
            case 0:
                drawScrollingBackground(1, 134, 50, 1);
                break;
                
            case 1:
                drawScrollingBackground(1, 134, 50, 1);
                break;
                
            case 2:
                drawScrollingBackground(1, 134, 50, 1);
                break;
                
            case 3:
                drawScrollingBackground(5, 0, 50, 1);
                break;
                
            case 4:
                drawScrollingBackground(5, 0, 50, 1);
                break;
                
            case 5:
                drawScrollingBackground(57, 0, 50, 1);
                break;
                
            case 6:
                drawScrollingBackground(57, 0, 50, 1);
                break;
                
            case 7:
                drawScrollingBackground(57, 0, 50, 1);
                break;
        }
        
        // Covers exactly the viewport in world coordinates. It is queued after the background and
        // before the tiles.
        SpriteDrawer.addRectDirect((byte)1, cameraX, cameraY, viewWidth, viewHeight, true, 20, 6005202, 0);
        
        drawTiles();
        
        drawSpawnMarkers(spawnPoints);
    }

    /**
     * Renders all visible map tiles based on camera position.
     * Only tiles that are currently visible are drawn.
     */
    public void drawTiles() {
        // mapData is column-major: index = column * mapSize[1] + row. For example, with 24 px
        // tiles, a 15-tile-high map, cameraX 100 and cameraY 50: 4*15 + 2 = 62.
        int rowStart = cameraX / tileWidth * mapSize[1] + cameraY / tileHeight;
        // rows counts tile columns across the view width and cols counts tiles down its height.
        // The +2 covers partly visible tiles at both edges, e.g. 240/24 + 2 = 12.
        int rows = viewWidth / tileWidth + 2;
        int cols = viewHeight / tileHeight + 2;
        
        for (int row = 0; row < rows; ++row) {
            // Adding mapSize[1] moves one column to the right.
            int baseIndex = rowStart + row * mapSize[1];
            
            // Indexes past the bottom of a column run into the top of the next column. Such tiles
            // are still placed from their own index.
            for (int index = baseIndex; index < baseIndex + cols; ++index) {
                // A byte of -1 marks an empty tile. The range check also skips columns beyond the
                // map's right edge.
                if (index < mapData.length && index >= 0 && mapData[index] != -1) {
                    currentTile = getTileId(mapData[index]);
                    // tileScreenY holds the horizontal pixel position (column times tile size) and
                    // tileScreenX the vertical one. They are passed in that order as the x and y
                    // arguments below.
                    tileScreenY = index / mapSize[1] * tileHeight;
                    tileScreenX = index % mapSize[1] * tileWidth;
                    int subFlag = 0;
                    // Bits 6-7 of the raw byte give a value of 0-3, which is passed unchanged to
                    // the sprite call.
                    switch (getTileType(mapData[index])) {
                        case 0:
                            subFlag = 0;
                            break;
                            
                        case 1:
                            subFlag = 1;
                            break;
                            
                        case 2:
                            subFlag = 2;
                            break;
                            
                        case 3:
                            subFlag = 3;
                    }

                    // The image id is 120 plus the tile id (0-63). The last argument is 9, or 31
                    // when the tile's flags have bit 9 or bit 13 set.
                    SpriteDrawer.addSpriteRegion(120 + currentTile, tileScreenY, tileScreenX, 0, 0, tileWidth, tileHeight, 20, (byte)subFlag, 
                    		!SpriteDrawer.testBit(tileTypes[getTileId(getTileIndex(tileScreenY, tileScreenX))], (byte)9) 
                    		&& !SpriteDrawer.testBit(tileTypes[getTileId(getTileIndex(tileScreenY, tileScreenX))], (byte)13)? 9: 31);
                }
            }
        }
    }

    /**
     * Draws a flashing double border around the viewport.
     */
    public void drawPulse() {
        // Keeps the border from starting above world y 0.
        int displayY = cameraY;
        if (displayY <= 0) {
            displayY = 0;
        }

        // Nine colours, one step per call. Index 8 equals index 0, so that colour shows twice when
        // pulseFrame wraps.
        int[] pulseColors = new int[]{16711680, 12648448, 9306114, 12648448, 16711680, 12648448, 9306114, 12648448, 16711680};
        SpriteDrawer.addRectDirect((byte)1, cameraX, displayY, viewWidth - 1, viewHeight - 1, false, 20, pulseColors[pulseFrame], 9000);
        // Inset by one pixel on each side, which makes the border two pixels thick.
        SpriteDrawer.addRectDirect((byte)1, cameraX + 1, displayY + 1, viewWidth - 3, viewHeight - 3, false, 20, pulseColors[pulseFrame], 9000);
        if (++pulseFrame >= pulseColors.length) {
            pulseFrame = 0;
        }

    }

    /**
     * Updates camera position to follow a target coordinate.
     * Implements smooth camera movement with speed limiting and bounds checking.
     * 
     * @param targetX X coordinate to follow
     * @param targetY Y coordinate to follow
     */
    public void followTarget(int targetX, int targetY) {
        int maxSpeed;
        // Horizontal follow runs only while Player2.positionDirty is set and followEnabled is
        // clear. Vertical follow always runs.
        if (Player2.positionDirty && !followEnabled) {
            maxSpeed = 8;
            // The camera aims at target minus offset, moves at most 8 px per call, and snaps once
            // within 8. For example, target 500, offset 100, camera 300: the gap is 100, so the
            // camera becomes 308.
            if (Math.abs(targetX - cameraX - cameraOffsetX) > maxSpeed) {
                if (targetX - cameraX - cameraOffsetX >= 8) {
                    cameraX += 8;
                } else {
                    cameraX -= 8;
                }
            } else {
                // The short cast keeps 16 bits. The widest map, 255 tiles of 127 px (32385), fits.
                cameraX = (short)(targetX - cameraOffsetX);
            }

            // Clamps to [0, map pixel width - view width], e.g. 80 tiles * 24 - 240 = 1680. If the
            // map is narrower than the view, the upper bound is negative and, being applied last,
            // wins.
            cameraX = (short)Math.max(cameraX, 0);
            cameraX = (short)Math.min(cameraX, mapSize[0] * tileWidth - viewWidth);
        }

        maxSpeed = 8;
        if (Math.abs(targetY - cameraY - cameraOffsetY) > maxSpeed) {
            if (targetY - cameraY - cameraOffsetY >= maxSpeed) {
                cameraY += 8;
            } else {
                cameraY -= 8;
            }
        } else {
            cameraY = (short)(targetY - cameraOffsetY);
        }

        // Same clamp vertically, using mapSize[1] rows and tileHeight.
        cameraY = (short)Math.max(cameraY, 0);
        cameraY = (short)Math.min(cameraY, mapSize[1] * tileHeight - viewHeight);
    }

    /**
     * Determines if a world coordinate is outside of any defined tile area.
     * 
     * @param x World X coordinate to test
     * @param y World Y coordinate to test
     * @return true if coordinate is outside defined tiles, false otherwise
     */
    public static final boolean isOutside(int x, int y) {
        // getTileIndex also returns -1 for an empty tile, so empty tiles inside the map count as
        // outside.
        return getTileIndex(x, y) == -1;
    }

    /**
     * Determines if a world coordinate is within a passable area.
     * 
     * @param x World X coordinate to test
     * @param y World Y coordinate to test
     * @return true if coordinate is passable, false otherwise
     */
    public static final boolean isPassable(int x, int y) {
        // Stage 2 ignores the map entirely.
        if (GameScreen.stage == 2) {
            return true;
        } else {
            // False only for an in-range, non-empty tile whose flags lack bit 10.
            return getTileIndex(x, y) != -1 && !SpriteDrawer.testBit(tileTypes[getTileId(getTileIndex(x, y))], (byte)10) ? false : true;
        }
    }

    /**
     * Checks if a tile at the given coordinates has flag bit 15 and tile type 0.
     * Tile flags define special properties of map tiles.
     * 
     * @param x World X coordinate
     * @param y World Y coordinate
     * @return true if the tile matches, false otherwise
     */
    public static boolean isFlagZero(int x, int y) {
        // Bit 15 is tested on the tile id's flags; the 0 or 1 comparison uses bits 6-7 of the raw
        // tile byte.
        if (mapData != null && getTileIndex(x, y) != -1) {
            return SpriteDrawer.testBit(tileTypes[getTileId(getTileIndex(x, y))], (byte)15) && getTileType(getTileIndex(x, y)) == 0;
        } else {
            return false;
        }
    }

    /**
     * Checks if a tile at the given coordinates has flag bit 15 and tile type 1.
     * 
     * @param x World X coordinate
     * @param y World Y coordinate
     * @return true if the tile matches, false otherwise
     */
    public static boolean isFlagOne(int x, int y) {
        if (mapData != null && getTileIndex(x, y) != -1) {
            return SpriteDrawer.testBit(tileTypes[getTileId(getTileIndex(x, y))], (byte)15) && getTileType(getTileIndex(x, y)) == 1;
        } else {
            return false;
        }
    }

    /**
     * Checks if a tile at the given coordinates is a trigger zone (flag bit 14).
     * 
     * @param x World X coordinate
     * @param y World Y coordinate
     * @return true if tile is a trigger zone, false otherwise
     */
    public static final boolean isTrigger(int x, int y) {
        if (mapData == null) {
            return false;
        } else {
            byte tileIndex = getTileIndex(x, y);
            if (tileIndex == -1) {
                return false;
            } else {
                return SpriteDrawer.testBit(tileTypes[getTileId(tileIndex)], (byte)14);
            }
        }
    }

    /**
     * Resolves collision between an actor and the map at specified coordinates.
     * Handles different collision types based on actor's terrain class and facing.
     * 
     * @param x X coordinate for collision check
     * @param y Y coordinate for collision check
     * @param direction Unused
     * @param actor The actor to check collision for
     * @return true if the actor can move there, false if blocked
     */
    public static final boolean resolveCollision(int x, int y, byte direction, Actor actor) {
        int inset = 0;
        if (mapData == null) {
        	return true;
        } else if (getTileIndex(x, y + 24) != -1 && actor.terrainClass == 2 && SpriteDrawer.testBit(tileTypes[getTileId(getTileIndex(x, y + 24))], (byte)2) && SpriteDrawer.testBit(tileTypes[getTileId(getTileIndex(x, y + 24))], (byte)3)) {
            actor.y += 24;
            actor.actionCode = 6;
            return false;
        } else if (getTileIndex(x, y) != -1 && (actor.terrainClass == 0 && SpriteDrawer.testBit(tileTypes[getTileId(getTileIndex(x, y))], (byte)0) || actor.terrainClass == 1 && SpriteDrawer.testBit(tileTypes[getTileId(getTileIndex(x, y))], (byte)1) || actor.terrainClass == 2 && SpriteDrawer.testBit(tileTypes[getTileId(getTileIndex(x, y))], (byte)2))) {
            // A class-2 actor on a tile with flag bit 3 gets 6 only when facing is 10, 11 or 12.
            if (actor.terrainClass == 2 && SpriteDrawer.testBit(tileTypes[getTileId(getTileIndex(x, y))], (byte)3)) {
                if (actor.facing == 10 || actor.facing == 12 || actor.facing == 11) {
                    actor.actionCode = 6;
                }
            } else if (actor.facing == 0 || actor.facing == 10 || actor.facing == 9) {
                if (actor.terrainClass != 0) {
                    actor.actionCode = 22;
                    return false;
                }

                actor.actionCode = 18;
            }

            return false;
        } else {
            // Otherwise movement is allowed off-map, on empty tiles, or on tiles with flag bit 11.
            return getTileIndex(x, y) == -1 || SpriteDrawer.testBit(tileTypes[getTileId(getTileIndex(x, y))], (byte)11);
        }
    }

    /**
     * Checks if a tile at given coordinates contains a ladder.
     * 
     * @param x X coordinate to check
     * @param y Y coordinate to check
     * @param direction Unused
     * @param actor Actor attempting to climb
     * @return true if tile contains a climbable ladder or no map is loaded
     */
    public static final boolean isLadder(int x, int y, byte direction, Actor actor) {
        boolean hasLadder = false;
        if (mapData == null) {
            hasLadder = true;
        } else if (getTileIndex(x, y) != -1 && actor.terrainClass == 2 && SpriteDrawer.testBit(tileTypes[getTileId(getTileIndex(x, y))], (byte)2) && !SpriteDrawer.testBit(tileTypes[getTileId(getTileIndex(x, y))], (byte)3)) {
            hasLadder = true;
        }

        return hasLadder;
    }

    /**
     * Checks for special collision conditions at given coordinates.
     * 
     * @param x X coordinate to check
     * @param y Y coordinate to check
     * @param direction Unused
     * @param actor Actor to check collision for
     * @return true if the actor can move there, false otherwise
     */
    public static final boolean checkSpecialCollision(int x, int y, byte direction, Actor actor) {
        int inset = 0;
        if (mapData == null) {
            return true;
        } else if (getTileIndex(x, y) != -1 && actor.terrainClass == 2 && SpriteDrawer.testBit(tileTypes[getTileId(getTileIndex(x, y))], (byte)2) && SpriteDrawer.testBit(tileTypes[getTileId(getTileIndex(x, y))], (byte)3)) {
            actor.actionCode = 6;
            System.out.println("bbbbbbbbbbb");
            return false;
        } else {
            // Blocks with actionCode 22 only for a class-2 actor facing 11 on a tile with flag bit
            // 2; every other case passes.
            if (actor.facing != 11 || getTileIndex(x, y) == -1 || actor.terrainClass != 2 || !SpriteDrawer.testBit(tileTypes[getTileId(getTileIndex(x, y))], (byte)2)) {
                return true;
            } else {
                actor.actionCode = 22;
                return false;
            }
        }
    }

    /**
     * Checks if an actor can stand at given coordinates.
     * 
     * @param x X coordinate to check
     * @param y Y coordinate to check
     * @param direction Unused
     * @param actor Actor attempting to stand
     * @return true if standing is possible
     */
    public static final boolean canStand(int x, int y, byte direction, Actor actor) {
        boolean hasLadder = false;
        if (mapData == null) {
            hasLadder = true;
        } else if (getTileIndex(x, y + 5) != -1 && actor.terrainClass == 2 && SpriteDrawer.testBit(tileTypes[getTileId(getTileIndex(x, y + 5))], (byte)3)) {
            if (actor.actionCode != 22 && actor.actionCode != 18) {
                hasLadder = true;
            } else {
                hasLadder = false;
            }
        } else if (getTileIndex(x, y) == -1 || SpriteDrawer.testBit(tileTypes[getTileId(getTileIndex(x, y))], (byte)12)) {
            hasLadder = true;
        }

        return hasLadder;
    }

    /**
     * Retrieves tile data at specified coordinates.
     * 
     * @param x X coordinate to check
     * @param y Y coordinate to check
     * @return Tile data value at coordinates, or -1 if out of bounds
     */
    public static final byte getTileIndex(int x, int y) {
        // x picks the column and y the row. For example, with 24 px tiles, mapSize[1] 15, and
        // point (50, 100): 2*15 + 4 = 34. Division truncates toward zero, so -23..-1 still maps to
        // 0. Only the flat index is range-checked, so a y below the map reads the next column's
        // top.
        int index = x / tileWidth * mapSize[1] + y / tileHeight;
        // Returns the raw tile byte, not the index; -1 means out of range or an empty tile.
        return index >= 0 && index < mapData.length ? mapData[index] : -1;
    }

    /**
     * Extracts tile type from raw tile data value.
     * Tile data contains bit-packed information about tile properties.
     * 
     * @param value Raw tile data value
     * @return Tile type as integer
     */
    public static final int getTileType(int value) {
        // The sign-extended byte is harmless because the mask keeps two bits: -59 (bits 11000101)
        // gives 3.
        return value >> 6 & 3;
    }

    /**
     * Extracts sub-flag from raw tile data value.
     * 
     * @param value Raw tile data value
     * @return Sub-flag value (0 or 1)
     */
    public static final int getTileSubFlag(int value) {
        // Moves bit 6 to the lowest place: 0x40 gives 1, 0x80 gives 0.
        return value << 1 >> 7 & 1;
    }

    /**
     * Extracts tile ID from raw tile data value.
     * 
     * @param value Raw tile data value
     * @return Tile ID (lowest 6 bits)
     */
    public static int getTileId(int value) {
        // Result is 0-63 and indexes tileTypes, so every id in the map must be below the count
        // read in loadMapData.
        return value & 63;
    }

    /**
     * Converts signed byte to unsigned value.
     * 
     * @param value Signed byte value
     * @return Unsigned integer value (0-255)
     */
    static final int toUnsigned(byte value) {
        int result = value;
        if (value < 0) {
            // For example, -1 becomes 255 and -128 becomes 128.
            result += 256;
        }

        return result;
    }

    /**
     * Draws a scrolling background image with parallax effect.
     * 
     * @param imageId ID of image to draw
     * @param startY Starting Y position
     * @param param Parallax factor
     * @param layerStep Layer parameter
     */
    public static void drawScrollingBackground(int imageId, int startY, int param, int layerStep) {
        int imageWidth = SpriteDrawer.getImage(imageId).getWidth();
        // Two extra copies cover partial images at both edges. An image width of 0 throws here.
        int repetitions = viewWidth / imageWidth + 2;
        // The background scrolls at param*10/800 of camera speed, i.e. 5/8 for 50. For example,
        // cameraX 800 gives startX 500.
        int startX = cameraX * param * 10 / 800;

        // Steps whole images until the first copy ends right of the camera's left edge. With width
        // 240: 800 - 500 = 300, so startX becomes 740, leaving 60.
        while (cameraX - startX >= imageWidth) {
            startX += imageWidth;
        }

        for (int i = 0; i < repetitions; ++i) {
            SpriteDrawer.addSprite(imageId, startX + i * imageWidth, startY, 20, (byte)0, layerStep);
        }

    }

    /**
     * Loads map data from file.
     * Parses binary map format including tile data and metadata.
     * 
     * @param filename Name of map file to load
     */
    public void loadMapData(String filename) {
        // An IOException below is only printed, so after a failed read these can be null or partly
        // filled.
        mapData = null;
        tileTypes = null;
        // A missing resource gives a null stream; the first read then throws NullPointerException,
        // which the catch does not handle.
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(filename));

        try {
            // Layout: width and height in tiles as unsigned bytes, tile width and height as signed
            // bytes, and width*height tile bytes column-major. Then a short count, and per entry a
            // length byte, the name bytes and a short of flag bits.
            mapSize[0] = toUnsigned(in.readByte());
            mapSize[1] = toUnsigned(in.readByte());
            // Replaces the 24 px defaults. These are signed, so sizes above 127 read as negative.
            tileWidth = in.readByte();
            tileHeight = in.readByte();
            mapData = new byte[mapSize[0] * mapSize[1]];
            in.readFully(mapData);
            short count = in.readShort();
            // Entry i of tileNames and tileTypes both describe tile id i.
            tileNames = new String[count];
            tileTypes = new short[count];

            for (int i = 0; i < count; ++i) {
                byte[] temp = new byte[in.readByte()];
                in.readFully(temp);
                // Decoded with the platform default charset.
                tileNames[i] = new String(temp);
                tileTypes[i] = in.readShort();
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws spawn point markers on the map.
     * 
     * @param spawnPoints Array of spawn point data
     */
    public void drawSpawnMarkers(short[][] spawnPoints) {
    	// Null for every level except 3 and 4.
    	if (spawnPoints == null) {
          return;
    	}
    	int spawnIndex = -1;
   	 for (int i = 0; i < spawnPoints.length; i++) {
   		// Each entry is {x, y, image id}. All entries are queued every frame with no visibility
   		// test.
   		SpriteDrawer.addSprite(spawnPoints[i][2], spawnPoints[i][0], spawnPoints[i][1], 36, (byte)0, 10);
        }

    }
}
