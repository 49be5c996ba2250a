/*
 * End-to-end JUnit checks that drive the one running GameCanvas through Game's helpers, pressing
 * keys and painting frames as a player would, then asserting on the game's static and instance
 * state. All tests share that canvas and its static fields, so each begins by putting the game in
 * a known place with Game.title, Game.newGame or stage, and several restore what they change
 * before returning. NAME_ASCENDING fixes the run order from j01 to j15, which matters because j15
 * ends the MIDlet. The positive key codes are MIDP's, such as 53 for KEY_NUM5 and 42 for KEY_STAR.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One test a job of ../shared/jobs.md, played through the MIDlet's canvas. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {

    /**
     * Boots the MIDlet once and records the start-up path before any test; later calls to
     * Game.start return at once.
     */
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    /**
     * Unboxes a Vector of Integer into an int array so it can be compared with assertArrayEquals.
     */
    static int[] ints(java.util.Vector v) {
        int[] out = new int[v.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return out;
    }

    @Test
    public void j01_startUpGoesThroughLogosMusicLoadingAndOpeningToTheTitle() throws Exception {
        // Game.start logged each distinct mode it passed; the last entry, 2, is the title,
        // appended after its loop without a frame count, so startupFrames holds one entry fewer.
        assertArrayEquals(new int[] { -3, -2, -1, 57, 54, 11, 2 }, ints(Game.startupModes));
        int[] frames = ints(Game.startupFrames);
        // Each of the first three modes must last 11 or 12 frames; frames[3], for mode 57, stays 0
        // because Game.start answers that mode with a -7 press and skips the frame count.
        for (int i = 0; i < 3; i++) {
            assertTrue("logo " + i + " frames " + frames[i], frames[i] >= 11 && frames[i] <= 12);
        }
        assertEquals(10, frames[4]);
        assertNotNull(Player2.spriteIndex);
        assertNotNull(Player2.knockbackTable);
        // Going back to mode -2 and pressing 53 must skip straight on to mode -1.
        GameCanvas.setMode((byte) -2);
        Game.press(53);
        assertEquals(-1, GameCanvas.mode);
    }

    @Test
    public void j02_titleMenuWrapsAndOpensItsEntries() throws Exception {
        Game.title();
        // From entry 0, -3 wraps to the last entry, 5, and -4 wraps back to 0, so the menu has six
        // entries.
        Game.press(-3);
        assertEquals(5, GameCanvas.counter);
        Game.press(-4);
        assertEquals(0, GameCanvas.counter);
        int[] modes = { 4, 5, 6 };
        // Entries 2 to 4, each reached by that many -4 presses from a fresh title, must open with
        // -6 into modes 4, 5 and 6 in turn.
        for (int entry = 2; entry <= 4; entry++) {
            Game.title();
            for (int i = 0; i < entry; i++) {
                Game.press(-4);
            }
            Game.press(-6);
            assertEquals(modes[entry - 2], GameCanvas.mode);
        }
        Game.newGame();
        assertEquals(0, GameScreen.stage);
    }

    @Test
    public void j03_helpTurnsFourPagesAndAboutReturns() throws Exception {
        Game.title();
        GameCanvas.setMode((byte) 5);
        // One frame lets the help screen set up before the presses; four -4 presses must stop at
        // page 3 rather than wrap, so there are four pages, 0 to 3.
        Game.frames(1);
        Game.press(-4);
        Game.press(-4);
        Game.press(-4);
        Game.press(-4);
        Game.frames(1);
        assertEquals(3, GameCanvas.counter);
        Game.press(-3);
        assertEquals(2, GameCanvas.counter);
        Game.press(-7);
        assertEquals(2, GameCanvas.mode);
        // Mode 6 closes with -5 where help used -7; both must land on the title.
        GameCanvas.setMode((byte) 6);
        Game.frames(1);
        Game.press(-5);
        assertEquals(2, GameCanvas.mode);
    }

    @Test
    public void j04_newGameLoadsStageZeroIntoTheField() throws Exception {
        Game.newGame();
        Player2 p = Game.player();
        assertEquals(0, GameScreen.stage);
        // Stage 0's map is 20 tiles wide; the player starts right of x 40 at y 311 with full hp
        // and a score of 1400.
        assertNotNull(MapScreen.mapData);
        assertEquals(20, MapScreen.mapSize[0]);
        assertTrue(p.x > 40);
        assertEquals(311, p.y);
        assertEquals(p.maxHp, p.hp);
        assertEquals(1400, p.score);
        // Paints one more field frame; an exception there fails the test.
        Game.frames(1);
    }

    @Test
    public void j05_walkDashJumpLanesAttackSkillsAndSpecials() throws Exception {
        stage(1);
        Player2 p = Game.player();
        // Holding 54 for three frames must move the player 24 pixels right, 8 a frame, with facing
        // 0; releasing gives facing 5.
        int x = p.x;
        Game.hold(54);
        Game.frames(3);
        assertEquals(0, p.facing);
        assertEquals(x + 24, p.x);
        Game.release(54);
        Game.frames(1);
        assertEquals(5, p.facing);
        // Each step waits some frames for the last action to play out; the facings asserted, 13
        // after a double 52 and 11 after 50, follow the order the test name lists.
        Game.frames(8);
        Game.press(52);
        Game.press(52);
        Game.frames(1);
        assertEquals(13, p.facing);
        Game.frames(8);
        Game.press(50);
        Game.frames(1);
        assertEquals(11, p.facing);
        Game.frames(12);
        // 50 pressed twice with a frame between must change lane: terrainClass becomes 2 with the
        // player at y 287.
        Game.press(50);
        Game.frames(1);
        Game.press(50);
        Game.frames(8);
        assertEquals(2, p.terrainClass);
        assertEquals(287, p.y);
        // 53 starts facing 9; a second 53 while it plays sets chargeStage to 1.
        Game.press(53);
        Game.frames(1);
        assertEquals(9, p.facing);
        Game.press(53);
        assertEquals(1, p.chargeStage);
        Game.frames(8);
        // 55 must take exactly 40 energy and give facing 17.
        int mp = p.energy;
        Game.press(55);
        Game.frames(1);
        assertEquals(17, p.facing);
        assertEquals(mp - 40, p.energy);
        Game.frames(10);
        // 42 gives facing 14; a 54 press during it must leave pendingAction at 0, and six frames
        // later facing is 18.
        Game.press(42);
        Game.frames(1);
        assertEquals(14, p.facing);
        Game.press(54);
        assertEquals(0, p.pendingAction);
        Game.frames(6);
        assertEquals(18, p.facing);
        // Once the last action has settled, energy must rise over ten idle frames.
        Game.frames(10);
        mp = p.energy;
        Game.frames(10);
        assertTrue(p.energy > mp);
    }

    /** The dialog opened by a fire press, scrolled to its end; returns its id. */
    static int talk() {
        Game.press(-5);
        assertEquals(60, GameCanvas.mode);
        // dialogId is read while the dialog is open, before finishDialog runs it to its end.
        int id = GameCanvas.dialogId;
        finishDialog();
        assertEquals(7, GameCanvas.mode);
        // Eight frames let the field settle before the caller's next input.
        Game.frames(8);
        return id;
    }

    /** Waits for the dialog box and scrolls it to its end with fire. */
    static void finishDialog() {
        // Allows up to ten frames for mode 60 to give way to the dialog box, mode 61, then presses
        // fire every five frames, at most 40 times, until the mode changes.
        assertTrue(Game.until(61, 10));
        for (int i = 0; i < 40 && GameCanvas.mode == 61; i++) {
            Game.press(-5);
            Game.frames(5);
        }
    }

    /**
     * Holds a key (54 moves right, 52 left, as j05 shows) until the player passes x, 100 frames go
     * by, or the mode leaves 7, as when a trigger opens a dialog or ends the stage; then releases
     * and paints two frames.
     */
    static void walkTo(int key, int x) {
        Player2 p = Game.player();
        Game.hold(key);
        for (int i = 0; i < 100 && (key == 54 ? p.x < x : p.x > x) && GameCanvas.mode == 7; i++) {
            Game.frames(1);
        }
        Game.release(key);
        Game.frames(2);
    }

    /**
     * Presses a key twice with one frame between, the lane change j05 shows for 50, then waits
     * eight frames for the move to finish.
     */
    static void lane(int key) {
        Game.press(key);
        Game.frames(1);
        Game.press(key);
        Game.frames(8);
    }

    @Test
    public void j06_templeTriggersWarningDoorAndStageEnd() throws Exception {
        // From the start of stage 0 the opening talk gives dialog 1; walking right toward x 350
        // trips dialog 6, stopping walkTo early because the mode leaves 7, and the player is
        // visible afterwards.
        Game.newGame();
        Player2 p = Game.player();
        assertEquals(1, talk());
        walkTo(54, 350);
        assertEquals(60, GameCanvas.mode);
        assertEquals(6, GameCanvas.dialogId);
        finishDialog();
        assertTrue(p.visible);
        // Back left and one lane up with 50, a talk gives dialog 2; further right another gives
        // dialog 0; two lane changes with 56 reach terrainClass 0.
        walkTo(52, 48);
        lane(50);
        assertEquals(2, talk());
        walkTo(54, 80);
        assertEquals(0, talk());
        lane(56);
        lane(56);
        assertEquals(0, p.terrainClass);
        // Fire at this spot must open mode 73, which -7 leaves; walking on to x 365 must end the
        // stage, giving stage 1 and mode 15, then a field whose map is 80 tiles wide.
        walkTo(52, 80);
        Game.press(-5);
        assertEquals(73, GameCanvas.mode);
        Game.press(-7);
        walkTo(54, 365);
        assertEquals(1, GameScreen.stage);
        assertEquals(15, GameCanvas.mode);
        assertTrue(Game.until(7, 100));
        assertEquals(80, MapScreen.mapSize[0]);
    }

    @Test
    public void j07_dialogShowsFiveCharacterLinesAndScrolls() throws Exception {
        Game.newGame();
        Game.press(-5);
        assertTrue(Game.until(61, 10));
        assertEquals(1, GameCanvas.dialogId);
        assertEquals(0, GameCanvas.dialogIndex);
        Game.press(-5);
        Game.frames(5);
        assertEquals(1, GameCanvas.dialogLine);
        Game.press(-5);
        Game.frames(5);
        assertEquals(2, GameCanvas.dialogLine);
        Game.press(-5);
        Game.frames(1);
        assertEquals(1, GameCanvas.dialogIndex);
        assertEquals(0, GameCanvas.dialogLine);
        // Two more fires close the dialog and return to the field.
        Game.press(-5);
        Game.frames(5);
        Game.press(-5);
        Game.frames(5);
        assertEquals(7, GameCanvas.mode);
    }

    /** Stage s's field, reached through the loading screen as after a stage end. */
    static void stage(int s) throws Exception {
        // Overwrites the stage number after new game and sets mode 1 so the loading screen builds
        // that stage's field.
        Game.newGame();
        GameScreen.stage = (byte) s;
        GameCanvas.setMode((byte) 1);
        assertTrue(Game.until(7, 100));
    }

    @Test
    public void j08_stageOneWavesFightRewardsAndEnd() throws Exception {
        stage(1);
        Player2 p = Game.player();
        // enemies[0] stays at drawIndex -1 until the player reaches x 72, which wakes it and turns
        // camera following on.
        Enemy first = GameScreen.enemies[0];
        assertEquals(-1, first.drawIndex);
        walkTo(54, 72);
        assertEquals(0, first.drawIndex);
        assertTrue(Game.instanceScreen().camera.followEnabled);
        // The enemy is placed 20 pixels from the player in the same lane with 5 hp so the attack
        // loop below ends within its 20 tries.
        first.x = p.x + 20;
        first.terrainClass = p.terrainClass;
        first.hp = 5;
        p.visible = false;
        int exp = p.experience;
        // Attacks with 53 every two frames until the enemy's facing is 23; that defeat must pay
        // experience.
        for (int i = 0; i < 20 && first.facing != 23; i++) {
            Game.press(53);
            Game.frames(2);
        }
        assertEquals(23, first.facing);
        assertTrue(p.experience > exp);
        // Three frames later the camera must no longer follow and a spawn delay must be counting.
        Game.frames(3);
        assertFalse(Game.instanceScreen().camera.followEnabled);
        assertTrue(Game.instanceScreen().spawnDelay > 0);
        // Every enemy gets drawIndex -2, both scroll flags are set and the player is moved to x
        // 1740; walking to 1750 must end stage 1, move to stage 2 and pass through mode 1 to the
        // field.
        for (int i = 0; i < GameScreen.enemies.length; i++) {
            GameScreen.enemies[i].drawIndex = -2;
        }
        Game.instanceScreen().scrollLeft = Game.instanceScreen().scrollRight = true;
        p.x = 1740;
        Game.frames(10);
        walkTo(54, 1750);
        assertEquals(2, GameScreen.stage);
        assertTrue(Game.until(1, 20));
        assertTrue(Game.until(7, 100));
    }

    @Test
    public void j09_deathOffersContinueOrQuit() throws Exception {
        stage(1);
        Player2 p = Game.player();
        // Negative hp must lead to mode 15 and then 8; fire there restarts stage 1 with full hp
        // and flashTimer running.
        p.hp = -3;
        assertTrue(Game.until(15, 20));
        assertTrue(Game.until(8, 20));
        Game.press(-5);
        assertTrue(Game.until(7, 100));
        assertEquals(1, GameScreen.stage);
        assertEquals(p.maxHp, Game.player().hp);
        assertTrue(Game.player().flashTimer > 0);
        // hp of exactly 0 must also reach mode 8, where -2 then -5 go to the title.
        Game.player().hp = 0;
        assertTrue(Game.until(8, 40));
        Game.press(-2);
        Game.press(-5);
        assertEquals(2, GameCanvas.mode);
    }

    @Test
    public void j10_pauseMenuAndHiding() throws Exception {
        Game.newGame();
        // -6 in the field opens mode 3; -2 and -5 there open mode 4, -7 returns to 3, and -5
        // returns to the field.
        Game.press(-6);
        assertEquals(3, GameCanvas.mode);
        Game.frames(1);
        Game.press(-2);
        Game.press(-5);
        assertEquals(4, GameCanvas.mode);
        Game.press(-7);
        assertEquals(3, GameCanvas.mode);
        Game.press(-5);
        assertEquals(7, GameCanvas.mode);
        // hideNotify, called directly here, must switch the game to mode 75, which a 49 press
        // leaves for the field.
        Game.canvas.hideNotify();
        assertEquals(75, GameCanvas.mode);
        Game.frames(1);
        Game.press(49);
        assertEquals(7, GameCanvas.mode);
        // -6, -1 and -5 from the field must end on the title.
        Game.press(-6);
        Game.press(-1);
        Game.press(-5);
        assertEquals(2, GameCanvas.mode);
    }

    @Test
    public void j11_characterMenuStatusEquipmentAndInventory() throws Exception {
        Game.newGame();
        GameCanvas c = Game.canvas;
        // -7 in the field opens mode 62; with cursorIndex[0] forced to 0, fire opens 63.
        Game.press(-7);
        assertEquals(62, GameCanvas.mode);
        GameCanvas.cursorIndex[0] = 0;
        Game.press(-5);
        Game.frames(1);
        assertEquals(63, GameCanvas.mode);
        // -7, -2 and fire open 64; with cursorIndex[2] at 2 and cursorIndex[4] at 1, fire opens
        // 66, and a second fire unequips row 2, putting item 20 into inventory row 0.
        Game.press(-7);
        Game.press(-2);
        Game.press(-5);
        assertEquals(64, GameCanvas.mode);
        GameCanvas.cursorIndex[2] = 2;
        GameCanvas.cursorIndex[4] = 1;
        Game.press(-5);
        assertEquals(66, GameCanvas.mode);
        Game.press(-5);
        assertEquals(0, GameCanvas.skillTable[2][0]);
        assertEquals(20, c.inventory[0][1]);
        // The next entry down opens mode 65, and fire there opens 68.
        Game.press(-7);
        Game.press(-2);
        Game.press(-5);
        assertEquals(65, GameCanvas.mode);
        Game.frames(1);
        Game.press(-5);
        assertEquals(68, GameCanvas.mode);
        Game.press(-7);
        // With item 52 added, -4 and fire open mode 72, fire opens 67, and -7 steps back to 72.
        c.addItem(GameCanvas.countSlots(c.inventory), c.inventory, (byte) 52, (byte) 0);
        Game.press(-4);
        Game.press(-5);
        assertEquals(72, GameCanvas.mode);
        Game.frames(1);
        Game.press(-5);
        assertEquals(67, GameCanvas.mode);
        Game.frames(1);
        Game.press(-7);
        assertEquals(72, GameCanvas.mode);
        // While the menus stay open attackMin still exceeds baseAttack; only the -7 back to the
        // field brings it down to baseAttack, matching the unequipped weapon.
        Game.press(-7);
        Game.press(-7);
        assertTrue(Game.player().attackMin > Game.player().baseAttack);
        Game.press(-7);
        assertEquals(7, GameCanvas.mode);
        assertEquals(Game.player().baseAttack, Game.player().attackMin);
    }

    @Test
    public void j12_pickUpUseDecomposeAndDiscardShowTheirMessages() throws Exception {
        stage(1);
        Player2 p = Game.player();
        GameCanvas c = Game.canvas;
        // Drops item 12 at grade 1 under the player; 53 picks it up into row 0 and queues an
        // animation whose field 3 is 13.
        GameScreen.addEffect(p.x, p.y, 12, 1, p.terrainClass);
        Game.press(53);
        assertEquals(12, c.inventory[0][1]);
        assertEquals(13, ((int[]) GameScreen.animations.lastElement())[3]);
        Game.frames(1);
        Game.press(-7);
        // cursorIndex[0] 2, then row 0 through cursorIndex[3], then 1 through cursorIndex[5] must
        // equip item 12 into equipment row 1.
        GameCanvas.cursorIndex[0] = 2;
        Game.press(-5);
        GameCanvas.cursorIndex[3] = 0;
        Game.press(-5);
        GameCanvas.cursorIndex[5] = 1;
        Game.press(-5);
        assertEquals(12, GameCanvas.skillTable[1][1]);
        // ringHead is zeroed so only the texts drawAnimations queues now are searched, and again
        // afterwards so later drawing starts from an empty ring.
        SpriteDrawer.ringHead = 0;
        Game.instanceScreen().drawAnimations(Game.graphics);
        boolean named = false;
        for (int i = 0; i < SpriteDrawer.ringHead; i++) {
            // Looks for a queued text equal to the fixed prefix joined to item 12's first name
            // entry.
            named |= ("已装备" + c.itemNames[12][0]).equals(SpriteDrawer.text[SpriteDrawer.slotRing[i]]);
        }
        SpriteDrawer.ringHead = 0;
        assertTrue(named);
        // Choice 2 on the added item 21 must yield item 50 in row 0 and an animation whose field
        // 10 is 2.
        c.addItem(GameCanvas.countSlots(c.inventory), c.inventory, (byte) 21, (byte) 0);
        Game.press(-5);
        GameCanvas.cursorIndex[5] = 2;
        Game.press(-5);
        assertEquals(50, c.inventory[0][1]);
        assertEquals(2, ((int[]) GameScreen.animations.lastElement())[10]);
        // Choice 3 on a one-unit row of item 30 must empty the inventory and add a field effect
        // carrying 30 in field 2.
        c.inventory[0] = new byte[] { 1, 30, 0 };
        Game.press(-5);
        GameCanvas.cursorIndex[5] = 3;
        Game.press(-5);
        assertEquals(0, GameCanvas.countSlots(c.inventory));
        assertEquals(30, ((int[]) GameScreen.effects.lastElement())[2]);
        Game.press(-7);
        Game.press(-7);
        Game.frames(12);
        assertEquals(7, GameCanvas.mode);
        // Back in the field, magicDefense is 10 plus item 12's fields 11 and 12, the sum RulesTest
        // expects from recalcStats.
        assertEquals(10 + c.itemStats[12][11] + c.itemStats[12][12], p.magicDefense);
        // With 20 different items in every row, 53 over item 21 must leave the effect on the
        // ground and row 19 as it was; the inventory is emptied afterwards for later tests.
        for (int i = 0; i < 20; i++) {
            c.inventory[i] = new byte[] { 1, (byte) i, 0 };
        }
        GameScreen.addEffect(p.x, p.y, 21, 0, p.terrainClass);
        Game.press(53);
        assertEquals(1, GameScreen.effects.size());
        assertEquals(19, c.inventory[19][1]);
        c.inventory = new byte[20][3];
    }

    @Test
    public void j13_saveScreenAutoSaveAndContinue() throws Exception {
        Game.newGame();
        lane(56);
        lane(56);
        walkTo(54, 80);
        Game.press(-5);
        assertEquals(73, GameCanvas.mode);
        // -6 in mode 73 saves; after 14 frames the field is back and record 1 of store HJ is 94
        // bytes long.
        Game.press(-6);
        Game.frames(14);
        assertEquals(7, GameCanvas.mode);
        RecordStore store = RecordStore.openRecordStore("HJ", false);
        assertEquals(94, store.getRecord(1).length);
        store.closeRecordStore();
        // From stage 6, speed 3, permanentAttack 2 and item 41 grade 2 are set just before the
        // player crosses the end at 1750, then cleared, so only a save made at that stage end can
        // bring them back.
        stage(6);
        GameCanvas c = Game.canvas;
        Game.player().speed = 3;
        c.permanentAttack = 2;
        c.inventory[0] = new byte[] { 1, 41, 2 };
        Game.player().x = 1745;
        walkTo(54, 1750);
        assertTrue(Game.until(1, 20));
        c.permanentAttack = 0;
        c.inventory[0] = new byte[3];
        // Title entry 0 with fire must restore stage 7 with those values and a 20-tile map.
        Game.title();
        Game.press(-5);
        assertTrue(Game.until(7, 100));
        assertEquals(7, GameScreen.stage);
        assertEquals(3, Game.player().speed);
        assertEquals(2, c.permanentAttack);
        assertEquals(41, c.inventory[0][1]);
        assertEquals(20, MapScreen.mapSize[0]);
        // Stage 7 ended at x 375 leads through mode 18 to the title.
        Game.player().x = 370;
        walkTo(54, 375);
        assertTrue(Game.until(18, 20));
        assertTrue(Game.until(2, 30));
    }

    /**
     * Reads MusicPlayer's private static players array by reflection so the test can check and
     * swap player objects.
     */
    static Player[] players() throws Exception {
        Field f = MusicPlayer.class.getDeclaredField("players");
        f.setAccessible(true);
        return (Player[]) f.get(null);
    }

    @Test
    public void j14_musicOnTheTitleAndInTheField() throws Exception {
        // Two -4 presses and fire open mode 4 and a second fire must start players[0]; then -4 and
        // fire must lead to the field with players[1] started and players[0] not.
        Game.title();
        Game.press(-4);
        Game.press(-4);
        Game.press(-5);
        Game.press(-5);
        assertEquals(Player.STARTED, players()[0].getState());
        Game.press(-4);
        Game.press(-5);
        assertTrue(Game.until(7, 100));
        assertEquals(Player.STARTED, players()[1].getState());
        assertTrue(players()[0].getState() != Player.STARTED);
        // hideNotify must stop the field track; the presses that follow, through the pause menu,
        // leave it stopped and musicEnabled false.
        Game.canvas.hideNotify();
        assertTrue(players()[1].getState() != Player.STARTED);
        Game.press(-5);
        Game.press(-6);
        Game.press(-2);
        Game.press(-5);
        Game.press(-7);
        assertTrue(players()[1].getState() != Player.STARTED);
        assertFalse(GameCanvas.musicEnabled);
        // With players[0] set to null, playTrack(1) must still start players[1]; the title player
        // is put back at the end.
        Player title = players()[0];
        players()[0] = null;
        MusicPlayer.playTrack(1);
        assertEquals(Player.STARTED, players()[1].getState());
        Game.canvas.hideNotify();
        assertTrue(players()[1].getState() != Player.STARTED);
        players()[0] = title;
    }

    @Test
    public void j15_quitEndsTheMidlet() throws Exception {
        // -3 from entry 0 wraps to entry 5, as j02 shows, and fire there must clear
        // GameMIDlet.running.
        Game.title();
        Game.press(-3);
        Game.press(-5);
        assertFalse(GameMIDlet.instance.running);
    }
}
