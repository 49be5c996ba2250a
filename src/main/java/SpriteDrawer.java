/*
 * Loads and caches game images, queues one frame's draw commands into slot arrays, and renders
 * queued slots relative to the MapScreen camera. Named images are loaded lazily by index, while
 * map tiles live in two page arrays that loadPageImages fills and indices from PAGE_SIZE upward
 * reach. Every add method except addText and addRectDirect culls its item with isOnScreen. Each
 * one writes its fields at nextSlot and calls advanceSlot, which logs the slot in slotRing and
 * wraps nextSlot. drawEntry then reads one slot and draws it by its kind.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteDrawer {

    /**
     * Image indices below this select the named images; drawImage sends higher indices to the page
     * arrays, where index 130 maps to page 1, slot 10.
     */
    public static final int PAGE_SIZE = 120;
    public static final String IMAGE_NAMES[] = 
	new String[] { "bee", "bg", "bg1", "bg2", "bg3", "bg4",
		"bg_tree1", "bg_tree2", "blood", "boss", "bossskill", "box", "char1",
		"char2", "char3", "dead", "dec0", "dec1", "dec2", "dec3", "dec4",
		"enemy0", "enemy1", "enemy2", "enemy3", "enemy5", "ghost", "go",
		"hit01", "hp", "invincibility", "item", "item2", "item3", "mc2",
		"mc3", "menu", "menuchar", "midmenu", "midmenu1", "midmenu2",
		"monternet", "ms", "npc", "number", "point", "role", "save",
		"search", "select", "skill", "smallnumber", "smoke", "sp", "stop",
		"ui", "up", "bg5", "cp"};

    /**
     * Each IMG_ value is the position of its name in IMAGE_NAMES, so the two must change together;
     * bg5 and cp sit at the end, after up.
     */
    public static final byte IMG_BEE = 0;
    public static final byte IMG_BG = 1;
    public static final byte IMG_BG1 = 2;
    public static final byte IMG_BG2 = 3;
    public static final byte IMG_BG3 = 4;
    public static final byte IMG_BG4 = 5;
    public static final byte IMG_BG_TREE1 = 6;
    public static final byte IMG_BG_TREE2 = 7;
    public static final byte IMG_BLOOD = 8;
    public static final byte IMG_BOSS = 9;
    public static final byte IMG_BOSS_SKILL = 10;
    public static final byte IMG_BOX = 11;
    public static final byte IMG_CHAR1 = 12;
    public static final byte IMG_CHAR2 = 13;
    public static final byte IMG_CHAR3 = 14;
    public static final byte IMG_DEAD = 15;
    public static final byte IMG_DEC0 = 16;
    public static final byte IMG_DEC1 = 17;
    public static final byte IMG_DEC2 = 18;
    public static final byte IMG_DEC3 = 19;
    public static final byte IMG_DEC4 = 20;
    public static final byte IMG_ENEMY0 = 21;
    public static final byte IMG_ENEMY1 = 22;
    public static final byte IMG_ENEMY2 = 23;
    public static final byte IMG_ENEMY3 = 24;
    public static final byte IMG_ENEMY5 = 25;
    public static final byte IMG_GHOST = 26;
    public static final byte IMG_GO = 27;
    public static final byte IMG_HIT01 = 28;
    public static final byte IMG_HP = 29;
    public static final byte IMG_INVINCIBILITY = 30;
    public static final byte IMG_ITEM = 31;
    public static final byte IMG_ITEM2 = 32;
    public static final byte IMG_ITEM3 = 33;
    public static final byte IMG_MC2 = 34;
    public static final byte IMG_MC3 = 35;
    public static final byte IMG_MENU = 36;
    public static final byte IMG_MENU_CHAR = 37;
    public static final byte IMG_MIDMENU = 38;
    public static final byte IMG_MIDMENU1 = 39;
    public static final byte IMG_MIDMENU2 = 40;
    public static final byte IMG_MONTERNET = 41;
    public static final byte IMG_MS = 42;
    public static final byte IMG_NPC = 43;
    public static final byte IMG_NUMBER = 44;
    public static final byte IMG_POINT = 45;
    public static final byte IMG_ROLE = 46;
    public static final byte IMG_SAVE = 47;
    public static final byte IMG_SEARCH = 48;
    public static final byte IMG_SELECT = 49;
    public static final byte IMG_SKILL = 50;
    public static final byte IMG_SMALL_NUMBER = 51;
    public static final byte IMG_SMOKE = 52;
    public static final byte IMG_SP = 53;
    public static final byte IMG_STOP = 54;
    public static final byte IMG_UI = 55;
    public static final byte IMG_UP = 56;
    public static final byte IMG_BG5 = 57;
    public static final byte IMG_CP = 58;

    public static final int ENTITY_LIMIT = 20;
    public static final int SPRITE_LIMIT = 36;

    /**
     * Filled on first use by getImage; an entry whose load failed stays null and is retried on the
     * next call.
     */
    private static Image[] imageCache = new Image[IMAGE_NAMES.length];
    /**
     * Two pages of map images, so a page index from getPageImage must be 0 or 1, which keeps tile
     * indices below 240.
     */
    private static Image[][] pageImages = new Image[2][];

    public static final byte MODE_0 = 0;
    public static final byte MODE_1 = 1;
    public static final byte MODE_2 = 2;
    public static final byte MODE_3 = 3;

    /**
     * drawEntry draws kind 0 as a rounded rectangle, 1 as a rectangle, 2 as an arc, 4 as text and
     * 5 as an image region; any other kind draws nothing.
     */
    public static final byte KIND_0 = 0;
    public static final byte KIND_1 = 1;
    public static final byte KIND_2 = 2;
    public static final byte KIND_3 = 3;
    public static final byte KIND_4 = 4;
    public static final byte KIND_5 = 5;
    public static final byte KIND_6 = 6;

    /**
     * Capacity of the draw queue; slot indices wrap from 299 to 0, so the 301st item queued
     * overwrites the first.
     */
    public static final int MAX_SPRITES = 300;

    static int nextSlot = 0;

    /**
     * Holds, in queue order, the slot index of each item added, written at ringHead by
     * advanceSlot.
     */
    public static int[] slotRing = new int[MAX_SPRITES];
    public static short ringHead = 0;

    /**
     * Parallel per-slot fields: a slot's data sits at the same index in every array, and fields an
     * add method does not write keep earlier values.
     */
    static short[] srcX = new short[MAX_SPRITES];
    static short[] srcY = new short[MAX_SPRITES];
    static short[] srcW = new short[MAX_SPRITES];
    static short[] srcH = new short[MAX_SPRITES];
    static short[] posX = new short[MAX_SPRITES];
    static short[] posY = new short[MAX_SPRITES];
    static short[] width = new short[MAX_SPRITES];
    /**
     * For text slots this holds the font type rather than a size, as addText stores it and
     * drawEntry passes it to drawText.
     */
    static short[] height = new short[MAX_SPRITES];
    /**
     * For arc slots these are the start angle and arc angle given to fillArc or drawArc; for
     * rounded rectangles they are the corner arc sizes.
     */
    static short[] arcWidth = new short[MAX_SPRITES];
    static short[] arcHeight = new short[MAX_SPRITES];
    static short[] duration = new short[MAX_SPRITES];
    static short[] imageId = new short[MAX_SPRITES];
    static int[] anchor = new int[MAX_SPRITES];
    static byte[] flags = new byte[MAX_SPRITES];
    static boolean[] filled = new boolean[MAX_SPRITES];
    static int[] color = new int[MAX_SPRITES];
    static String[] text = new String[MAX_SPRITES];
    static byte[] kind = new byte[MAX_SPRITES];

    public static final byte CHANNEL_15 = 15;
    public static final byte CHANNEL_14 = 14;
    public static final byte CHANNEL_13 = 13;
    public static final byte CHANNEL_12 = 12;
    public static final byte CHANNEL_11 = 11;
    public static final byte CHANNEL_10 = 10;
    public static final byte CHANNEL_9 = 9;
    public static final byte CHANNEL_8 = 8;
    public static final byte CHANNEL_7 = 7;
    public static final byte CHANNEL_6 = 6;
    public static final byte CHANNEL_5 = 5;
    public static final byte CHANNEL_4 = 4;
    public static final byte CHANNEL_3 = 3;
    public static final byte CHANNEL_2 = 2;
    public static final byte CHANNEL_1 = 1;
    public static final byte CHANNEL_0 = 0;

    public static Image getImage(int index) {
	Image image = imageCache[index];
	if (image == null) {
	    imageCache[index] = loadImage(IMAGE_NAMES[index]);
	    image = imageCache[index];
	}
	return image;
    }

    public static Image getPageImage(int index) {
	// Index 130 gives page 1 and slot 10; that page must have been loaded first, or
	// pageImages[page] is null.
	int page = index / PAGE_SIZE;
	int slot = index % PAGE_SIZE;
	return pageImages[page][slot];
    }

    public static Image[] loadPageImages(String[] names, int page, int mode) {
	pageImages[page] = null;
	pageImages[page] = new Image[names.length];
	for (int i = 0; i < names.length; i++) {
	    try {
		// Mode picks the map0, map1 or map2 folder; any other mode, or an IOException, leaves that
		// entry null. Results are read through getPageImage, not through the returned value.
		switch (mode) {
		case 0:
		    pageImages[page][i] = Image.createImage(
			    new StringBuffer().append("/images/map0/")
				    .append(names[i]).append(".png").toString());
		    break;
		case 1:
		    pageImages[page][i] = Image.createImage(
			    new StringBuffer().append("/images/map1/")
				    .append(names[i]).append(".png").toString());
		    break;
		case 2:
		    pageImages[page][i] = Image.createImage(
			    new StringBuffer().append("/images/map2/")
				    .append(names[i]).append(".png").toString());
		    break;
		}
	    } catch (IOException ignore) {
	    }
	}
	return null;
    }

    public static Image loadImage(String name) {
	try {
	    return Image.createImage(new StringBuffer().append("/images/")
		    .append(name).append(".png").toString());
	} catch (Exception err) {
	    err.printStackTrace();
	}
	return null;
    }

    public static void clearImage(int index) {
	imageCache[index] = null;
    }

    /**
     * After this, named images reload on demand, but page images stay absent until loadPageImages
     * runs again.
     */
    public static void clearImages() {
	imageCache = null;
	imageCache = new Image[IMAGE_NAMES.length];
	pageImages = new Image[2][];
    }

    /**
     * Queues text without an on-screen test, so it is kept wherever x and y lie.
     */
    public static void addText(byte kind, String value, int x, int y,
	    int anchor, int color, int delay, int fontType) {
	text[nextSlot] = value;
	SpriteDrawer.kind[nextSlot] = kind;
	posX[nextSlot] = (short) x;
	posY[nextSlot] = (short) y;
	SpriteDrawer.anchor[nextSlot] = anchor;
	SpriteDrawer.color[nextSlot] = color;
	duration[nextSlot] = (short) delay;
	height[nextSlot] = (short) fontType;
	advanceSlot();
    }

    // Queues a rectangle without the on-screen check
    public static void addRectDirect(byte type, int x, int y, int width,
	    int height, boolean fill, int anchor, int color, int delay) {
	SpriteDrawer.kind[nextSlot] = type;
	posX[nextSlot] = (short) x;
	posY[nextSlot] = (short) y;
	SpriteDrawer.width[nextSlot] = (short) width;
	SpriteDrawer.height[nextSlot] = (short) height;
	filled[nextSlot] = fill;
	SpriteDrawer.anchor[nextSlot] = anchor;
	SpriteDrawer.color[nextSlot] = color;
	duration[nextSlot] = (short) delay;
	advanceSlot();
    }

    /**
     * Queued only if isOnScreen accepts the anchor; with an anchor it does not handle, the shape
     * is dropped.
     */
    public static void addShape(byte type, int x, int y, int width, int height,
	    int arcWidth, int arcHeight, boolean fill, int anchor, int color,
	    int delay) {
	if (isOnScreen(x, y, width, height, anchor)) {
	    SpriteDrawer.kind[nextSlot] = type;
	    posX[nextSlot] = (short) x;
	    posY[nextSlot] = (short) y;
	    SpriteDrawer.width[nextSlot] = (short) width;
	    SpriteDrawer.height[nextSlot] = (short) height;
	    SpriteDrawer.arcWidth[nextSlot] = (short) arcWidth;
	    SpriteDrawer.arcHeight[nextSlot] = (short) arcHeight;
	    filled[nextSlot] = fill;
	    SpriteDrawer.anchor[nextSlot] = anchor;
	    SpriteDrawer.color[nextSlot] = color;
	    duration[nextSlot] = (short) delay;
	    advanceSlot();
	}
    }

    // Adds rectangles
    public static void addRect(byte type, int x, int y, int width, int height,
	    int anchor, int color, int delay) {
	if (isOnScreen(x, y, width, height, anchor)) {
	    SpriteDrawer.kind[nextSlot] = type;
	    posX[nextSlot] = (short) x;
	    posY[nextSlot] = (short) y;
	    SpriteDrawer.width[nextSlot] = (short) width;
	    SpriteDrawer.height[nextSlot] = (short) height;
	    SpriteDrawer.anchor[nextSlot] = anchor;
	    SpriteDrawer.color[nextSlot] = color;
	    duration[nextSlot] = (short) delay;
	    advanceSlot();
	}
    }

    /**
     * Uses the whole image as the source region; getImage caches, so the repeated calls load the
     * file at most once, and a failed load makes them throw NullPointerException.
     */
    public static void addSprite(int image, int x, int y, int anchor,
	    byte mirror, int delay) {
	if (isOnScreen(x, y, getImage(image).getWidth(),
		getImage(image).getHeight(), anchor)) {
	    SpriteDrawer.imageId[nextSlot] = (short) image;
	    posX[nextSlot] = (short) x;
	    posY[nextSlot] = (short) y;
	    srcX[nextSlot] = 0;
	    srcY[nextSlot] = 0;
	    srcW[nextSlot] = (short) getImage(image).getWidth();
	    srcH[nextSlot] = (short) getImage(image).getHeight();
	    SpriteDrawer.anchor[nextSlot] = anchor;
	    SpriteDrawer.flags[nextSlot] = mirror;
	    duration[nextSlot] = (short) delay;
	    SpriteDrawer.kind[nextSlot] = KIND_5;
	    advanceSlot();
	}
    }

    public static void addSpriteRegion(int image, int x, int y, int srcX,
	    int srcY, int srcW, int srcH, int anchor, byte mirror, int delay) {
	if (isOnScreen(x, y, srcW, srcH, anchor)) {
	    SpriteDrawer.imageId[nextSlot] = (short) image;
	    posX[nextSlot] = (short) x;
	    posY[nextSlot] = (short) y;
	    SpriteDrawer.srcX[nextSlot] = (short) srcX;
	    SpriteDrawer.srcY[nextSlot] = (short) srcY;
	    SpriteDrawer.srcW[nextSlot] = (short) srcW;
	    SpriteDrawer.srcH[nextSlot] = (short) srcH;
	    SpriteDrawer.anchor[nextSlot] = anchor;
	    SpriteDrawer.flags[nextSlot] = mirror;
	    duration[nextSlot] = (short) delay;
	    kind[nextSlot] = KIND_5;
	    advanceSlot();
	}
    }

    public static void addSpriteBytes(int image, int x, int y, byte[] src,
	    int anchor, byte mirror, int delay) {
	// src holds the source region's x, y, width and height in that order; byte values are signed,
	// so each must lie in -128..127.
	if (isOnScreen(x, y, src[2], src[3], anchor)) {
	    SpriteDrawer.imageId[nextSlot] = (short) image;
	    posX[nextSlot] = (short) x;
	    posY[nextSlot] = (short) y;
	    srcX[nextSlot] = (short) src[0];
	    srcY[nextSlot] = (short) src[1];
	    srcW[nextSlot] = (short) src[2];
	    srcH[nextSlot] = (short) src[3];
	    SpriteDrawer.anchor[nextSlot] = anchor;
	    SpriteDrawer.flags[nextSlot] = mirror;
	    duration[nextSlot] = (short) delay;
	    kind[nextSlot] = KIND_5;
	    advanceSlot();
	}
    }

    public static void addSpriteShorts(int image, int x, int y, short[] src,
	    int anchor, byte mirror, int delay) {
	if (isOnScreen(x, y, src[2], src[3], anchor)) {
	    SpriteDrawer.imageId[nextSlot] = (short) image;
	    posX[nextSlot] = (short) x;
	    posY[nextSlot] = (short) y;
	    srcX[nextSlot] = src[0];
	    srcY[nextSlot] = src[1];
	    srcW[nextSlot] = src[2];
	    srcH[nextSlot] = src[3];
	    SpriteDrawer.anchor[nextSlot] = anchor;
	    SpriteDrawer.flags[nextSlot] = mirror;
	    duration[nextSlot] = (short) delay;
	    kind[nextSlot] = KIND_5;
	    advanceSlot();
	}
    }

    // Directly draws
    public static void drawImage(Graphics g, int image, int x, int y,
	    int srcX, int srcY, int srcW, int srcH, int anchor, int mirror) {
	Image img = (image >= PAGE_SIZE) ? getPageImage(image) : getImage(image);
	// maps the mirror mode to a drawRegion transform
	int transform = 0;
	// As MIDP Sprite transforms, mirror 1 becomes TRANS_MIRROR, 2 TRANS_MIRROR_ROT180 (a vertical
	// flip) and 3 TRANS_ROT180; any other value draws unchanged.
	switch (mirror) {
	case 1:
	    transform = 2;
	    break;
	case 2:
	    transform = 1;
	    break;
	case 3:
	    transform = 3;
	    break;
	}
	// An empty or negative source region draws nothing.
	if (srcW <= 0 || srcH <= 0 || srcX < 0 || srcY < 0)
	    return;
	// Clamps the region to the image so drawRegion never reads past its edge; an image 100 wide
	// with srcX 80 and srcW 40 draws 20 columns.
	if (srcX + srcW > img.getWidth())
	    srcW = img.getWidth() - srcX;
	if (srcY + srcH > img.getHeight())
	    srcH = img.getHeight() - srcY;
	g.drawRegion(img, srcX, srcY, srcW, srcH, transform, x, y, anchor);
    }

    // Checks whether a box placed with the given anchor lies on the 240x320 screen
    public static final boolean isOnScreen(int x, int y, int width, int height,
	    int anchor) {
	// Positions become screen space by subtracting the camera, and each test widens the 240 by 320
	// screen by the box's extent on the side its anchor leaves free; halves use integer division,
	// so width 31 counts as 15.
	int halfWidth = (width / 2), halfHeight = (height / 2);
	switch (anchor) {
	// Anchor 40 is BOTTOM|RIGHT, so the box spans x-width to x; 36 is BOTTOM|LEFT, 20 TOP|LEFT, 17
	// TOP|HCENTER and 3 VCENTER|HCENTER.
	case 40:
	    return (x - MapScreen.cameraX) > 0
		    && (x - MapScreen.cameraX) < (240 + width)
		    && (y - MapScreen.cameraY) > 0
		    && (y - MapScreen.cameraY) < (320 + height);
	case 36:
	    return (x - MapScreen.cameraX) > -width
		    && (x - MapScreen.cameraX) < 240
		    && (y - MapScreen.cameraY) > 0
		    && (y - MapScreen.cameraY) < (320 + height);
	// With TOP|LEFT, a box 30 wide whose screen x is -25 is kept, since -25 > -30 leaves five
	// columns showing.
	case 20:
	    return (x - MapScreen.cameraX) > -width
		    && (x - MapScreen.cameraX) < 240
		    && (y - MapScreen.cameraY) > -height
		    && (y - MapScreen.cameraY) < 320;
	case 17:
	    return (x - MapScreen.cameraX) > -halfWidth
	    && (x - MapScreen.cameraX) < (240 + halfWidth)
	    && (y - MapScreen.cameraY) > -height
	    && (y - MapScreen.cameraY) < 320;
	case 3:
	    return (x - MapScreen.cameraX) > -halfWidth
		    && (x - MapScreen.cameraX) < (240 + halfWidth)
		    && (y - MapScreen.cameraY) > -halfHeight
		    && (y - MapScreen.cameraY) < (320 + halfHeight);
	}
	// Any other anchor, such as BOTTOM|HCENTER, reports off screen, so the add methods drop the
	// item.
	return false;
    }

    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2,
	    int h2) {
	// Both y values are bottom edges; subtracting heights turns them into top edges before the
	// inclusive test, so boxes that only touch count: x1 0 with w1 10 and x2 10 pass the x test.
	y1 = (y1 - h1);
	y2 = (y2 - h2);
	return (x1 <= (x2 + w2)) && (x2 <= (x1 + w1)) && (y1 <= (y2 + h2))
		&& (y2 <= (y1 + h1));
    }

    public static void drawText(Graphics g, String value, int x, int y,
	    int anchor, int color, int fontType) {
	g.setColor(color);
	// Font types 0, 1 and 2 pick the small, plain and large fonts from GameCanvas; any other value
	// keeps the current font.
	switch (fontType) {
	case 0:
	    g.setFont(GameCanvas.smallFont);
	    break;
	case 1:
	    g.setFont(GameCanvas.plainFont);
	    break;
	case 2:
	    g.setFont(GameCanvas.largeFont);
	    break;
	}
	g.drawString(value, x, y, anchor);
    }

    private static void advanceSlot() {
	slotRing[ringHead++] = nextSlot;
	if (++nextSlot == MAX_SPRITES)
	    nextSlot = 0;
    }

    public static void drawEntry(Graphics g, int i) {
	int px = posX[i] - MapScreen.cameraX, py = posY[i] - MapScreen.cameraY;
	switch (kind[i]) {
	case 0:
	    // Shape and text kinds reset the clip to the full 240 by 320 screen; the image kind leaves
	    // the current clip as it is.
	    g.setClip(0, 0, 240, 320);
	    // Any anchor other than TOP|LEFT is treated as bottom-left, so y moves up by the height;
	    // other anchor bits make no difference for shapes.
	    py = (anchor[i] != (Graphics.TOP | Graphics.LEFT) ? py - height[i]
		    : py);
	    g.setColor(color[i]);
	    if (filled[i])
		g.fillRoundRect(px, py, width[i], height[i], arcWidth[i],
			arcHeight[i]);
	    else
		g.drawRoundRect(px, py, width[i], height[i], arcWidth[i],
			arcHeight[i]);
	    break;

	case 1:
	    g.setClip(0, 0, 240, 320);
	    py = (anchor[i] != (Graphics.TOP | Graphics.LEFT) ? py - height[i]
		    : py);
	    g.setColor(color[i]);
	    if (filled[i])
		g.fillRect(px, py, width[i], height[i]);
	    else
		g.drawRect(px, py, width[i], height[i]);
	    break;

	case 2:
	    g.setClip(0, 0, 240, 320);
	    py = (anchor[i] != (Graphics.TOP | Graphics.LEFT) ? py - height[i]
		    : py);
	    g.setColor(color[i]);
	    if (filled[i])
		g.fillArc(px, py, width[i], height[i], arcWidth[i], arcHeight[i]);
	    else
		g.drawArc(px, py, width[i], height[i], arcWidth[i], arcHeight[i]);
	    break;

	case 4:
	    g.setClip(0, 0, 240, 320);
	    drawText(g, text[i], px, py, anchor[i], color[i], height[i]);
	    // The string is released after drawing so the slot does not hold it until reuse.
	    text[i] = null;
	    break;

	case 5:
	    drawImage(g, imageId[i], px, py, srcX[i], srcY[i], srcW[i], srcH[i],
		    anchor[i], flags[i]);
	    break;
	}
    }

    public static boolean testBit(short b, byte bit) {
	// For b 5 (binary 101), bit 2 gives true and bit 1 gives false.
	return ((b >> bit) & 1) == 1;
    }

    public static int toUnsigned(byte b) {
	// Maps -128..-1 to 128..255, so -1 becomes 255; non-negative bytes pass unchanged.
	int i = b;
	if (b < 0)
	    i += 256;
	return i;
    }

    public static void addFrames(short[] frame, short[][] region, byte image,
	    int x, int y, boolean flip, int delay) {
	// frame holds five-value records of region index, x offset, y offset, flipped x offset and
	// mirror mode; a length that is not a multiple of five runs past the array end. Flipping takes
	// the alternate x offset and toggles bit 0 of the mirror, so 0 becomes 1 and 2 becomes 3.
	// Record {2, -10, 0, 4, 0} flipped draws region 2 at x+4 with mirror 1, anchored bottom-left.
	for (int i = 0; i < frame.length; i += 5)
	    addSpriteRegion(image, (x + frame[i + (flip ? 3 : 1)]),
		    (y + frame[i + 2]), region[frame[i]][0], region[frame[i]][1],
		    region[frame[i]][2], region[frame[i]][3], 
			Graphics.BOTTOM|Graphics.LEFT,
		    (flip ? (byte) (frame[i + 4] ^ 1) : (byte) frame[i + 4]), delay);
    }

    public static void addFramesBytes(byte[] frame, short[][] region,
	    byte image, int x, int y, boolean flip, int delay) {
	// Uses the same record layout as addFrames, but byte values limit each offset and region index
	// to 127 or less.
	for (int i = 0; i < frame.length; i += 5)
	    addSpriteRegion(image, (x + frame[i + (flip ? 3 : 1)]),
		    (y + frame[i + 2]), region[frame[i]][0], region[frame[i]][1],
		    region[frame[i]][2], region[frame[i]][3], 
			Graphics.BOTTOM|Graphics.LEFT,
		    (flip ? (byte) (frame[i + 4] ^ 1) : frame[i + 4]), delay);
    }
}
