/*
 * Unit checks of the rules the play-through tests rely on, each calling game methods directly on
 * the shared canvas and screen. setUp gives every test a fresh Player2 installed as
 * GameScreen.player, reloaded item stats, an empty equipment table and zero permanent stats. Tests
 * that change shared static state, such as the stage, the camera or the enemy array, set it back
 * at their end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on: stats, combat, saving, text, the map, drawing, maths and waves. */
public class RulesTest {

    GameCanvas c;
    GameScreen screen;
    Player2 p;

    /**
     * invulnerableTimer is static on Actor, so a value left by an earlier test would block the
     * hits tested here.
     */
    @Before
    public void setUp() throws Exception {
        Game.start();
        c = Game.canvas;
        screen = c.gameData;
        c.loadItemTable();
        GameCanvas.skillTable = new byte[5][4];
        c.permanentAttack = 0;
        c.permanentDefense = 0;
        p = new Player2(screen);
        GameScreen.player = p;
        p.resetPlayer(0);
        Actor.invulnerableTimer = 0;
    }

    @Test
    public void recalcStatsAddsEachPartsFamilyByGrade() {
        c.permanentAttack = 1;
        c.permanentDefense = 2;
        // Rows 0 to 3 are worn; row 4 has flag 0, so item 40 adds nothing. Attack takes item 22's
        // field 4 or 5 plus field 6, plus permanentAttack 1; defense sums fields 9 and 10 of items
        // 2 and 32, plus permanentDefense 2.
        GameCanvas.skillTable = new byte[][] { { 1, 2, 2, 0 }, { 1, 12, 2, 0 }, { 1, 22, 1, 0 }, { 1, 32, 2, 0 }, { 0, 40, 2, 0 } };
        p.hp = 9999;
        c.recalcStats();
        short[][] s = c.itemStats;
        assertEquals(10 + s[22][4] + s[22][6] + 1, p.attackMin);
        assertEquals(10 + s[22][5] + s[22][6] + 1, p.attackMax);
        assertEquals(10 + s[2][9] + s[2][10] + s[32][9] + s[32][10] + 2, p.defense);
        // magicAttack comes from item 2, magicDefense and maxEnergy from item 12, maxHp from item
        // 32; hp 9999 must be cut to maxHp.
        assertEquals(40 + s[2][8], p.magicAttack);
        assertEquals(10 + s[12][11] + s[12][12], p.magicDefense);
        assertEquals(205 + s[12][14], p.maxEnergy);
        assertEquals(345 + s[32][13], p.maxHp);
        assertEquals(p.maxHp, p.hp);
        c.permanentAttack = 0;
        c.permanentDefense = 0;
    }

    @Test
    public void takeDamageSubtractsDefenseThenGuardsForTwentyFrames() {
        // Against this fresh player 25 damage costs 15 hp, so 10 is taken off, and the hit starts
        // 20 frames in which a second, larger hit does nothing.
        int hp = p.hp;
        p.takeDamage(false, 25);
        assertEquals(hp - 15, p.hp);
        assertEquals(8, p.nextState);
        assertEquals(20, Actor.invulnerableTimer);
        p.takeDamage(false, 100);
        assertEquals(hp - 15, p.hp);
        Actor.invulnerableTimer = 0;
        // With the flag true, 3 damage must still cost between 1 and 4 hp.
        p.takeDamage(true, 3);
        assertTrue(hp - 15 - p.hp >= 1 && hp - 15 - p.hp <= 4);
        Actor.invulnerableTimer = 0;
        // In state 5 a hit keeps nextState 5 and starts no invulnerable frames.
        p.hp = 5;
        p.setState((byte) 5);
        p.takeDamage(false, 50);
        assertEquals(5, p.nextState);
        assertEquals(0, Actor.invulnerableTimer);
    }

    @Test
    public void experiencePastTheThresholdRaisesOneLevelAndCarriesTheRest() {
        // 1500 experience raises speed to 2 and leaves 100, so the level took 1400; maxHp becomes
        // 390, hp refills and score becomes 2400. A second call with 100 experience changes
        // nothing.
        p.experience = 1500;
        p.hp = 1;
        p.levelUpIfReady();
        assertEquals(2, p.speed);
        assertEquals(100, p.experience);
        assertEquals(390, p.maxHp);
        assertEquals(390, p.hp);
        assertEquals(2400, p.score);
        p.levelUpIfReady();
        assertEquals(2, p.speed);
    }

