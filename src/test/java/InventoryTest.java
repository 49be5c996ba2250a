/*
 * Unit checks of inventory rows, each laid out as count, item id and grade, and of the five
 * equipment rows in GameCanvas.skillTable, whose first byte is 1 while the row is worn. Each test
 * starts from an empty 20-row inventory, a fixed equipment table wearing item 20 at grade 2 in row
 * 2, and zero permanent stats.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** Inventory packing and the equipment rows: addItem, removeSlot, useItem, decomposeItem, unequipItem. */
public class InventoryTest {

    GameCanvas c;

    @Before
    public void setUp() throws Exception {
        Game.start();
        c = Game.canvas;
        c.inventory = new byte[20][3];
        GameCanvas.skillTable = new byte[][] { { 0, 0, 0, 0 }, { 0, 10, 1, 0 }, { 1, 20, 2, 0 }, { 0, 30, 3, 0 }, { 0, 40, 0, 0 } };
        c.permanentAttack = 0;
        c.permanentDefense = 0;
    }

    /**
     * Appends through addItem at the used-row count countSlots reports.
     */
    void add(int id, int grade) {
        c.addItem(GameCanvas.countSlots(c.inventory), c.inventory, (byte) id, (byte) grade);
    }

    @Test
    public void addStacksOnlyTheSameIdAndGrade() {
        // Two units of item 12 at grade 1 share row 0 with count 2; grade 0 takes its own row.
        add(12, 1);
        add(12, 1);
        add(12, 0);
        assertEquals(2, GameCanvas.countSlots(c.inventory));
        assertEquals(2, c.inventory[0][0]);
        assertEquals(0, c.inventory[1][2]);
    }

    @Test
    public void removeTakesOneUnitAndKeepsRowsPacked() {
        add(5, 0);
        add(5, 0);
        add(7, 0);
        add(8, 0);
        // Removing one of two units only lowers the count; emptying row 1 shifts item 8 up into
        // row 1 and clears row 2.
        GameCanvas.removeSlot(0, c.inventory);
        assertEquals(1, c.inventory[0][0]);
        GameCanvas.removeSlot(1, c.inventory);
        assertEquals(2, GameCanvas.countSlots(c.inventory));
        assertEquals(8, c.inventory[1][1]);
        assertEquals(0, c.inventory[2][0]);
        GameCanvas.removeSlot(1, c.inventory);
        GameCanvas.removeSlot(0, c.inventory);
        assertEquals(0, GameCanvas.countSlots(c.inventory));
    }

    @Test
    public void removeFromAFullInventoryClearsTheLastRow() {
        for (int i = 0; i < 20; i++) {
            add(i, 0);
        }
        // Emptying row 5 of a full inventory moves items 6 to 19 up one row, leaving 19 rows.
        GameCanvas.removeSlot(5, c.inventory);
        assertEquals(19, GameCanvas.countSlots(c.inventory));
        assertEquals(6, c.inventory[5][1]);
        assertEquals(19, c.inventory[18][1]);
    }

    @Test
    public void useRaisesPermanentStatsOrEquipsAndReturnsTheOldPiece() {
        // Items 50 and 51 are used up for one permanent attack and one defense; item 31 is worn in
        // row 3, and item 22 replaces the worn item 20, which returns at grade 2 into row 0.
        add(50, 0);
        add(51, 0);
        c.useItem(0);
        c.useItem(0);
        assertEquals(1, c.permanentAttack);
        assertEquals(1, c.permanentDefense);
        assertEquals(0, GameCanvas.countSlots(c.inventory));
        add(31, 1);
        c.useItem(0);
        assertEquals(31, GameCanvas.skillTable[3][1]);
        assertEquals(1, GameCanvas.skillTable[3][0]);
        add(22, 1);
        c.useItem(0);
        assertEquals(22, GameCanvas.skillTable[2][1]);
        assertEquals(1, GameCanvas.countSlots(c.inventory));
        assertEquals(20, c.inventory[0][1]);
        assertEquals(2, c.inventory[0][2]);
    }

    @Test
    public void decomposeTurnsWeaponsIntoAttackAndOtherPartsIntoDefense() {
        add(22, 0);
        add(41, 2);
        add(50, 0);
        // Weapon 22 becomes a second unit of item 50, item 41 at grade 2 becomes item 51 in a new
        // row, and the third call, on the two-unit 50 row, leaves its count at 2.
        c.decomposeItem(0);
        assertEquals(41, c.inventory[0][1]);
        assertEquals(50, c.inventory[1][1]);
        assertEquals(2, c.inventory[1][0]);
        c.decomposeItem(0);
        assertEquals(50, c.inventory[0][1]);
        assertEquals(2, c.inventory[0][0]);
        assertEquals(51, c.inventory[1][1]);
        c.decomposeItem(0);
        assertEquals(2, c.inventory[0][0]);
    }

    @Test
    public void unequipStacksBackOrStaysOnWhenTheInventoryIsFull() {
        // Unequipping row 2 stacks item 20 grade 2 onto the matching row, count 2, and clears the
        // worn flag; with item 21 worn and all 20 rows full of other ids, it stays worn.
        add(20, 2);
        GameCanvas.cursorIndex[2] = 2;
        c.unequipItem();
        assertEquals(0, GameCanvas.skillTable[2][0]);
        assertEquals(2, c.inventory[0][0]);
        GameCanvas.skillTable[2][0] = 1;
        GameCanvas.skillTable[2][1] = 21;
        for (int i = 1; i < 20; i++) {
            add(i, 1);
        }
        c.unequipItem();
        assertEquals(20, GameCanvas.countSlots(c.inventory));
        assertEquals(1, GameCanvas.skillTable[2][0]);
    }

    @Test
    public void aFullInventoryRefusesAUseOrDecomposeWithNoRowForTheResult() {
        // 20 two-unit rows leave no row free: using item 21 in row 11 through mode 68 and
        // decomposing row 0 must both change nothing and queue no animation.
        for (int i = 0; i < 20; i++) {
            c.inventory[i] = new byte[] { 2, (byte) (10 + i), 0 };
        }
        int tips = GameScreen.animations.size();
        GameCanvas.setMode((byte) 68);
        GameCanvas.cursorIndex[3] = 11;
        GameCanvas.cursorIndex[5] = 1;
        Game.press(-5);
        assertEquals(20, GameCanvas.skillTable[2][1]);
        assertEquals(2, c.inventory[11][0]);
        c.decomposeItem(0);
        assertEquals(2, c.inventory[0][0]);
        assertEquals(tips, GameScreen.animations.size());
        // Once row 19 holds item 20 at grade 2 the returned piece can stack there, so using row 11
        // now wears item 21 and row 19 counts 2.
        c.inventory[19] = new byte[] { 1, 20, 2 };
        c.useItem(11);
        assertEquals(21, GameCanvas.skillTable[2][1]);
        assertEquals(2, c.inventory[19][0]);
    }
}