    /**
     * Builds an enemy from the 12-value configuration the enemy tests share.
     */
    Enemy enemy() {
        Enemy e = new Enemy(screen);
        e.configure(new short[] { 250, 1, 0, 0, 0, 1, 0, 4, -1, 70, 0, 0 });
        return e;
    }

    @Test
    public void enemyHitsTakeTheRangeLessDefenseAndKnockBackAwayFromThePlayer() {
        Enemy e = enemy();
        // That configuration gives 1120 hp and y 336.
        assertEquals(1120, e.hp);
        assertEquals(360 - 24, e.y);
        // With attack fixed at 20 the hit takes 18, so 2 is defended; the enemy becomes invisible
        // with ammo 8, and an immediate second hit is ignored until hitCooldown is cleared.
        p.attackMin = 20;
        p.attackMax = 20;
        p.x = 300;
        e.takeHit();
        assertEquals(1120 - 18, e.hp);
        assertEquals(8, e.ammo);
        assertFalse(e.visible);
        e.takeHit();
        assertEquals(1120 - 18, e.hp);
        e.hitCooldown = 0;
        // In state 5 with 5 hp the same hit kills and sets ammo 5.
        e.hp = 5;
        e.setState((byte) 5);
        e.takeHit();
        assertTrue(e.hp <= 0);
        assertEquals(5, e.ammo);
    }

    @Test
    public void enemyDeathHealsTheTenthGivesExperienceAndEnds() {
        Enemy e = enemy();
        p.hp = 100;
        p.experience = 0;
        // Death raises the player's hp from 100 to 134 and experience by 100 and sets ammo 23;
        // from one below maxHp the heal stops at maxHp.
        e.onDeath();
        assertEquals(134, p.hp);
        assertEquals(100, p.experience);
        assertEquals(23, e.ammo);
        p.hp = p.maxHp - 1;
        e.onDeath();
        assertEquals(p.maxHp, p.hp);
    }

    @Test
    public void aFirePressThatTalksOrPicksUpDoesNotAlsoAttack() throws Exception {
        Game.newGame();
        p = GameScreen.player;
        // At the start of stage 0, 53 opens a dialog, mode 60, and nextState must not become 9.
        Game.press(53);
        assertEquals(60, GameCanvas.mode);
        assertTrue(p.nextState != 9);
        GameCanvas.setMode((byte) 7);
        // Of two items, one far off at x 600 and one under the player, 53 picks up only the near
        // one and still does not attack.
        p.x = 200;
        GameScreen.addEffect(600, p.y, 12, 1, p.terrainClass);
        GameScreen.addEffect(p.x, p.y, 13, 1, p.terrainClass);
        Game.press(53);
        assertEquals(1, GameScreen.effects.size());
        assertTrue(p.nextState != 9);
    }

    @Test
    public void saveAndLoadRoundTripAndAMissingRecordFails() throws Exception {
        // Saves speed 4, permanent stats, one inventory row, the equipment table and stage 5, then
        // overwrites them; loadGame must return true and restore each, speed coming back as
        // loadedLevel.
        p.speed = 4;
        c.permanentAttack = 3;
        c.permanentDefense = 1;
        c.inventory = new byte[20][3];
        c.inventory[0] = new byte[] { 2, 12, 1 };
        GameCanvas.skillTable = new byte[][] { { 0, 0, 0, 0 }, { 0, 10, 1, 0 }, { 1, 20, 2, 0 }, { 0, 30, 3, 0 }, { 1, 41, 2, 0 } };
        GameScreen.stage = 5;
        c.saveGame();
        c.permanentAttack = 0;
        c.inventory[0] = new byte[3];
        GameCanvas.skillTable[4] = new byte[4];
        GameScreen.stage = 0;
        assertTrue(c.loadGame());
        assertEquals(4, c.loadedLevel);
        assertEquals(3, c.permanentAttack);
        assertEquals(1, c.permanentDefense);
        assertEquals(12, c.inventory[0][1]);
        assertEquals(2, c.inventory[0][0]);
        assertEquals(41, GameCanvas.skillTable[4][1]);
        assertEquals(5, GameScreen.stage);
        // After deleteSave there is no record, so loadGame returns false.
        c.deleteSave();
        assertFalse(c.loadGame());
        c.permanentAttack = 0;
        c.permanentDefense = 0;
        GameScreen.stage = 0;
    }

    @Test
    public void continueAtLaunchKeepsTheSavedInventoryAndEquipment() throws Exception {
        c.inventory = new byte[20][3];
        c.inventory[0] = new byte[] { 1, 20, 2 };
        GameCanvas.skillTable = new byte[][] { { 0, 0, 0, 0 }, { 0, 10, 1, 0 }, { 0, 20, 2, 0 }, { 0, 30, 3, 0 }, { 0, 40, 0, 0 } };
        GameScreen.stage = 0;
        c.saveGame();
        // freshStart is set before the title; entry 0 with fire must bring back the saved item 20
        // in row 0 with equipment row 2 still unworn.
        GameCanvas.freshStart = true;
        Game.title();
        Game.press(-5);
        assertTrue(Game.until(7, 100));
        assertEquals(20, c.inventory[0][1]);
        assertEquals(0, GameCanvas.skillTable[2][0]);
        c.deleteSave();
    }

    @Test
    public void splitTextCutsFixedWidthLines() {
        // Width 5 cuts 12 characters into abcde, fghij and kl; exactly 5 characters give one line
        // and an empty string none.
        Vector lines = c.splitText("abcdefghijkl", 5);
        assertEquals(3, lines.size());
        assertEquals("kl", lines.elementAt(2));
        assertEquals(1, c.splitText("abcde", 5).size());
        assertEquals(0, c.splitText("", 5).size());
    }

    @Test
    public void mapTilesBlockTheirOwnLaneAndLetTheOthersThrough() {
        // Stage 1's map uses 24-pixel tiles: y 10 is empty (-1), row 14 holds tile 0, row 13 tile
        // 1, and x below 0 or past 80 tiles gives -1.
        screen.camera.selectLevel(1);
        GameScreen.stage = 1;
        assertEquals(-1, MapScreen.getTileIndex(30, 10));
        assertEquals(0, MapScreen.getTileIndex(30, 14 * 24 + 2));
        assertEquals(1, MapScreen.getTileIndex(30, 13 * 24 + 2));
        assertEquals(-1, MapScreen.getTileIndex(-30, 13 * 24));
        assertEquals(-1, MapScreen.getTileIndex(80 * 24 + 5, 13 * 24));
        // Row 13 blocks a mover in lane 0 but not one in lane 1, which can stand on it; row 14
        // does not block lane 0.
        p.facing = 5;
        p.terrainClass = 0;
        assertFalse(MapScreen.resolveCollision(30, 14 * 24 + 2, (byte) 0, p));
        assertTrue(MapScreen.resolveCollision(30, 13 * 24 + 2, (byte) 0, p));
        p.terrainClass = 1;
        assertFalse(MapScreen.resolveCollision(30, 13 * 24 + 2, (byte) 1, p));
        assertTrue(MapScreen.canStand(30, 13 * 24 + 2, (byte) 1, p));
        assertTrue(MapScreen.isPassable(30, 10));
        assertFalse(MapScreen.isPassable(30, 13 * 24 + 2));
        // Setting tileTypes[1] to 2 stops lane 1 standing there, and the old flags are put back;
        // in stage 2 the same spot is passable.
        short flags = MapScreen.tileTypes[1];
        MapScreen.tileTypes[1] = 2;
        assertFalse(MapScreen.canStand(30, 13 * 24 + 2, (byte) 1, p));
        MapScreen.tileTypes[1] = flags;
        GameScreen.stage = 2;
        assertTrue(MapScreen.isPassable(30, 13 * 24 + 2));
        GameScreen.stage = 0;
    }

    @Test
    public void aMapFileHandedOverInSmallPiecesLoadsWhole() throws Exception {
        // A copy of MapScreen defined by this loader has its own static fields, and its resource
        // reads come through this loader's getResourceAsStream, one byte a read.
        final ClassLoader app = MapScreen.class.getClassLoader();
        // A second MapScreen whose resource stream, as a phone's may, hands over one byte a read.
        ClassLoader slow = new ClassLoader(app) {
            protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Every other class comes from the app loader, so the copy links to the game's
                // real classes.
                if (!name.equals("MapScreen")) {
                    return super.loadClass(name, resolve);
                }
                // findLoadedClass keeps MapScreen from being defined twice in this loader, which
                // would throw LinkageError.
                Class k = findLoadedClass(name);
                if (k == null) {
                    try {
                        byte[] b = Files.readAllBytes(Paths.get(app.getResource("MapScreen.class").toURI()));
                        k = defineClass(name, b, 0, b.length);
                    } catch (Exception ex) {
                        throw new ClassNotFoundException(name, ex);
                    }
                }
                return k;
            }

            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(app.getResourceAsStream(name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        // FilterInputStream.read(byte[]) also goes through this method, so every
                        // array read gets at most one byte.
                        return super.read(b, off, Math.min(len, 1));
                    }
                };
            }
        };
        Class k = slow.loadClass("MapScreen");
        Object map = k.getConstructor(int.class, int.class).newInstance(240, 320);
        k.getMethod("loadMapData", String.class).invoke(map, "map1.dat");
        // The real MapScreen loads the same file for comparison; tile bytes, tile types and the
        // instance's tile names must match.
        screen.camera.loadMapData("map1.dat");
        Field tiles = k.getDeclaredField("mapData");
        Field types = k.getDeclaredField("tileTypes");
        Field names = k.getDeclaredField("tileNames");
        tiles.setAccessible(true);
        types.setAccessible(true);
        names.setAccessible(true);
        assertArrayEquals(MapScreen.mapData, (byte[]) tiles.get(null));
        assertArrayEquals(MapScreen.tileTypes, (short[]) types.get(null));
        assertArrayEquals(screen.camera.tileNames, (String[]) names.get(map));
    }

    @Test
    public void boxesOverlapFromTheirBottomEdgesAndTouchingCounts() {
        // A box at x 0 width 10 meets one at x 10 but not x 11; one with bottom 100 and height 20
        // meets one with bottom 80 and height 10 but not bottom 79, so touching edges count.
        assertTrue(SpriteDrawer.overlaps(0, 100, 10, 20, 10, 100, 10, 20));
        assertFalse(SpriteDrawer.overlaps(0, 100, 10, 20, 11, 100, 10, 20));
        assertTrue(SpriteDrawer.overlaps(0, 100, 10, 20, 0, 80, 10, 10));
        assertFalse(SpriteDrawer.overlaps(0, 100, 10, 20, 0, 79, 10, 10));
    }

    @Test
    public void onlyEntriesOnTheScreenAreQueuedByAnchor() {
        // Each case moves one coordinate across a screen edge with the camera at x 100: 81 against
        // 80 on the left, 335 against 340 and 360 on the right, y 0 against 1 and 100 for the
        // vertical bound; the camera is reset after.
        MapScreen.setCameraPosition(100, 0);
        assertTrue(SpriteDrawer.isOnScreen(81, 10, 20, 20, 20));
        assertFalse(SpriteDrawer.isOnScreen(80, 10, 20, 20, 20));
        assertFalse(SpriteDrawer.isOnScreen(340, 10, 20, 20, 20));
        assertFalse(SpriteDrawer.isOnScreen(150, 0, 20, 20, 36));
        assertTrue(SpriteDrawer.isOnScreen(150, 1, 20, 20, 36));
        assertFalse(SpriteDrawer.isOnScreen(150, 100, 20, 20, 10));
        assertTrue(SpriteDrawer.isOnScreen(335, 10, 20, 20, 40));
        assertFalse(SpriteDrawer.isOnScreen(360, 10, 20, 20, 40));
        MapScreen.setCameraPosition(0, 0);
    }

    @Test
    public void particlesEndAtTheirTargetOnceAndSpritesLowInTheViewStay() {
        MapScreen.setCameraPosition(0, 0);
        GameScreen.particles.removeAllElements();
        // The second particle starts at its target (50, 50) and is removed by one update; the
        // first, with 10 in field 2, remains.
        GameScreen.addSprite(100, 100, (byte) 10, false, 0, 0, 38, 15, 0, GameScreen.particles, (byte) 0, 20, 300, 0, 0, 0);
        GameScreen.addSprite(50, 50, (byte) 23, false, 2, 0, 11, 15, 0, GameScreen.particles, (byte) 0, 10, 300, 50, 50, -1);
        screen.updateParticles();
        assertEquals(1, GameScreen.particles.size());
        assertEquals(10, ((int[]) GameScreen.particles.elementAt(0))[2]);
        GameScreen.particles.removeAllElements();
        // A sprite at y 300, low in the view, must survive cullSprites.
        GameScreen.sprites.addElement(new int[] { 100, 300, 23, 1, 0, 0, 20, 20, 0, 0, 0, 36 });
        screen.cullSprites();
        assertEquals(1, GameScreen.sprites.size());
        GameScreen.sprites.removeAllElements();
    }

    @Test
    public void aTypeThreeEnemyTakesOneHitAFrame() {
        // Type 3 in configuration field 2; the enemy sits 15 pixels from the player in the same
        // lane while the player has facing 9, and one checkAttackHits call must take max(1, 20 -
        // defense) once.
        Enemy e = new Enemy(screen);
        e.configure(new short[] { 250, 1, 3, 0, 0, 1, 0, 4, -1, 70, 0, 0 });
        GameScreen.enemies = new Enemy[] { e };
        e.drawIndex = 0;
        e.facing = 8;
        e.terrainClass = p.terrainClass;
        e.prevX = p.x + 15;
        e.prevY = p.y;
        p.facing = 9;
        p.attackMin = 20;
        p.attackMax = 20;
        int hp = e.hp;
        screen.checkAttackHits();
        assertEquals(hp - Math.max(1, 20 - e.defense), e.hp);
        GameScreen.enemies = null;
    }

    @Test
    public void theDeathSmokePlaysEachOfItsFourFrames() {
        GameScreen.animations.removeAllElements();
        // Animation type 10 advances one frame per draw: at frame 1 after the first draw, still
        // present after the third, gone after the fourth.
        GameScreen.addAnimation(100, 100, 10, 0, 0, 0, 100);
        p.facing = 14;
        screen.drawAnimations(Game.graphics);
        assertEquals(1, ((int[]) GameScreen.animations.elementAt(0))[2]);
        p.facing = 5;
        screen.drawAnimations(Game.graphics);
        screen.drawAnimations(Game.graphics);
        assertEquals(1, GameScreen.animations.size());
        screen.drawAnimations(Game.graphics);
        assertEquals(0, GameScreen.animations.size());
        SpriteDrawer.ringHead = 0;
    }

    @Test
    public void theQueueDrawsHigherLayersOnTop() throws Exception {
        MapScreen.setCameraPosition(0, 0);
        SpriteDrawer.ringHead = 0;
        // Red and green share layer 5 and blue sits on layer 1; the pixel ends green, so higher
        // layers draw later and within a layer the later rect wins, and the flush leaves the ring
        // empty.
        SpriteDrawer.addRectDirect((byte) 1, 0, 0, 10, 10, true, 20, 0xff0000, 5);
        SpriteDrawer.addRectDirect((byte) 1, 0, 0, 10, 10, true, 20, 0x0000ff, 1);
        SpriteDrawer.addRectDirect((byte) 1, 0, 0, 10, 10, true, 20, 0x00ff00, 5);
        Image image = Image.createImage(20, 20);
        // flushSprites is private, so reflection calls it.
        java.lang.reflect.Method flush = GameCanvas.class.getDeclaredMethod("flushSprites", javax.microedition.lcdui.Graphics.class);
        flush.setAccessible(true);
        flush.invoke(c, image.getGraphics());
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 5, 5, 1, 1);
        assertEquals(0x00ff00, pixel[0] & 0xffffff);
        assertEquals(0, SpriteDrawer.ringHead);
    }

    @Test
    public void integerRootInterpolationAndRandomBounds() {
        // sqrt rounds down, so 2 gives 1, and returns 0 for negatives.
        assertEquals(50, GameScreen.sqrt(2500));
        assertEquals(200, GameScreen.sqrt(40000));
        assertEquals(1, GameScreen.sqrt(2));
        assertEquals(0, GameScreen.sqrt(-4));
        // lerp goes 10 of 50 steps, a fifth of the way from (0, 0) to (30, 40), giving (6, 8);
        // with a total of 0 it returns the start x, 7.
        int[] point = screen.lerp(0, 0, 30, 40, 50, 10);
        assertEquals(6, point[0]);
        assertEquals(8, point[1]);
        assertEquals(7, screen.lerp(7, 9, 30, 40, 0, 10)[0]);
        boolean top = false;
        int yes = 0;
        int no = 0;
        // Over 5000 draws random(4) stays within 0 to 4 and reaches 4, randomBelow(3) stays below
        // 3, and chance(-5) true and chance(500) false each happen at least once but fewer than
        // 250 times.
        for (int i = 0; i < 5000; i++) {
            int r = GameScreen.random(4);
            assertTrue(r >= 0 && r <= 4);
            top |= r == 4;
            int b = screen.randomBelow(3);
            assertTrue(b >= 0 && b < 3);
            yes += GameScreen.chance(-5) ? 1 : 0;
            no += GameScreen.chance(500) ? 0 : 1;
        }
        assertTrue(top);
        assertTrue(yes > 0 && yes < 250);
        assertTrue(no > 0 && no < 250);
    }

    @Test
    public void stageZeroEndedPastX375LeadsToStageOne() {
        // Stage 0 with the player at x 375 must move to stage 1.
        GameScreen.stage = 0;
        p.x = 375;
        screen.checkStageProgress();
        assertEquals(1, GameScreen.stage);
        GameScreen.stage = 0;
    }

    @Test
    public void wavesWakeAtTheirMarkLockTheCameraAndEndWhenAllAreBeaten() {
        // Clears the wave counters and the camera lock so loadLevel(1) starts its wave bookkeeping
        // from zero.
        screen.waveIndex = screen.waveNumber = screen.killCount = screen.waveKilled = screen.spawnDelay = 0;
        screen.camera.followEnabled = false;
        MapScreen.setCameraPosition(0, 33);
        screen.loadLevel((byte) 1);
        // Wave 1 wakes at x 70, not 69, and locks the camera; killing its enemy ends the wave,
        // unlocks the camera and sets spawnDelay 15.
        p.x = 69;
        screen.updateSpawnTimers();
        assertEquals(-1, GameScreen.enemies[0].drawIndex);
        p.x = 70;
        screen.updateSpawnTimers();
        assertEquals(0, GameScreen.enemies[0].drawIndex);
        assertTrue(screen.camera.followEnabled);
        assertEquals(1, screen.waveTotal);
        GameScreen.enemies[0].hp = 0;
        screen.updateSpawnTimers();
        assertEquals(1, screen.waveNumber);
        assertFalse(screen.camera.followEnabled);
        assertEquals(15, screen.spawnDelay);
        // At x 400 the second wave wakes; killing enemy 1 counts in waveKilled and keeps the
        // camera locked.
        p.x = 400;
        screen.updateSpawnTimers();
        assertEquals(2, screen.waveTotal);
        GameScreen.enemies[1].hp = 0;
        screen.updateSpawnTimers();
        assertEquals(1, screen.waveKilled);
        assertTrue(screen.camera.followEnabled);
        // Five pixels short of the player's box width from the 240 edge, scrollLeft must stay
        // false; enemies and the lock are cleared afterwards.
        p.x = 240 - p.boxWidth - 5;
        screen.updateSpawnTimers();
        assertFalse(screen.scrollLeft);
        GameScreen.enemies = null;
        screen.camera.followEnabled = false;
    }
}
