/*
 * Runs every screen of the game from one full-screen canvas as a mode machine keyed by the static
 * byte mode. paint() bumps frameCount, lets the scene for the current mode queue draw entries into
 * SpriteDrawer, then sorts them by layer and draws them. keyPressed() switches on the same mode to
 * move cursors and call setMode, which records previousMode and zeroes the shared counter. That
 * counter is a frame timer in animated scenes and a cursor or page index in menus. Inventory and
 * equipment tables, item stats and dialogs read from resources, a record-store save and an image
 * ripple effect also live here.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The single canvas is reachable through the static instance, and most scene state is static, so
 * keyPressed, paint and the lifecycle callbacks share it without passing it around.
 */
public final class GameCanvas extends Canvas {
   public static byte stateFlag = 0;
   /**
    * Logical screen size; painters and transitions mostly use the literals 240 and 320, and their
    * halves 120 and 160, directly.
    */
   public static final int screenWidth = 240;
   public static final int screenHeight = 320;
   /**
    * Face 0 and style 0 are the system face in plain style; sizes 8, 0 and 16 are the MIDP small,
    * medium and large sizes, so plainFont is medium. paint() selects largeFont before every scene.
    */
   protected static final Font smallFont = Font.getFont(0, 0, 8);
   protected static final Font plainFont = Font.getFont(0, 0, 0);
   protected static final Font largeFont = Font.getFont(0, 0, 16);
   /**
    * Navigation, soft and fire key codes that keyPressed compares as literals: -6 is the left soft
    * key (confirm), -7 the right soft key (back) and -5 fire.
    */
   public static final int keyUp = -1;
   public static final int keyDown = -2;
   public static final int keyLeft = -3;
   public static final int keyRight = -4;
   public static final int keySoftLeft = -6;
   public static final int keySoftRight = -7;
   public static final int keyFire = -5;
   public static final int keyClear = -11;
   /**
    * The values equal the character codes of '0' to '9', which is how MIDP reports keypad digits,
    * so keyPressed tests 50, 53 and 56 for keys 2, 5 and 8. paintLogo sends digit0 to itself to
    * skip a logo.
    */
   public static final byte digit0 = 48;
   public static final byte digit1 = 49;
   public static final byte digit2 = 50;
   public static final byte digit3 = 51;
   public static final byte digit4 = 52;
   public static final byte digit5 = 53;
   public static final byte digit6 = 54;
   public static final byte digit7 = 55;
   public static final byte digit8 = 56;
   public static final byte digit9 = 57;
   /**
    * paint and keyPressed switch on the raw numbers, not these names; to learn what a mode does,
    * read those cases. For example, 7 runs the playfield, 53 the save prompt, 62 the character
    * menu and 73 the save box.
    */
   protected static final byte sceneLogoA = -3;
   protected static final byte sceneLogoB = -2;
   protected static final byte sceneLogoC = -1;
   protected static final byte sceneNone = 0;
   protected static final byte sceneFadeIn = 1;
   protected static final byte sceneTitle = 2;
   protected static final byte sceneMainMenu = 3;
   protected static final byte sceneHelpMenu = 4;
   protected static final byte sceneOptions = 5;
   protected static final byte sceneAbout = 6;
   protected static final byte sceneField = 7;
   protected static final byte sceneConfirm = 8;
   protected static final byte scenePaused = 9;
   protected static final byte sceneSkipIntro = 10;
   protected static final byte sceneOpening = 11;
   protected static final byte sceneLoading = 12;
   protected static final byte sceneStart = 13;
   protected static final byte sceneSave = 14;
   protected static final byte sceneIntro = 15;
   protected static final byte sceneTransition = 16;
   protected static final byte sceneMessage = 17;
   protected static final byte sceneGameOver = 18;
   protected static final byte sceneEnding = 19;
   protected static final byte sceneCredits = 20;
   protected static final byte sceneShop = 21;
   protected static final byte sceneItems = 22;
   protected static final byte sceneSkills = 23;
   protected static final byte sceneMagic = 24;
   protected static final byte sceneEquip = 25;
   protected static final byte sceneStatus = 26;
   protected static final byte sceneSaveConfirm = 27;
   protected static final byte sceneLevelUp = 28;
   protected static final byte sceneSaveDialog = 29;
   protected static final byte sceneHelpDetail = 30;
   protected static final byte sceneItemDetail = 31;
   protected static final byte sceneItemAction = 32;
   protected static final byte sceneSkillDetail = 33;
   protected static final byte sceneDialogA = 34;
   protected static final byte sceneDialogB = 35;
   protected static final byte sceneDialogC = 36;
   protected static final byte sceneDialogD = 37;
   protected static final byte sceneDialogE = 38;
   protected static final byte sceneDialogF = 39;
   protected static final byte sceneDialogG = 40;
   protected static final byte sceneDialogH = 41;
   protected static final byte sceneDialogI = 42;
   protected static final byte sceneDialogJ = 43;
   protected static final byte sceneDialogK = 44;
   protected static final byte sceneDialogL = 45;
   protected static final byte sceneDialogM = 46;
   protected static final byte sceneDialogN = 47;
   protected static final byte sceneDialogO = 48;
   protected static final byte sceneDialogP = 49;
   protected static final byte sceneWaitKey = 50;
   protected static final byte sceneCheck = 51;
   protected static final byte sceneRecord = 52;
   protected static final byte sceneNotice = 53;
   protected static final byte sceneBuy = 54;
   protected static final byte sceneSell = 55;
   protected static final byte sceneRest = 56;
   protected static final byte sceneChoice = 57;
   protected static final byte sceneOptionA = 58;
   protected static final byte sceneOptionB = 59;
   protected static final byte sceneOptionC = 60;
   protected static final byte sceneFrame = 61;
   protected static final byte sceneTrade = 62;
   protected static final byte sceneCraft = 63;
   protected static final byte sceneForge = 64;
   protected static final byte sceneRecipe = 65;
   protected static final byte sceneDetail = 66;
   protected static final byte sceneReview = 67;
   protected static final byte sceneQuit = 68;
   protected static final byte sceneRecordA = 69;
   protected static final byte sceneRecordB = 70;
   protected static final byte sceneRecordC = 71;
   protected static final byte sceneRecordD = 72;
   protected static final byte sceneRecordE = 73;
   protected static final byte sceneLoad = 74;
   protected static final byte sceneEnd = 75;
   /**
    * Starts on the first of three logo screens (-3, -2, -1); previousMode starts at the title, so
    * a back key taken before any setMode lands there.
    */
   static byte mode = -3;
   static byte previousMode = 2;
   /**
    * Mode that the pause menu and the mode-9 pause screen return to; the field sets it to 7 before
    * opening either menu.
    */
   static byte menuReturnMode;
   /**
    * Shared per-scene value zeroed by setMode. It is the frame counter in logos, loading,
    * transitions and dialog scrolling, the cursor on the title, pause and continue menus, and the
    * page number in help.
    */
   static int counter = 0;
   /**
    * Copied back into counter when pause-menu entry 0 resumes play.
    */
   static int menuReturnIndex;
   static int menuSavedIndex = 0;
   /**
    * True for a new game, false after a save was loaded from the title.
    */
   static boolean freshStart = true;
   /**
    * Incremented once per paint. Its parity paces paintOpening at one step every second frame, and
    * frameCount % 3 gives drawIcon its bob offset.
    */
   public static int frameCount = 0;
   GameScreen gameData;
   static MusicPlayer musicPlayer = new MusicPlayer();
   static GameCanvas instance;
   /**
    * Yes/no selection of the save prompt, 0 for yes and 1 for no; it goes back to 0 when the
    * prompt leaves.
    */
   byte choiceIndex = 0;
   /**
    * Switches paintSavePrompt from asking to showing the stored message.
    */
   boolean savePrompted = false;
   int itemCounter = 0;
   byte selectedTab = 0;
   byte selectedSlot = -1;
   byte subSelection = 0;
   byte dialogPhase = 0;
   byte dialogCursor = 0;
   byte dialogState = 0;
   static int scrollOffsetX = 0;
   static int scrollOffsetY = 0;
   int fontColor = 0xffffff;
   /**
    * Advances once every second frame in paintOpening; its values 5, 7, 9, 13 and 18 mark the
    * changes of that animation.
    */
   byte introTimer;
   /**
    * Horizontal offset of the sliding sprites. paintTitle reads the value left by paintOpening, so
    * the title art stays where the opening stopped.
    */
   int slideOffset;
   static byte pendingScene = 0;
   /**
    * About-screen lines, drawn 20 pixels apart from y 30.
    */
   private static final String[] aboutTexts = new String[] {
      "本应用由蓝鲸游戏发行",
      "公司主页：",
      "www.publisher.example",
      "电子邮件：",
      "service@",
      "publisher.example ",
      "客服电话：",
      "12345678900"
   };
   /**
    * Control reference paged six lines at a time by paintHelp; 21 lines make four pages, the last
    * holding three.
    */
   static final String[] helpTexts = new String[] {
      "攻击:5键",
      "左移动:4键",
      "右移动:6键",
      "垂直跳跃:2键",
      "向左跳:1键",
      "向右跳:3键",
      "向上换线:两次2键",
      "向下换线:两次8键",
      "韦驮棍:7键",
      "龙爪手:9键",
      "风神腿:0键",
      "*键+1或3键可以释",
      "放技能降魔击",
      "*键+4或6键可以释",
      "放技能爆破击",
      "*键+7或9键可以释",
      "放技能伏虎击",
      "瞬移:4或6键连续快",
      "速按两次进行瞬移动作。",
      "左软键:确定",
      "右软键:返回"
   };
   /**
    * Set by paintHelp. keyPressed in mode 5 clamps paging to it, so help has been painted once
    * before the first page key counts.
    */
   private int helpPageCount;
   static int sideMenuIndex = 0;
   static int sideMenuScroll = 0;
   boolean pausedFlag = false;
   byte menuDepth = 0;
   byte tabCount = 0;
   byte actionIndex = 0;
   byte actionMax = 0;
   byte actionCursor = 0;
   byte actionFlag = 0;
   boolean keyHeld = false;
   boolean keyHeldAlt = false;
   byte animPhase = 0;
   byte animStep = 0;
   static boolean optionFlag;
   /**
    * Zeroed by every setMode together with counter.
    */
   static byte sceneStep = 0;
   /**
    * Chosen on a music prompt; each playTrack call in this class runs only while it is true.
    */
   static boolean musicEnabled = false;
   boolean leftPressed = false;
   boolean rightPressed = false;
   boolean menuActive = false;
   /**
    * Replaced by a fresh ten-element array on every flushSprites, so values written into it last
    * one frame.
    */
   static int[] damageTable = new int[10];
   /**
    * Set by showNotify while mode is 9. When the field is running, paint turns it into a direct
    * switch to mode 9, and the mode-9 and mode-63 painters clear it.
    */
   boolean pausedByEvent = false;
   /**
    * hideNotify records the interrupted scene in returnScene only when no return is pending; a key
    * in mode 75 resumes that scene and clears the flag.
    */
   boolean returnPending;
   byte returnScene;
   public static final byte stateStart = 15;
   public static final byte stateIdle = 0;
   public static final byte stateReady = 1;
   public static final byte stateBusy = 2;
   public static final byte stateWait = 3;
   public static final byte stateAwake = 4;
   public static final byte stateWarn = 5;
   public static final byte stateClose = 6;
   public static final byte stateMove = 7;
   public static final byte stateHit = 8;
   public static final byte stateDie = 9;
   public static final byte stateWin = 10;
   public static final byte stateLose = 11;
   public static final byte stateMenu = 12;
   public static final byte stateDialog = 13;
   public static final byte stateRun = 14;
   public static final byte dirNone = 0;
   public static final byte dirUp = 1;
   public static final byte dirDown = 2;
   public static final byte dirLeft = 3;
   public static final byte dirRight = 4;
   public static final byte keyCode51 = 51;
   public static final byte keyCode50 = 50;
   public static final byte keyCode52 = 52;
   public static final byte keyCode53 = 53;
   public static final byte keyCode54 = 54;
   public static final byte keyCode55 = 55;
   public static final byte slotEmpty = 0;
   public static final byte slotUsed = 1;
   public static final byte slotLocked = 2;
   /**
    * Equipment rows, one per category: the row index is item id / 10, and each row holds {count,
    * item id, grade, fourth byte}. A count above 0 marks the row as equipped; at start only row 2
    * is set, holding item 20 at grade 0. All four bytes of each row are saved.
    */
   static byte[][] skillTable = new byte[][]{{0, 0, 0, 0}, {0, 10, 0, 0}, {1, 20, 0, 0}, {0, 30, 0, 0}, {0, 40, 0, 0}};
   /**
    * Four texts per item id. Entry [0] is the name used on labels and tips, [1] the line the
    * detail panel always shows, and [2] and [3] the extra lines shown for grades 1 and 2.
    */
   String[][] itemNames = new String[60][4];
   /**
    * Per item id; loadItemTable fills columns 4 to 14. recalcStats reads 4 and 5 as attack min and
    * max, 6 as attack, 7 special, 8 magic attack, 9 defense, 10 grade defense, 11 magic defense,
    * 12 grade magic defense, 13 HP and 14 MP bonus.
    */
   short[][] itemStats = new short[60][15];
   /**
    * One cursor per menu: [0] character menu, [2] equipment list, [3] inventory grid, [4]
    * equipment actions, [5] item actions and [7] material actions. Because the array is static,
    * cursors keep their place when a menu is left and reopened.
    */
   static int[] cursorIndex = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   static final byte tabStats = 0;
   static final byte tabItems = 1;
   static final byte tabSkills = 2;
   static final byte tabEquip = 3;
   static final byte tabMagic = 4;
   static final byte tabSave = 5;
   static final byte tabHelp = 6;
   static final byte tabExit = 7;
   /**
    * Twenty rows of {count, item id, grade}. Filled rows stay packed at the front, and the first
    * row with a count below 1 ends the list. countSlots, hasItem, indexOfItem and the inventory
    * key handler rely on this, and removeSlot shifts rows up to keep it true.
    */
   byte[][] inventory = new byte[20][3];
   /**
    * Name colour of the detail panel, indexed by item grade.
    */
   int[] colorTable = new int[]{16777215, 65292, 16711926, 16711926};
   /**
    * Source rectangles {x, y, width, height} in image 31, indexed by item id; drawIcon uses them
    * for ids below 50.
    */
   static short[][] iconCoords = new short[][]{
      {0, 34, 17, 16},
      {17, 35, 17, 16},
      {34, 35, 17, 16},
      {51, 35, 17, 16},
      {68, 35, 17, 16},
      {85, 36, 17, 15},
      {102, 35, 17, 16},
      {119, 35, 17, 16},
      {136, 35, 17, 16},
      {136, 35, 17, 16},
      {0, 68, 17, 17},
      {17, 68, 16, 17},
      {35, 68, 15, 17},
      {51, 68, 17, 17},
      {68, 68, 17, 17},
      {87, 70, 13, 14},
      {104, 70, 13, 14},
      {121, 70, 13, 14},
      {138, 70, 13, 14},
      {138, 70, 13, 14},
      {0, 1, 17, 16},
      {17, 1, 17, 16},
      {34, 1, 17, 16},
      {51, 1, 17, 16},
      {68, 1, 17, 16},
      {85, 1, 17, 16},
      {102, 1, 17, 16},
      {119, 1, 17, 16},
      {136, 1, 17, 16},
      {136, 1, 17, 16},
      {0, 51, 17, 17},
      {17, 51, 17, 17},
      {34, 51, 17, 17},
      {51, 52, 17, 16},
      {68, 52, 17, 16},
      {85, 52, 17, 16},
      {102, 52, 17, 16},
      {119, 52, 17, 16},
      {136, 51, 17, 17},
      {136, 51, 17, 17},
      {0, 17, 17, 17},
      {18, 17, 16, 17},
      {34, 17, 17, 17},
      {51, 17, 17, 17},
      {68, 17, 17, 17},
      {85, 17, 17, 17},
      {102, 17, 17, 17},
      {119, 17, 17, 17},
      {136, 17, 17, 17}
   };
   /**
    * Item id and grade shown by the detail panel in mode 67; whichever action menu opens that
    * panel sets them.
    */
   int viewedItem;
   int viewedGrade;
   /**
    * Totals rebuilt from the equipment rows on each recalcStats call.
    */
   int attackMinBonus;
   int attackMaxBonus;
   int attackBonus;
   int specialBonus;
   int magicAttackBonus;
   int defenseBonus;
   int gradeDefenseBonus;
   int magicDefenseBonus;
   int gradeMagicDefenseBonus;
   int hpBonus;
   int mpBonus;
   /**
    * Raised by one each time item 50 (attack) or another id above 49 (defense) is used; saved with
    * the game and added in recalcStats.
    */
   int permanentAttack;
   int permanentDefense;
   /**
    * Dialog text is cut into five-character lines, and two lines are visible at once; paintDialog
    * uses the literals 5 and 2 for these.
    */
   static final int dialogLineChars = 5;
   static final int dialogLineCount = 2;
   /**
    * Index of the first visible line of the current dialog entry; dialogId picks the dialog and
    * dialogIndex the entry within it.
    */
   static int dialogLine;
   static byte dialogId;
   static byte dialogIndex;
   /**
    * True while a four-frame scroll by one line is under way; the fire key in mode 61 sets it.
    */
   boolean dialogScrolling;
   static final byte dialogSpeed = 1;
   /**
    * Indexed by the speaker byte of each dialog entry. Index 0 is blank, and text for that speaker
    * is drawn 20 pixels further left.
    */
   static String[] speakerNames = new String[]{"", "悟心:", "铜人:", "斗篷男:", "方丈:"};
   static boolean dialogActive;
   /**
    * Indexed [dialog][entry] and filled by loadDialogs.
    */
   String[][] dialogTexts;
   byte[][] dialogSpeakers;
   /**
    * Handle of the record store "HJ", reopened by openSave for each save and load.
    */
   RecordStore saveStore;
   int pendingCount = 0;
   /**
    * Level read by loadGame and given to the player on continue.
    */
   int loadedLevel;
   int loadedState;
   byte loadedFlagA;
   byte loadedFlagB;
   byte loadedFlagC;
   int loadedOffset;
   /**
    * First value in the save record; loading a record with it set replaces the player. In mode 73
    * it also means the player confirmed, which drives paintSaving; paintSaving clears it when
    * done.
    */
   static boolean hasSaveRecord = false;
   boolean rippleReady = false;
   static int rippleWidth;
   static int rippleHeight;
   /**
    * Two height maps swapped each step, the output pixels and the unchanged source pixels, each
    * width × height long.
    */
   static short[] rippleOld;
   static short[] rippleNew;
   static int[] rippleOut;
   static int[] rippleSource;
   static Image rippleImage;

   /**
    * instance is set before GameScreen is built, so GameCanvas.instance is already valid while
    * that constructor runs.
    */
   public GameCanvas() {
      this.setFullScreenMode(true);
      instance = this;
      this.gameData = new GameScreen();
   }

   /**
    * Scenes rely on entering through here: counter and sceneStep restart at 0, and previousMode
    * remembers where to go back. Direct writes to mode (pause, hide, resume) skip all three.
    * Example: from the title (2), setMode(5) opens help with previousMode 2, and the back key
    * there calls setMode(previousMode).
    */
   public static void setMode(byte newMode) {
      counter = 0;
      previousMode = mode;
      mode = newMode;
      sceneStep = 0;
   }

   /**
    * Asks whether to save, with a yes/no highlight. Once savePrompted is set, it shows the stored
    * message for ten frames and leaves. counter does not advance while asking, so the framing box
    * drawn for counter < 10 stays up through the whole question.
    */
   public void paintSavePrompt(Graphics graphics) {
      if (counter < 10) {
         // An outline one pixel larger is drawn behind the filled box, at four fifths of the view
         // height.
         SpriteDrawer.addShape((byte)0, MapScreen.cameraX + 25 - 1, MapScreen.cameraY + 15 + MapScreen.viewHeight * 4 / 5 + 1, 130, 148, 5, 5, false, 36, 16776960, 50);
         SpriteDrawer.addShape((byte)0, MapScreen.cameraX + 25, MapScreen.cameraY + 15 + MapScreen.viewHeight * 4 / 5, 128, 146, 5, 5, true, 36, 0, 50);
      }

      if (!this.savePrompted) {
         SpriteDrawer.addText((byte)4, "是否储存", 121 + MapScreen.cameraX, 70 + MapScreen.cameraY, 17, 1245183, 51, 0);
         SpriteDrawer.addText((byte)4, "是", 70 + MapScreen.cameraX, 118 + MapScreen.cameraY, 0x10 | 1, this.choiceIndex == 0 ? 16711680 : 1245183, 51, 0);
         SpriteDrawer.addText((byte)4, "否", 105 + MapScreen.cameraX, 118 + MapScreen.cameraY, 0x10 | 1, this.choiceIndex == 1 ? 16711680 : 1245183, 51, 0);
         // The highlight frame moves 35 pixels between yes, at camera x + 53, and no, at camera x
         // + 88.
         SpriteDrawer.addRectDirect((byte)1, 20 + MapScreen.cameraX + (this.choiceIndex == 0 ? 33 : 68), 118 + MapScreen.cameraY + 20, 30, 30, false, 0x10 | 1, 16776960, 1000);
      } else {
         // Stage 2 clears the image cache and plays the opening transition (14) directly; any
         // other stage goes through loading (1).
         if (counter >= 10) {
            this.savePrompted = false;
            this.choiceIndex = 0;
            if (GameScreen.stage == 2) {
               SpriteDrawer.clearImages();
               setMode((byte)14);
            } else {
               setMode((byte)1);
            }

            this.choiceIndex = 0;
            return;
         }

         SpriteDrawer.addRectDirect((byte)1, MapScreen.cameraX, MapScreen.cameraY, 240, 320, true, 20, 0, 52);
         SpriteDrawer.addText((byte)4, "储存成功", 90 + MapScreen.cameraX, 88 + MapScreen.cameraY, 0x10 | 1, 1245183, 53, 0);
         counter++;
      }
   }

   /**
    * The title reuses the background and slide sprites of the opening; with slideOffset left at
    * 135 by paintOpening, sprite 35 sits at x 105.
    */
   private void paintTitle(Graphics graphics) {
      MapScreen.setCameraPosition(0, 0);
      SpriteDrawer.addSprite(4, 0, 0, 20, (byte)0, 0);
      SpriteDrawer.addSprite(35, 240 - this.slideOffset, 20, 20, (byte)0, 0);
      SpriteDrawer.addSprite(34, 240 - this.slideOffset + 68, 60, 20, (byte)0, 0);

      // Six 13×55 menu strips sit 17 pixels apart at y 306. The selected one (counter) is cut from
      // x 0 of image 36 and the others from x 78, so highlighted and plain strips lie side by side
      // in the image.
      for (int i = 0; i < 6; i++) {
         SpriteDrawer.addSpriteRegion(36, 71 + i * 17, 306, (counter == i ? 0 : 78) + i * 13, 0, 13, 55, 36, (byte)0, 5);
      }
   }

   /**
    * Two-choice menu shown after the player's HP runs out. The buttons sit 93 pixels apart and use
    * label rows 0 and 3 of image 38; keyPressed mode 8 sets counter to 0 or 1.
    */
   private void paintConfirmMenu(Graphics graphics, int x, int y) {
      SpriteDrawer.addSprite(40, x + 120, y + 75, 0x10 | 1, (byte)0, 1);

      for (int i = 0; i < 2; i++) {
         SpriteDrawer.addSpriteRegion(38, x + 56, y + 65 + 93 * i, counter == i ? 67 : 0, 16 * (i == 0 ? 0 : 3), 67, 16, 36, (byte)0, 3);
         drawLabeledButton(x + 44, y + 62 - 17 + i * 93, 88, 23, 2, counter == i, "", 13553358, 3289650, 2829099);
      }
   }

   /**
    * Four buttons 31 pixels apart, using label row i of image 38. Layers layer, layer+1 and
    * layer+2 stack panel, button and label, so the sort draws them in that order.
    */
   private void paintPauseMenu(Graphics graphics, int x, int y, int layer) {
      SpriteDrawer.addSprite(40, x + 120, y + 75, 0x10 | 1, (byte)0, layer);

      for (int i = 0; i < 4; i++) {
         SpriteDrawer.addSpriteRegion(38, x + 86, y + 115 + 31 * i, counter == i ? 67 : 0, 16 * i, 67, 16, 36, (byte)0, layer + 2);
         drawLabeledButton(x + 76, y + 112 - 17 + i * 31, 88, 23, layer + 1, counter == i, "", 13553358, 3289650, 2829099);
      }
   }

   public static void clearScreen(Graphics graphics, int color) {
      graphics.setColor(color);
      graphics.fillRect(0, 0, 240, 320);
   }

   /**
    * counter rises before the test, so the text shows for frames 1 to 25, sliding down 5 pixels a
    * frame to y 125. On frame 26 the game resets and the title opens; the cap of 160 is not
    * reached in that time.
    */
   private void paintGameOver(Graphics graphics) {
      if (++counter > 25) {
         setMode((byte)2);
         this.gameData.resetGame();
      } else {
         int offset = Math.min(counter * 5, 160);
         SpriteDrawer.addText((byte)4, "游戏结束", MapScreen.cameraX + 120, MapScreen.cameraY + offset, 17, 15790335, 0, 0);
      }
   }

   /**
    * Fills Player2's shared tables. Three come from resource files through gameData's loaders; the
    * other two are literal tables, one of 15 four-value rows and one of 11 byte rows holding 5 or
    * 15 values.
    */
   public void loadRoleData() {
      Player2.spriteFrames = this.gameData.loadRows("roleclip.dat");
      Player2.spriteIndex = this.gameData.loadJagged("roleframe.dat");
      Player2.knockbackTable = this.gameData.loadByteRows("roleindent.dat");
      Player2.pageTable = new short[][]{
         {0, 0, 107, 105},
         {107, 16, 79, 87},
         {186, 36, 27, 11},
         {222, 36, 13, 11},
         {203, 53, 32, 19},
         {186, 81, 51, 21},
         {0, 106, 35, 69},
         {35, 127, 21, 48},
         {56, 122, 32, 53},
         {88, 103, 72, 72},
         {160, 108, 76, 73},
         {0, 176, 40, 36},
         {40, 175, 96, 37},
         {136, 183, 83, 29},
         {219, 192, 20, 20}
      };
      Player2.hitboxTable = new byte[][]{
         {0, 0, 0, 0, 0},
         {1, 0, 0, 0, 0},
         {9, 0, 0, 0, 0},
         {10, 0, 0, 0, 0},
         {8, 51, 0, 32, 0, 5, 0, 0, 64, 0, 4, 83, 0, 0, 0},
         {6, 0, 0, 0, 0},
         {7, 27, 0, 13, 0, 2, 0, 0, 34, 0, 3, 48, 0, 0, 0},
         {12, 0, 0, 0, 0},
         {13, 0, 0, 0, 0},
         {14, 0, 0, 0, 0},
         {11, 0, 0, 0, 0}
      };
   }

   /**
    * Runs ten frames of a progress bar growing 24 pixels a frame (counter 4 gives 240*5/10 = 120
    * pixels), loading the role tables on each of them. At counter 10 it starts track 0 if music is
    * on and opens the opening sequence.
    */
   public void paintResourceLoading() {
      this.loadRoleData();
      SpriteDrawer.addRect((byte)1, 0, 300, 240 * (counter + 1) / 10, 1, 36, 16711680, 10);
      counter++;
      if (counter == 10) {
         if (musicEnabled) {
            MusicPlayer.playTrack(0);
         }

         setMode((byte)11);
      }
   }

   /**
    * Animation keyed by introTimer, which rises once every second frame. Up to step 8, two sprites
    * slide apart 22 pixels per step, and the background image changes at steps 5 and 7. Steps 10
    * and 11 reset slideOffset; from 13 the title art slides in 27 pixels per step until 18, when
    * the title opens.
    */
   public final void paintOpening() {
      if (frameCount % 2 == 0) {
         this.introTimer++;
      }

      if (this.introTimer < 9) {
         if (frameCount % 2 == 0) {
            this.slideOffset += 22;
         }

         SpriteDrawer.addSprite(7, 0 - this.slideOffset, 320, 36, (byte)0, 1);
         SpriteDrawer.addSprite(6, 76 + this.slideOffset, 0, 20, (byte)0, 1);
      }

      if (this.introTimer < 5) {
         SpriteDrawer.addSprite(2, 0, 0, 20, (byte)0, 0);
      } else if (this.introTimer < 7) {
         SpriteDrawer.addSprite(3, 0, 0, 20, (byte)0, 0);
      } else {
         SpriteDrawer.addSprite(4, 0, 0, 20, (byte)0, 0);
      }

      if (this.introTimer == 10 || this.introTimer == 11) {
         this.slideOffset = 0;
      }

      if (this.introTimer != 12 && this.introTimer == 13) {
      }

      // The offset grows on the even frames of steps 13 to 17, five times in all, so it ends at
      // 135 when step 18 opens the title.
      if (this.introTimer >= 13) {
         if (frameCount % 2 == 0 && this.introTimer < 18) {
            this.slideOffset += 27;
         }

         SpriteDrawer.addSprite(35, 240 - this.slideOffset, 20, 20, (byte)0, 0);
         SpriteDrawer.addSprite(34, 240 - this.slideOffset + 68, 60, 20, (byte)0, 0);
      }

      if (this.introTimer >= 18) {
         setMode((byte)2);
      }
   }

   /**
    * Shows one of three splash images on white for eleven frames, then sends digit0 to keyPressed
    * as if a key were pressed; that frees the image and moves to the next logo. A real key press
    * skips the same way, and because setMode resets counter, each logo gets its own eleven frames.
    */
   private void paintLogo(Graphics graphics, int logo) {
      Image image = null;
      switch (logo) {
         case -3:
            image = SpriteDrawer.getImage(41);
            break;
         case -2:
            image = SpriteDrawer.getImage(53);
            break;
         case -1:
            image = SpriteDrawer.getImage(58);
            break;
         default:
            break;
      }

      if (++counter < 12) {
         clearScreen(graphics, 16777215);
         graphics.drawImage(image, 120, 160, 1 | 2);
      } else {
         this.keyPressed(digit0);
      }
   }

   public void paintRest(int x, int y) {
   }

   /**
    * One frame: advance frameCount, run the scene for mode, then flush the queued draw entries.
    * Modes 60 and 61 paint after the flush, so the dialog is drawn straight onto the finished
    * frame, above every sprite.
    */
   protected void paint(Graphics graphics) {
      frameCount++;
      // Once frameCount reaches Integer.MAX_VALUE it returns to 0, so the next ++ cannot wrap to a
      // negative value and the % 2 and % 3 results stay non-negative.
      if (frameCount >= Integer.MAX_VALUE) {
         frameCount = 0;
      }

      graphics.setFont(largeFont);
      switch (mode) {
         case -3:
            this.paintLogo(graphics, -3);
            break;
         case -2:
            this.paintLogo(graphics, -2);
            break;
         case -1:
            this.paintLogo(graphics, -1);
            break;
         case 1:
            this.paintLoading(graphics);
            break;
         case 2:
            clearScreen(graphics, 0);
            this.paintTitle(graphics);
            // The title resets the trigger states and the stage on every frame, so a run started
            // from the title begins at stage 0.
            this.gameData.triggerStates = new byte[]{-1, -1, -1, -1};
            GameScreen.stage = 0;
            break;
         case 3:
            clearScreen(graphics, 0);
            this.paintPauseMenu(graphics, MapScreen.cameraX, MapScreen.cameraY, 100);
            break;
         case 4:
         case 57:
            this.paintMusicPrompt(graphics, MapScreen.cameraX, MapScreen.cameraY);
            break;
         case 5:
            clearScreen(graphics, 0);
            this.paintHelp(graphics);
            break;
         case 6:
            clearScreen(graphics, 0);
            this.paintAbout(graphics);
            break;
         case 7:
            this.gameData.updateFrame();
            this.gameData.render(graphics);
            // A set pausedByEvent moves the field straight to mode 9 without setMode, keeping
            // counter and previousMode.
            if (this.pausedByEvent) {
               mode = 9;
            }
            break;
         case 8:
            clearScreen(graphics, 0);
            this.paintConfirmMenu(graphics, MapScreen.cameraX, MapScreen.cameraY);
            break;
         // Mode 9 does not clear the screen, so the pause text appears over the last field frame.
         case 9:
            graphics.setColor(16777215);
            graphics.drawString("暂停", 120, 160, 0x10 | 1);
            this.pausedByEvent = false;
            break;
         case 11:
            clearScreen(graphics, 0);
            this.paintOpening();
            break;
         case 14:
            this.gameData.render(graphics);
            this.paintOpenTransition(graphics);
            break;
         case 15:
            this.paintStageTransition(graphics);
            break;
         case 16:
            this.paintIntro(graphics);
            break;
         case 18:
            clearScreen(graphics, 0);
            this.paintGameOver(graphics);
            break;
         case 20:
            this.gameData.render(graphics);
            break;
         case 26:
            this.gameData.render(graphics);
            GameScreen.player.update();
            break;
         case 53:
            clearScreen(graphics, 0);
            this.paintSavePrompt(graphics);
            break;
         case 54:
            clearScreen(graphics, 0);
            this.paintResourceLoading();
            break;
         case 56:
            this.paintRest(MapScreen.cameraX, MapScreen.cameraY + 2);
            break;
         case 62:
            this.gameData.camera.render(graphics);
            this.paintCharMenu(graphics, MapScreen.cameraX, MapScreen.cameraY, 100);
            break;
         case 63:
            this.paintStatus(MapScreen.cameraX, MapScreen.cameraY, 100);
            this.pausedByEvent = false;
            break;
         case 64:
            this.paintSkillList(MapScreen.cameraX, MapScreen.cameraY, 100);
            break;
         case 65:
            this.gameData.camera.render(graphics);
            this.paintInventoryGrid(MapScreen.cameraX, MapScreen.cameraY, 100);
            break;
         case 66:
            this.paintEquipMenu(graphics, MapScreen.cameraX, MapScreen.cameraY, 100);
            break;
         case 67:
            this.paintDetailPanel(graphics, MapScreen.cameraX, MapScreen.cameraY, 100, this.viewedItem, this.viewedGrade);
            break;
         case 68:
            this.paintItemActions(graphics, MapScreen.cameraX, MapScreen.cameraY, 100);
            break;
         case 72:
            this.paintMaterialActions(50 + MapScreen.cameraX, 40 + MapScreen.cameraY, 100);
            break;
         case 73:
            this.paintSaving();
            break;
         case 74:
            // The opening grants are shown over the enemies, the reset player, the animations and
            // the camera view.
            this.gameData.renderEnemies(graphics);
            this.gameData.resetPlayer();
            this.gameData.drawAnimations(graphics);
            this.gameData.camera.render(graphics);
            this.playOpeningScript();
            break;
         case 75:
            graphics.translate(0, 0);
            clearScreen(graphics, 0);
            graphics.setColor(16777215);
            graphics.setFont(smallFont);
            graphics.drawString("暂   停", 120, 150, 0x10 | 1);
            graphics.drawString("按任意键继续", 120, 180, 0x10 | 1);
            break;
         default:
            break;
      }

      this.flushSprites(graphics);
      if (mode == 60) {
         this.onTick(MapScreen.cameraX, MapScreen.cameraY + 320);
      } else if (mode == 61) {
         this.paintDialog(graphics, 0, 253);
      }
   }

   /**
    * Keeps the player hidden and still while the scene runs, until player x passes 40. Then the
    * field (7) starts with track 1, and the player is set to state 5 and made inactive.
    */
   private void paintIntro(Graphics graphics) {
      if (GameScreen.player.speedX != 0) {
         GameScreen.player.speedX = GameScreen.player.speedY = 0;
         GameScreen.player.visible = false;
      }

      GameScreen.player.visible = false;
      if (GameScreen.player.x > 40) {
         GameScreen.player.setState((byte)5);
         setMode((byte)7);
         if (musicEnabled) {
            MusicPlayer.playTrack(1);
         }

         GameScreen.player.active = false;
      }

      GameScreen.player.update();
      this.gameData.render(graphics);
   }

   /**
    * Loads until gameData.handleState() reports done, drawing a bar 240*counter/12 pixels wide,
    * then opens mode 14. The increment after setMode means mode 14 starts with counter at 1.
    */
   private void paintLoading(Graphics graphics) {
      clearScreen(graphics, 0);
      if (this.gameData.handleState()) {
         setMode((byte)14);
         counter = 0;
      } else {
         SpriteDrawer.addRect((byte)1, 0, 300, 240 * counter / 12, 1, 36, 16711680, 10);
      }

      counter++;
   }

   /**
    * Runs eleven frames of four black panels closing from the corners, 13 pixels across and 17
    * down per frame; at frame 10 each has moved 143 and 187 pixels, past the 120 and 160 needed to
    * meet. Then HP at or below 0 opens the continue menu (8), and stage 8 or more the game-over
    * screen (18). Otherwise the game is saved and the next stage loads (1); a failed save does not
    * stop loading.
    */
   private void paintStageTransition(Graphics graphics) {
      MapScreen.setCameraPosition(0, 0);
      if (counter < 11) {
         SpriteDrawer.addRectDirect((byte)1, MapScreen.cameraX - 240 + (counter + 1) * 13, MapScreen.cameraY - 320 + (counter + 1) * 17, 240, 320, true, 20, 0, 3000);
         SpriteDrawer.addRectDirect((byte)1, MapScreen.cameraX + 240 - (counter + 1) * 13, MapScreen.cameraY - 320 + (counter + 1) * 17, 240, 320, true, 20, 0, 3000);
         SpriteDrawer.addRectDirect((byte)1, MapScreen.cameraX - 240 + (counter + 1) * 13, MapScreen.cameraY + 640 - (counter + 1) * 17, 240, 320, true, 36, 0, 3000);
         SpriteDrawer.addRectDirect((byte)1, MapScreen.cameraX + 240 - (counter + 1) * 13, MapScreen.cameraY + 640 - (counter + 1) * 17, 240, 320, true, 36, 0, 3000);
         counter++;
         return;
      }

      if (GameScreen.player.hp <= 0) {
         setMode((byte)8);
      } else if (GameScreen.stage >= 8) {
         SpriteDrawer.clearImages();
         setMode((byte)18);
      } else {
         try {
            this.saveGame();
         } catch (Exception e) {
         }

         setMode((byte)1);
      }
   }

   /**
    * Reverse of the stage transition: four quarter-screen panels move outward 12 and 16 pixels per
    * frame. After ten steps they are 120 and 160 pixels away and off screen, and the intro (16)
    * starts.
    */
   private void paintOpenTransition(Graphics graphics) {
      if (counter < 10) {
         SpriteDrawer.addRectDirect((byte)1, MapScreen.cameraX - (counter + 1) * 12, MapScreen.cameraY - (counter + 1) * 16, 120, 160, true, 20, 0, 3000);
         SpriteDrawer.addRectDirect((byte)1, MapScreen.cameraX + 120 + (counter + 1) * 12, MapScreen.cameraY - (counter + 1) * 16, 120, 160, true, 20, 0, 3000);
         SpriteDrawer.addRectDirect((byte)1, MapScreen.cameraX - (counter + 1) * 12, MapScreen.cameraY + 320 + (counter + 1) * 16, 120, 160, true, 36, 0, 3000);
         SpriteDrawer.addRectDirect((byte)1, MapScreen.cameraX + 120 + (counter + 1) * 12, MapScreen.cameraY + 320 + (counter + 1) * 16, 120, 160, true, 36, 0, 3000);
         counter++;
         return;
      }

      setMode((byte)16);
   }

   private void paintAbout(Graphics graphics) {
      clearScreen(graphics, 0);
      SpriteDrawer.addText((byte)4, "关      于", MapScreen.cameraX + 120, MapScreen.cameraY + 10, 0x10 | 1, 16777215, 1, 0);
      graphics.setFont(smallFont);

      for (int i = 0; i < aboutTexts.length; i++) {
         SpriteDrawer.addText((byte)4, aboutTexts[i], MapScreen.cameraX + 120, MapScreen.cameraY + 30 + i * 20, 0x10 | 1, 16777215, 1, 0);
      }

      SpriteDrawer.addText((byte)4, "返回", MapScreen.cameraX + 200, MapScreen.cameraY + 320, 36, 16777215, 1, 0);
   }

   /**
    * Three nested rounded shapes on layers 100 to 102, so after the layer sort the filled inner
    * one covers the two borders.
    */
   public void drawPanel(Graphics graphics, int x, int y, int width, int height) {
      SpriteDrawer.addShape((byte)0, x, y, width, height, 3, 4, false, 0x10 | 4, 16777215, 100);
      SpriteDrawer.addShape((byte)0, x + 1, y + 1, width - 2, height - 2, 3, 4, false, 0x10 | 4, 9079434, 101);
      SpriteDrawer.addShape((byte)0, x + 2, y + 2, width - 3, height - 3, 3, 5, true, 0x10 | 4, 1199984, 102);
   }

   private void paintHelp(Graphics graphics) {
      clearScreen(graphics, 0);
      this.helpPageCount = (helpTexts.length - 1) / 6 + 1;
      if (counter >= this.helpPageCount || counter < 0) {
         counter = (counter + this.helpPageCount) % this.helpPageCount;
      }

      int first = counter * 6;
      graphics.setFont(smallFont);
      SpriteDrawer.addText((byte)4, "游戏帮助", 121 + MapScreen.cameraX, 10 + MapScreen.cameraY, 1 | 0x10, 16777215, 111, 0);

      for (int i = 0; i < 6 && first + i < helpTexts.length; i++) {
         SpriteDrawer.addText((byte)4, helpTexts[first + i], MapScreen.cameraX + 120, 35 + i * 20 + MapScreen.cameraY, 1 | 0x10, 16777215, 111, 0);
      }

      if (counter != 0) {
         SpriteDrawer.addText((byte)4, "<<", 119 + MapScreen.cameraX, 190 + MapScreen.cameraY, 8 | 0x10, 16777215, 111, 0);
      }

      if (counter != this.helpPageCount - 1) {
         SpriteDrawer.addText((byte)4, ">>", 121 + MapScreen.cameraX, 190 + MapScreen.cameraY, 4 | 0x10, 16777215, 111, 0);
      }

      SpriteDrawer.addText((byte)4, "返回", MapScreen.cameraX + 200, MapScreen.cameraY + 320, 36, 16777215, 1, 0);
   }

   /**
    * Yes sits at the lower left, under the left soft key, and no at the lower right, under the
    * right soft key, matching keyPressed modes 4 and 57.
    */
   public void paintMusicPrompt(Graphics graphics, int x, int y) {
      clearScreen(graphics, 0);
      SpriteDrawer.addText((byte)4, "是否开启音乐", x + 120, y + 160, 33, 16777215, 50, 0);
      SpriteDrawer.addText((byte)4, "是", x + 10, y + 320 - 15, 33, 16777215, 50, 0);
      SpriteDrawer.addText((byte)4, "否", x + 240 - 10, y + 320 - 15, 33, 16777215, 50, 0);
   }

   /**
    * Handles one key for the current mode. Menus move a cursor with wrap-around and act on the
    * left soft key, fire or 5; the right soft key usually goes back. Any key on a logo or on the
    * resume screen advances.
    */
   public void keyPressed(int keyCode) {
      switch (mode) {
         // Each logo frees its image and opens the next. After the third comes the music prompt
         // (57), which leads to resource loading.
         case -3:
            SpriteDrawer.clearImage(41);
            setMode((byte)-2);
            break;
         case -2:
            SpriteDrawer.clearImage(53);
            setMode((byte)-1);
            break;
         case -1:
            SpriteDrawer.clearImage(58);
            setMode((byte)57);
            break;
         case 2:
            // Title actions on counter: 0 continue from the save, 1 new game, 2 music prompt, 3
            // help, 4 about, 5 quit. Left and right wrap the cursor over 0 to 5.
            switch (keyCode) {
               case -6:
               case -5:
                  switch (counter) {
                     case 0:
                        // Both continue and new game clear gameData's wave and kill counters
                        // before loading.
                        this.gameData.waveIndex = 0;
                        this.gameData.waveNumber = 0;
                        this.gameData.waveEnemies = 0;
                        this.gameData.waveTotal = 0;
                        this.gameData.scrollRight = true;
                        this.gameData.scrollLeft = true;
                        this.gameData.spawnDelay = 0;
                        this.gameData.killCount = 0;
                        this.gameData.waveKilled = 0;
                        // A loaded record with its flag set gets a new Player2, and its tables
                        // are kept from resetGame. Both outcomes go on to loading.
                        if (this.loadGame()) {
                           freshStart = false;
                           if (hasSaveRecord) {
                              GameScreen.player = new Player2(this.gameData);
                              hasSaveRecord = false;
                           }

                           // The player's level is held in speed; recalcStats passes it to
                           // applyLevelStats, and paintStatus shows it as the level.
                           GameScreen.player.speed = this.loadedLevel;
                           setMode((byte)1);
                        } else {
                           setMode((byte)1);
                        }

                        SpriteDrawer.clearImages();
                        break;
                     case 1:
                        this.gameData.waveIndex = 0;
                        this.gameData.waveNumber = 0;
                        this.gameData.waveEnemies = 0;
                        this.gameData.waveTotal = 0;
                        this.gameData.scrollRight = true;
                        this.gameData.scrollLeft = true;
                        this.gameData.spawnDelay = 0;
                        this.gameData.killCount = 0;
                        this.gameData.waveKilled = 0;
                        freshStart = true;
                        setMode((byte)1);
                        GameScreen.stage = 0;
                        break;
                     case 2:
                        setMode((byte)4);
                        break;
                     case 3:
                        setMode((byte)5);
                        break;
                     case 4:
                        setMode((byte)6);
                        break;
                     case 5:
                        GameMIDlet.quit();
                        MusicPlayer.closeAll();
                        break;
                     default:
                        break;
                  }
                  break;
               case -4:
                  this.rightPressed = true;
                  if (counter < 5) {
                     counter++;
                  } else {
                     counter = 0;
                  }
                  break;
               case -3:
                  this.leftPressed = true;
                  if (counter > 0) {
                     counter--;
                  } else {
                     counter = 5;
                  }
                  break;
               default:
                  break;
            }
            break;
         case 3:
            // Pause menu: 0 resumes menuReturnMode and restores its counter, 1 opens the music
            // prompt, 2 help, and 3 abandons the run and returns to the title. Up and down wrap
            // over 0 to 3.
            switch (keyCode) {
               case -6:
               case -5:
                  switch (counter) {
                     case 0:
                        setMode(menuReturnMode);
                        this.menuActive = false;
                        counter = menuReturnIndex;
                        break;
                     case 1:
                        setMode((byte)4);
                        break;
                     case 2:
                        setMode((byte)5);
                        counter = 0;
                        break;
                     case 3:
                        this.gameData.resetGame();
                        if (musicEnabled) {
                           MusicPlayer.playTrack(0);
                        }

                        setMode((byte)2);
                        break;
                     default:
                        break;
                  }
                  break;
               case -2:
                  this.rightPressed = true;
                  if (counter < 3) {
                     counter++;
                  } else {
                     counter = 0;
                  }
                  break;
               case -1:
                  this.leftPressed = true;
                  if (counter > 0) {
                     counter--;
                  } else {
                     counter = 3;
                  }
                  break;
               default:
                  break;
            }
            break;
         case 4:
            // Music prompt opened from a menu. The right soft key stops sound and turns music off.
            // Yes turns music on and plays track 0 if the return is to the title, otherwise track
            // 1; setMode has already restored the mode when that test runs.
            switch (keyCode) {
               case -7:
                  MusicPlayer.stopAll();
                  setMode(previousMode);
                  musicEnabled = false;
                  break;
               case -6:
               case -5:
               case 53:
                  musicEnabled = true;
                  setMode(previousMode);
                  if (mode != 2) {
                     MusicPlayer.playTrack(1);
                  } else {
                     MusicPlayer.playTrack(0);
                  }
                  break;
               default:
                  break;
            }
            break;
         case 5:
            // Help: any soft key or fire goes back. Left and right move one page, held within 0 to
            // helpPageCount - 1.
            switch (keyCode) {
               case -7:
               case -6:
               case -5:
                  counter = 0;
                  setMode(previousMode);
                  break;
               case -4:
                  if (counter < this.helpPageCount - 1) {
                     counter++;
                  }
                  break;
               case -3:
                  if (counter > 0) {
                     counter--;
                  }
                  break;
               default:
                  break;
            }
            break;
         case 6:
            switch (keyCode) {
               case -7:
               case -6:
               case -5:
                  setMode(previousMode);
                  break;
               default:
                  break;
            }
            break;
         case 7:
            // The field first passes every key to gameData.handleKey, so soft keys reach the game
            // logic before a menu opens. The right soft key opens the character menu (62) and the
            // left soft key the pause menu (3); image 46 is freed before either opens.
            this.gameData.handleKey(keyCode);
            switch (keyCode) {
               case -7:
                  menuReturnMode = 7;
                  SpriteDrawer.clearImage(46);
                  setMode((byte)62);
                  break;
               case -6:
                  menuReturnMode = 7;
                  this.menuActive = true;
                  SpriteDrawer.clearImage(46);
                  setMode((byte)3);
                  this.itemCounter = 0;
                  break;
               default:
                  break;
            }
            break;
         case 8:
            // Continue menu: up or 2 selects 0, and down or 8 selects 1. Choice 0 reloads the
            // stage with flashTimer at 10; choice 1 resets the game and opens the title.
            switch (keyCode) {
               case -5:
               case 53:
                  switch (counter) {
                     case 0:
                        setMode((byte)1);
                        GameScreen.player.flashTimer = 10;
                        break;
                     case 1:
                        this.gameData.resetGame();
                        setMode((byte)2);
                        break;
                     default:
                        break;
                  }
                  break;
               case -2:
               case 56:
                  counter = 1;
                  break;
               case -1:
               case 50:
                  counter = 0;
                  break;
               default:
                  break;
            }
            break;
         case 9:
            // The right soft key leaves the pause screen for menuReturnMode and restores
            // menuSavedIndex into counter.
            switch (keyCode) {
               case -7:
                  setMode(menuReturnMode);
                  counter = menuSavedIndex;
                  break;
               default:
                  break;
            }
            break;
         case 57:
            // Boot-time music prompt: either answer goes to resource loading (54), which starts
            // track 0 when music is on.
            switch (keyCode) {
               case -7:
                  setMode((byte)54);
                  musicEnabled = false;
                  break;
               case -6:
               case -5:
               case 53:
                  musicEnabled = true;
                  setMode((byte)54);
                  break;
               default:
                  break;
            }
            break;
         case 61:
            // Fire or 5 starts one scroll step, and a press during a running step is ignored.
            // counter restarts to drive the step's four frames.
            switch (keyCode) {
               case -5:
               case 53:
                  if (!this.dialogScrolling) {
                     this.dialogScrolling = true;
                     counter = 0;
                  }
                  break;
               default:
                  break;
            }
            break;
         case 62:
            // Character menu: the right soft key recomputes stats, clears effects and returns to
            // the field. Select opens status (63), equipment (64) or inventory (65); up and down
            // wrap over 0 to 2.
            switch (keyCode) {
               case -7:
                  this.recalcStats();
                  GameScreen.effects.removeAllElements();
                  setMode((byte)7);
                  break;
               case -6:
               case -5:
               case 53:
                  switch (cursorIndex[0]) {
                     case 0:
                        setMode((byte)63);
                        break;
                     case 1:
                        setMode((byte)64);
                        break;
                     case 2:
                        setMode((byte)65);
                        break;
                     default:
                        break;
                  }
                  break;
               case -2:
               case 56:
                  cursorIndex[0] = cursorIndex[0] + 1 > 2 ? 0 : cursorIndex[0] + 1;
                  break;
               case -1:
               case 50:
                  cursorIndex[0] = cursorIndex[0] - 1 < 0 ? 2 : cursorIndex[0] - 1;
                  break;
               default:
                  break;
            }
            break;
         case 63:
            switch (keyCode) {
               case -7:
                  setMode((byte)62);
                  break;
               default:
                  break;
            }
            break;
         case 64:
            // Equipment list: the actions (66) open only for a row with a count above 0. Up and
            // down wrap over the five rows.
            switch (keyCode) {
               case -7:
                  setMode((byte)62);
                  break;
               case -6:
               case -5:
               case 53:
                  if (skillTable[cursorIndex[2]][0] > 0) {
                     setMode((byte)66);
                  }
                  break;
               case -2:
               case 56:
                  cursorIndex[2] = cursorIndex[2] + 1 > 4 ? 0 : cursorIndex[2] + 1;
                  break;
               case -1:
               case 50:
                  cursorIndex[2] = cursorIndex[2] - 1 < 0 ? 4 : cursorIndex[2] - 1;
                  break;
               default:
                  break;
            }
            break;
         case 65: {
            // Number of filled rows in the packed inventory; it bounds the cursor moves below.
            int used = 0;

            for (int i = 0; i < this.inventory.length && this.inventory[i][0] != 0; i++) {
               used++;
            }

            switch (keyCode) {
               case -7:
                  setMode((byte)62);
                  break;
               case -6:
               case -5:
               case 53:
                  if (countSlots(this.inventory) < 1) {
                     return;
                  }

                  // Ids below 52 open the item actions, which include use and decompose; higher
                  // ids open the shorter material actions.
                  if (this.inventory[cursorIndex[3]][1] < 52) {
                     setMode((byte)68);
                  } else {
                     setMode((byte)72);
                  }
                  break;
               // Left and right step one slot; up and down jump a row of five. Down needs a filled
               // slot five ahead: with 12 items, cursor 6 moves to 11 but cursor 7 stays.
               case -4:
               case 54:
                  if (cursorIndex[3] < used - 1) {
                     cursorIndex[3]++;
                  }
                  break;
               case -3:
               case 52:
                  if (cursorIndex[3] != 0) {
                     cursorIndex[3]--;
                  }
                  break;
               case -2:
               case 56:
                  if (cursorIndex[3] < used - 5) {
                     cursorIndex[3] += 5;
                  }
                  break;
               case -1:
               case 50:
                  if (cursorIndex[3] > 4) {
                     cursorIndex[3] -= 5;
                     return;
                  }
                  break;
               default:
                  break;
            }
            break;
         }
         case 66:
            // Equipment actions: 0 shows details of the equipped piece, 1 unequips it and 2
            // cancels. The cursor wraps over 0 to 2.
            switch (keyCode) {
               case -7:
                  setMode((byte)64);
                  break;
               case -6:
               case -5:
               case 53:
                  switch (cursorIndex[4]) {
                     case 0:
                        if (skillTable[cursorIndex[2]][0] > 0) {
                           this.viewedGrade = skillTable[cursorIndex[2]][2];
                           this.viewedItem = skillTable[cursorIndex[2]][1];
                           setMode((byte)67);
                        }
                        break;
                     case 1:
                        this.unequipItem();
                        setMode((byte)64);
                        break;
                     case 2:
                        setMode((byte)64);
                        break;
                     default:
                        break;
                  }
                  break;
               case -2:
               case 56:
                  cursorIndex[4] = cursorIndex[4] + 1 > 2 ? 0 : cursorIndex[4] + 1;
                  break;
               case -1:
               case 50:
                  cursorIndex[4] = cursorIndex[4] - 1 < 0 ? 2 : cursorIndex[4] - 1;
                  break;
               default:
                  break;
            }
            break;
         case 67:
            // The detail view goes back to previousMode, which is the action menu that opened it.
            switch (keyCode) {
               case -7:
                  setMode(previousMode);
                  break;
               default:
                  break;
            }
            break;
         case 68:
            // Item actions: view, use, decompose, drop and cancel, wrapping over 0 to 4. After
            // use, decompose or drop, the grid cursor returns to slot 0, since rows may have
            // shifted.
            switch (keyCode) {
               case -7:
                  setMode((byte)65);
                  break;
               case -5:
               case 53:
                  switch (cursorIndex[5]) {
                     case 0:
                        this.viewedItem = this.inventory[cursorIndex[3]][1];
                        this.viewedGrade = this.inventory[cursorIndex[3]][2];
                        setMode((byte)67);
                        break;
                     case 1: {
                        // The id is read before useItem may empty the slot, and the tip shows only
                        // when the item was used.
                        byte itemId = this.inventory[cursorIndex[3]][1];
                        if (this.useItem(cursorIndex[3])) {
                           GameScreen.addAnimation(0, 0, 12, 0, itemId, 0, 0);
                        }
                        setMode((byte)65);
                        cursorIndex[3] = 0;
                        break;
                     }
                     case 2:
                        this.decomposeItem(cursorIndex[3]);
                        setMode((byte)65);
                        cursorIndex[3] = 0;
                        break;
                     case 3: {
                        // Drop spawns the item as a world effect 15 pixels right of the player and
                        // terrainClass below, then removes one from the stack. Id and grade are
                        // read before removeSlot moves rows.
                        GameScreen.addAnimation(0, 0, 12, 0, this.inventory[cursorIndex[3]][1], 0, 1);
                        int dropX = GameScreen.player.x + 15;
                        int dropY = GameScreen.player.y + GameScreen.player.terrainClass;
                        byte itemId = this.inventory[cursorIndex[3]][1];
                        byte grade = this.inventory[cursorIndex[3]][2];
                        GameScreen.addEffect(dropX, dropY, itemId, grade, GameScreen.player.terrainClass);
                        removeSlot(cursorIndex[3], this.inventory);
                        setMode((byte)65);
                        cursorIndex[3] = 0;
                        break;
                     }
                     case 4:
                        setMode((byte)65);
                        break;
                     default:
                        break;
                  }
                  break;
               case -2:
               case 56:
                  if (cursorIndex[5] < 4) {
                     cursorIndex[5]++;
                  } else {
                     cursorIndex[5] = 0;
                  }
                  break;
               case -1:
               case 50:
                  if (cursorIndex[5] > 0) {
                     cursorIndex[5]--;
                  } else {
                     cursorIndex[5] = 4;
                  }
                  break;
               default:
                  break;
            }
            break;
         case 72:
            // Material actions: view, drop and cancel, wrapping over 0 to 2; drop works as in the
            // item actions.
            switch (keyCode) {
               case -7:
                  setMode((byte)65);
                  break;
               case -5:
               case 53:
                  switch (cursorIndex[7]) {
                     case 0:
                        this.viewedItem = this.inventory[cursorIndex[3]][1];
                        this.viewedGrade = this.inventory[cursorIndex[3]][2];
                        setMode((byte)67);
                        break;
                     case 1: {
                        GameScreen.addAnimation(0, 0, 12, 0, this.inventory[cursorIndex[3]][1], 0, 1);
                        int dropX = GameScreen.player.x + 15;
                        int dropY = GameScreen.player.y + GameScreen.player.terrainClass;
                        byte itemId = this.inventory[cursorIndex[3]][1];
                        byte grade = this.inventory[cursorIndex[3]][2];
                        GameScreen.addEffect(dropX, dropY, itemId, grade, GameScreen.player.terrainClass);
                        removeSlot(cursorIndex[3], this.inventory);
                        setMode((byte)65);
                        cursorIndex[3] = 0;
                        break;
                     }
                     case 2:
                        setMode((byte)65);
                        break;
                     default:
                        break;
                  }
                  break;
               case -2:
               case 56:
                  if (cursorIndex[7] < 2) {
                     cursorIndex[7]++;
                  } else {
                     cursorIndex[7] = 0;
                  }
                  break;
               case -1:
               case 50:
                  if (cursorIndex[7] > 0) {
                     cursorIndex[7]--;
                  } else {
                     cursorIndex[7] = 2;
                  }
                  break;
               default:
                  break;
            }
            break;
         case 73:
            // Save box: the right soft key returns to the field without saving. The left soft key
            // sets hasSaveRecord, which paintSaving takes as the go-ahead on the next frame.
            switch (keyCode) {
               case -7:
                  setMode((byte)7);
                  break;
               case -6:
                  hasSaveRecord = true;
                  break;
               default:
                  break;
            }
            break;
         case 75:
            // Resume after the app was hidden: replays track 0 for the title or track 1 otherwise,
            // then writes mode directly, so counter and previousMode keep their values from before
            // the hide.
            if (musicEnabled) {
               if (this.returnScene == 2) {
                  MusicPlayer.playTrack(0);
               } else {
                  MusicPlayer.playTrack(1);
               }
            }

            mode = this.returnScene;
            this.returnPending = false;
            break;
         default:
            break;
      }
   }

   /**
    * Every key release lets gameData update and clears the left and right press flags set on the
    * title and pause menus.
    */
   public void keyReleased(int keyCode) {
      this.gameData.update();
      this.leftPressed = false;
      this.rightPressed = false;
   }

   /**
    * sortSprites sets the draw order. After drawing, ringHead returns to 0, which empties the
    * queue for the next frame.
    */
   private void flushSprites(Graphics graphics) {
      this.sortSprites();
      damageTable = new int[10];

      for (int i = 0; i < SpriteDrawer.ringHead; i++) {
         SpriteDrawer.drawEntry(graphics, SpriteDrawer.slotRing[i]);
      }

      SpriteDrawer.ringHead = 0;
   }

   // Insertion sort of the queued draw entries by their layer value.
   private void sortSprites() {
      for (int i = 1; i < SpriteDrawer.ringHead; i++) {
         // The duration values serve as the layer key. The strict < keeps entries of equal layer
         // in queue order, so the later of two same-layer entries draws on top; an entry already
         // in order costs one comparison.
         if (SpriteDrawer.duration[SpriteDrawer.slotRing[i]] < SpriteDrawer.duration[SpriteDrawer.slotRing[i - 1]]) {
            int entry = SpriteDrawer.slotRing[i];
            int j = i - 1;

            do {
               SpriteDrawer.slotRing[j + 1] = SpriteDrawer.slotRing[j];
            } while (--j >= 0 && SpriteDrawer.duration[entry] < SpriteDrawer.duration[SpriteDrawer.slotRing[j]]);

            SpriteDrawer.slotRing[j + 1] = entry;
         }
      }
   }

   /**
    * When the app returns while paused (mode 9), the flag is set and a repaint is requested;
    * painting mode 9 clears the flag again. menuActive is set on every return.
    */
   public void showNotify() {
      if (mode == 9) {
         this.pausedByEvent = true;
         this.repaint();
      }

      if (mode != 2 && mode != 11 || sideMenuIndex == 0) {
      }

      this.menuActive = true;
   }

   /**
    * Sound stops on every hide. Only the field (7) and the dialog (61) are suspended: mode
    * switches to 75, which shows a pause screen until a key resumes the stored scene.
    */
   public void hideNotify() {
      MusicPlayer.stopAll();
      if (mode == 7 || mode == 61) {
         if (!this.returnPending) {
            this.returnScene = mode;
         }

         this.returnPending = true;
         mode = 75;
      }
   }

   /**
    * Reads "/item.dat": a short item count, then for each item one skipped byte, four texts each
    * stored as a short byte length plus UTF-8 bytes, and eleven shorts. The shorts go into columns
    * 4 to 10, then 12, 11, 13 and 14, in that order. Any exception ends the read and leaves the
    * rows not yet read at their defaults.
    */
   public void loadItemTable() {
      try {
         DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/item.dat"));
         short count = stream.readShort();

         for (int i = 0; i < count; i++) {
            stream.readByte();

            for (int j = 0; j < 4; j++) {
               byte[] bytes = new byte[stream.readShort()];
               stream.readFully(bytes);
               String text = new String(bytes, "UTF-8");
               this.itemNames[i][j] = text;
            }

            this.itemStats[i][4] = stream.readShort();
            this.itemStats[i][5] = stream.readShort();
            this.itemStats[i][6] = stream.readShort();
            this.itemStats[i][7] = stream.readShort();
            this.itemStats[i][8] = stream.readShort();
            this.itemStats[i][9] = stream.readShort();
            this.itemStats[i][10] = stream.readShort();
            this.itemStats[i][12] = stream.readShort();
            this.itemStats[i][11] = stream.readShort();
            this.itemStats[i][13] = stream.readShort();
            this.itemStats[i][14] = stream.readShort();
         }

         stream.close();
      } catch (Exception e) {
      }
   }

   /**
    * Slot i sits at column i % 5 and row i / 5 with a 22-pixel pitch, so slot 7 is at x + 110, y +
    * 111. Counts are drawn on filled slots; the name bar for the cursor's item appears only when
    * the first row holds something.
    */
   public void paintInventoryGrid(int x, int y, int layer) {
      SpriteDrawer.addSprite(39, x + 39, y + 58, 20, (byte)0, layer);
      SpriteDrawer.addSpriteRegion(12, x + 103, y + 83, 35, 0, 29, 15, 36, (byte)0, layer + 2);

      for (int i = 0; i < this.inventory.length; i++) {
         this.drawSlot(x + 66 + i % 5 * 22, y + 89 + i / 5 * 22, 20, 20, layer, cursorIndex[3] == i, this.inventory[i][1], this.inventory[i][0] > 0);
         if (this.inventory[i][0] > 0) {
            drawNumber((byte)51, this.inventory[i][0], x + 66 + i % 5 * 22 + 1, y + 89 + i / 5 * 22 + 1, 4, 20, layer + 1);
         }
      }

      if (this.inventory[0][0] < 1) {
         return;
      }

      int selected = cursorIndex[3];
      byte itemId = this.inventory[selected][1];
      drawLabeledButton(x + 61, y + 200 - 4 + 17, 118, 20, layer + 2, true, this.itemNames[itemId][0], 11447982, 9027195, 0);
   }

   /**
    * The do-while collects decimal digits least significant first, so 0 still yields one digit.
    * They are drawn most significant first from a strip where digit d starts at x d × digitWidth:
    * for 12 the digits are [2, 1], drawn as 1 at x and 2 at x + digitWidth.
    */
   public static void drawNumber(byte imageId, int value, int x, int y, int digitWidth, int anchor, int layer) {
      int digitHeight = 19;
      int spacing = digitWidth;
      int count = 0;
      int[] digits = new int[10];

      do {
         digits[count] = value % 10;
         value /= 10;
         count++;
      } while (value > 0);

      for (int i = 0; i < count; i++) {
         SpriteDrawer.addSpriteRegion(imageId, x + i * spacing, y, digits[count - 1 - i] * digitWidth, 0, digitWidth, digitHeight, anchor, (byte)0, layer);
      }
   }

   /**
    * Draws a filled shape in the selected or normal colour with the text centred. Selected text
    * sits one pixel lower, which gives a pressed look.
    */
   public static void drawLabeledButton(int x, int y, int width, int height, int layer, boolean selected, String text, int selectedColor, int normalColor, int textColor) {
      if (selected) {
         SpriteDrawer.addShape((byte)0, x, y, width, height, 4, 4, true, 20, selectedColor, layer);
      } else {
         SpriteDrawer.addShape((byte)0, x, y, width, height, 4, 4, true, 20, normalColor, layer);
      }

      SpriteDrawer.addText((byte)4, text, x + width / 2 + 1, selected ? y + 2 : y + 1, 17, textColor, layer, 0);
   }

   /**
    * The selected look adds an inset fill one layer lower and two lines along the bottom and right
    * edges. Filled slots get the item icon centred one layer up.
    */
   public void drawSlot(int x, int y, int width, int height, int layer, boolean selected, int itemId, boolean filled) {
      if (selected) {
         SpriteDrawer.addShape((byte)0, x, y, width, height, 4, 4, true, 20, 0, layer);
         SpriteDrawer.addRectDirect((byte)1, x + 2, y + 2, width - 4, height - 4, true, 20, 10057590, layer - 1);
         SpriteDrawer.addRect((byte)3, x + 2, y + height - 2, x + width - 2, y + height - 2, 20, 8220026, layer);
         SpriteDrawer.addRect((byte)3, x + width - 2, y + 2, x + width - 2, y + height - 2, 20, 8220026, layer);
      } else {
         SpriteDrawer.addShape((byte)0, x, y, width, height, 4, 4, true, 20, 11447982, layer);
      }

      if (filled) {
         drawIcon(itemId, x + width / 2, y + height / 2, layer + 1, false);
      }
   }

   /**
    * Ids below 50 crop image 31 with iconCoords, ids 50 and 51 use images 32 and 33 whole, and
    * other ids draw nothing. With bounce, the icon moves down frameCount % 3 pixels (0 to 2), and
    * cropped icons get two pieces of image 47 beneath them, the second with transform 1, on layer
    * Player2.baseHealth - 1.
    */
   public static void drawIcon(int itemId, int x, int y, int layer, boolean bounce) {
      if (itemId < 50) {
         SpriteDrawer.addSpriteShorts(31, x, y + (bounce ? frameCount % 3 : 0), iconCoords[itemId], 3, (byte)0, layer);
         if (bounce) {
            SpriteDrawer.addSpriteRegion(47, x - 9, y + 9 + 12, 22, 22, 9, 5, 36, (byte)0, Player2.baseHealth - 1);
            SpriteDrawer.addSpriteRegion(47, x, y + 9 + 12, 22, 22, 9, 5, 36, (byte)1, Player2.baseHealth - 1);
         }
      } else if (itemId == 50) {
         SpriteDrawer.addSprite(32, x, y + (bounce ? frameCount % 3 : 0), 3, (byte)0, layer);
      } else if (itemId == 51) {
         SpriteDrawer.addSprite(33, x, y + (bounce ? frameCount % 3 : 0), 3, (byte)0, layer);
      }
   }

   /**
    * Labels follow the order in which keyPressed mode 68 acts on cursorIndex[5]: view, use,
    * decompose, drop, cancel.
    */
   public void paintItemActions(Graphics graphics, int x, int y, int layer) {
      SpriteDrawer.addSprite(40, x + 120, y + 75, 0x10 | 1, (byte)0, layer);
      String[] labels = new String[]{"查看", "使用", "分解", "丢弃", "取消"};

      for (int i = 0; i < labels.length; i++) {
         drawLabeledButton(
            x + 92,
            y + 100 + i * 22,
            40,
            18,
            layer + 1,
            cursorIndex[5] == i,
            labels[i],
            3289650,
            13553358,
            cursorIndex[5] == i ? 16777215 : 0
         );
      }
   }

   /**
    * Three buttons in the order mode 72 handles on cursorIndex[7].
    */
   public void paintMaterialActions(int x, int y, int layer) {
      String[] labels = new String[]{"查看", "丢弃", "取消"};

      for (int i = 0; i < labels.length; i++) {
         drawLabeledButton(
            x + 10,
            y + 10 + i * 22,
            40,
            18,
            layer + 1,
            cursorIndex[7] == i,
            labels[i],
            8761935,
            9027195,
            0
         );
      }
   }

   /**
    * Shows the name in the grade's colour, then line [1]; grade 1 adds line [2], and grade 2 adds
    * lines [2] and [3]. Grade indexes colorTable, so it is expected to lie in 0 to 3.
    */
   public void paintDetailPanel(Graphics graphics, int x, int y, int layer, int itemId, int grade) {
      SpriteDrawer.addSprite(40, x + 120, y + 75, 0x10 | 1, (byte)0, layer);
      this.drawCenteredText(layer, false, x + 115, y + 105, this.itemNames[itemId][0], this.colorTable[grade]);
      this.drawLeftText(layer, false, x + 38 + 33 + 10, y + 130, this.itemNames[itemId][1], 16777215);
      if (grade == 1) {
         this.drawLeftText(layer, false, x + 81, y + 150, this.itemNames[itemId][2], 16777215);
      }

      if (grade == 2) {
         this.drawLeftText(layer, false, x + 81, y + 150, this.itemNames[itemId][2], 16777215);
         this.drawLeftText(layer, false, x + 81, y + 170, this.itemNames[itemId][3], 16777215);
      }
   }

   /**
    * Both text helpers draw one layer above the given one; left-aligned and centred text differ
    * only in anchor.
    */
   public void drawLeftText(int layer, boolean pressed, int x, int y, String text, int color) {
      SpriteDrawer.addText((byte)4, text, x, pressed ? y + 1 : y, 20, color, layer + 1, 0);
   }

   public void drawCenteredText(int layer, boolean pressed, int x, int y, String text, int color) {
      SpriteDrawer.addText((byte)4, text, x, pressed ? y + 1 : y, 17, color, layer + 1, 0);
   }

   /**
    * Three entries in the order of mode 66: details, unequip, cancel. The label strips of image 48
    * are 15 pixels tall.
    */
   public void paintEquipMenu(Graphics graphics, int x, int y, int layer) {
      SpriteDrawer.addSprite(40, x + 120, y + 75, 0x10 | 1, (byte)0, layer);

      for (int i = 0; i < 3; i++) {
         SpriteDrawer.addSpriteRegion(48, x + 106, y + 117 + 43 * i, cursorIndex[4] == i ? 32 : 0, 15 * i, 32, 15, 36, (byte)0, layer + 2);
         drawLabeledButton(x + 94, y + 100 + i * 42, 56, 22, layer + 1, cursorIndex[4] == i, "", 2829099, 3881787, 0);
      }
   }

   /**
    * One line per equipment row, 23 pixels apart; an empty row shows a blank label and no icon.
    */
   public void paintSkillList(int x, int y, int layer) {
      SpriteDrawer.addSprite(39, x + 39, y + 58, 20, (byte)0, layer);
      SpriteDrawer.addSpriteRegion(12, x + 103, y + 83, 66, 0, 33, 15, 36, (byte)0, layer + 2);

      for (int i = 0; i < skillTable.length; i++) {
         this.drawSlot(x + 62, y + 95 + 23 * i, 20, 20, layer + 1, cursorIndex[2] == i, skillTable[i][1], skillTable[i][0] != 0);
         drawLabeledButton(
            x + 98,
            y + 95 + 23 * i,
            80,
            20,
            layer + 1,
            cursorIndex[2] == i,
            skillTable[i][0] == 0 ? "" : this.itemNames[skillTable[i][1]][0],
            3289650,
            13553358,
            cursorIndex[2] == i ? 16777215 : 0
         );
      }
   }

   /**
    * Three entries in the order of mode 62: status, equipment, inventory.
    */
   public void paintCharMenu(Graphics graphics, int x, int y, int layer) {
      SpriteDrawer.addSprite(40, x + 120, y + 75, 0x10 | 1, (byte)0, layer);

      for (int i = 0; i < 3; i++) {
         SpriteDrawer.addSpriteRegion(14, x + 106, y + 117 + 43 * i, cursorIndex[0] == i ? 32 : 0, 13 * i, 32, 13, 36, (byte)0, layer + 2);
         drawLabeledButton(x + 94, y + 100 + i * 42, 56, 22, layer + 1, cursorIndex[0] == i, "", 2829099, 3881787, 0);
      }
   }

   /**
    * Stats are recalculated before they are read, so the screen reflects the current equipment,
    * and every literal default in values is overwritten. The level comes from player.speed, and
    * the last line shows experience over score.
    */
   public void paintStatus(int x, int y, int layer) {
      String[] labels = new String[]{"等级", "生命", "魔法", "攻击", "防御", "魔攻", "魔防", "经验"};
      SpriteDrawer.addSprite(39, x + 39, y + 58, 20, (byte)0, layer);
      SpriteDrawer.addSpriteRegion(12, x + 103, y + 83, 0, 0, 33, 15, 36, (byte)0, layer + 2);

      for (int i = 0; i < labels.length; i++) {
         SpriteDrawer.addText((byte)4, labels[i], x + 82, y + 85 + i * 20, 17, 16777215, layer, 0);
      }

      String[] values = new String[]{"100", "100", "100", "100", "100", "500", "120", "99999/99999"};
      this.recalcStats();
      values[0] = formatInt(GameScreen.player.speed);
      values[1] = formatInt(GameScreen.player.hp) + "/" + formatInt(GameScreen.player.maxHp);
      values[2] = formatInt(GameScreen.player.energy) + "/" + formatInt(GameScreen.player.maxEnergy);
      values[3] = formatInt(GameScreen.player.attackMin) + "-" + formatInt(GameScreen.player.attackMax);
      values[4] = formatInt(GameScreen.player.defense);
      values[5] = formatInt(GameScreen.player.magicAttack);
      values[6] = formatInt(GameScreen.player.magicDefense);
      values[7] = formatInt(GameScreen.player.experience) + "/" + formatInt(GameScreen.player.score);

      for (int i = 0; i < values.length; i++) {
         SpriteDrawer.addText((byte)4, values[i], x + 137, y + 85 + i * 20, 17, 16777215, layer, 0);
      }
   }

   public static final String formatInt(int value) {
      return new Integer(value).toString();
   }

   /**
    * Rebuilds equipment bonuses from the equipment rows by category id / 10. Category 0 adds
    * defense (grade 1+: grade defense; grade 2: magic attack); 1 adds magic defense (grade 1+:
    * grade magic defense; grade 2: MP); 2 adds attack min and max (grade 1+: attack; grade 2:
    * special); 3 and 4 add defense (grade 1+: grade defense; grade 2: HP). Item 23 at grade 2 adds
    * columns 4 and 5 to min and max, 6 to attack and 7 to special.
    */
   public void recalcStats() {
      this.attackMinBonus = 0;
      this.attackMaxBonus = 0;
      this.attackBonus = 0;
      this.specialBonus = 0;
      this.magicAttackBonus = 0;
      this.defenseBonus = 0;
      this.gradeDefenseBonus = 0;
      this.magicDefenseBonus = 0;
      this.gradeMagicDefenseBonus = 0;
      this.hpBonus = 0;
      this.mpBonus = 0;

      for (int i = 0; i < skillTable.length; i++) {
         if (skillTable[i][0] >= 1) {
            byte itemId = skillTable[i][1];
            int part = itemId / 10;
            byte grade = skillTable[i][2];
            switch (part) {
               case 0:
                  this.defenseBonus += this.itemStats[itemId][9];
                  switch (grade) {
                     case 1:
                        this.gradeDefenseBonus += this.itemStats[itemId][10];
                        break;
                     case 2:
                        this.gradeDefenseBonus += this.itemStats[itemId][10];
                        this.magicAttackBonus += this.itemStats[itemId][8];
                        break;
                     default:
                        break;
                  }
                  break;
               case 1:
                  this.magicDefenseBonus += this.itemStats[itemId][11];
                  switch (grade) {
                     case 1:
                        this.gradeMagicDefenseBonus += this.itemStats[itemId][12];
                        break;
                     case 2:
                        this.gradeMagicDefenseBonus += this.itemStats[itemId][12];
                        this.mpBonus += this.itemStats[itemId][14];
                        break;
                     default:
                        break;
                  }
                  break;
               case 2:
                  this.attackMinBonus += this.itemStats[itemId][4];
                  this.attackMaxBonus += this.itemStats[itemId][5];
                  switch (grade) {
                     case 1:
                        this.attackBonus += this.itemStats[itemId][6];
                        break;
                     case 2:
                        this.attackBonus += this.itemStats[itemId][6];
                        this.specialBonus += this.itemStats[itemId][7];
                        break;
                     default:
                        break;
                  }
                  break;
               case 3:
                  this.defenseBonus += this.itemStats[itemId][9];
                  switch (grade) {
                     case 1:
                        this.gradeDefenseBonus += this.itemStats[itemId][10];
                        break;
                     case 2:
                        this.gradeDefenseBonus += this.itemStats[itemId][10];
                        this.hpBonus += this.itemStats[itemId][13];
                        break;
                     default:
                        break;
                  }
                  break;
               case 4:
                  this.defenseBonus += this.itemStats[itemId][9];
                  switch (grade) {
                     case 1:
                        this.gradeDefenseBonus += this.itemStats[itemId][10];
                        break;
                     case 2:
                        this.gradeDefenseBonus += this.itemStats[itemId][10];
                        this.hpBonus += this.itemStats[itemId][13];
                        break;
                     default:
                        break;
                  }
                  break;
               default:
                  break;
            }
         }
      }

      GameScreen.player.equipAttack = this.attackBonus;
      // Level stats are applied before any bonus is added. attackMin and attackMax are then set
      // outright, while the other stats are raised with +=.
      GameScreen.player.applyLevelStats(GameScreen.player.speed);
      GameScreen.player.maxHp += this.hpBonus;
      GameScreen.player.maxEnergy += this.mpBonus;
      // attackBonus goes into equipAttack and into both ends of the range: min = baseAttack +
      // minBonus + attackBonus + permanentAttack.
      GameScreen.player.attackMin = GameScreen.player.baseAttack + this.attackMinBonus + this.attackBonus + this.permanentAttack;
      GameScreen.player.attackMax = GameScreen.player.baseAttack + this.attackMaxBonus + this.attackBonus + this.permanentAttack;
      GameScreen.player.defense += this.defenseBonus + this.gradeDefenseBonus + this.permanentDefense;
      GameScreen.player.magicAttack += this.magicAttackBonus;
      GameScreen.player.magicDefense += this.magicDefenseBonus + this.gradeMagicDefenseBonus;
      // Clamps HP when the new maximum is lower, for example after an HP piece is unequipped.
      if (GameScreen.player.hp > GameScreen.player.maxHp) {
         GameScreen.player.hp = GameScreen.player.maxHp;
      }
   }

   /**
    * Kind 0 reports a used item (the permanent +1 texts for ids 50 and 51, "equipped" otherwise),
    * 1 a dropped item and 2 a decomposed one. The tip is drawn as a full-width bar at mid screen
    * on layer 200.
    */
   public void paintTip(int x, int y, int itemId, int kind) {
      String text = null;
      switch (kind) {
         case 0:
            if (itemId == 50) {
               text = "攻击永久加1";
            } else if (itemId == 51) {
               text = "防御永久加1";
            } else {
               text = "已装备" + this.itemNames[itemId][0];
            }
            break;
         case 1:
            text = "已舍弃" + this.itemNames[itemId][0];
            break;
         case 2:
            text = "已分解" + this.itemNames[itemId][0];
            break;
         default:
            break;
      }

      drawLabeledButton(MapScreen.cameraX, MapScreen.cameraY + 160 - 20, 240, 20, 200, true, text, 8761935, 9027195, 0);
   }

   /**
    * Removes one unit from a row. A stack above one just loses a unit; a single unit empties its
    * row, and the rows below move up to keep the list packed. With the list full, the last row's
    * count is zeroed after the shift; otherwise the empty row just past the list is copied up,
    * clearing the old last row. Removing row 0 (count 1) from three rows moves rows 1 and 2 up and
    * copies empty row 3 into row 2.
    */
   public static void removeSlot(int index, byte[][] slots) {
      byte used = countSlots(slots);
      if (used < 1) {
         return;
      }

      // The only row loses one from its count; a count of 1 reaches 0 and empties the list.
      if (index == 0 && used == 1) {
         slots[index][0]--;
         return;
      }

      if (slots[index][0] > 1) {
         slots[index][0]--;
         return;
      }

      if (used == slots.length) {
         for (int i = index; i < used - 1; i++) {
            slots[i][0] = slots[i + 1][0];
            slots[i][1] = slots[i + 1][1];
            slots[i][2] = slots[i + 1][2];
         }

         slots[19][0] = 0;
         return;
      }

      for (int i = index; i < used; i++) {
         slots[i][0] = slots[i + 1][0];
         slots[i][1] = slots[i + 1][1];
         slots[i][2] = slots[i + 1][2];
      }
   }

   /**
    * Ids above 49 are used up for a permanent +1: id 50 raises attack and any other such id raises
    * defense. Lower ids are equipment and go into equipment row id / 10, so item 23 lands in row
    * 2. Returns false, with nothing changed, when the replaced piece would have no row.
    */
   public boolean useItem(int slot) {
      if (this.inventory[slot][1] > 49) {
         if (this.inventory[slot][1] == 50) {
            this.permanentAttack++;
         } else {
            this.permanentDefense++;
         }

         removeSlot(slot, this.inventory);
         return true;
      }

      // Equipment category, which is also the skillTable row the piece goes into.
      int part = this.inventory[slot][1] / 10;
      // An empty row is equipped directly; setSlot raises its count from 0 to 1.
      if (skillTable[part][0] == 0) {
         setSlot(part, skillTable, this.inventory[slot][1], this.inventory[slot][2]);
         removeSlot(slot, this.inventory);
      } else {
         byte oldId = skillTable[part][1];
         byte oldGrade = skillTable[part][2];
         // A stack of more than one frees no row, so the swap waits for room for the old piece.
         if (this.inventory[slot][0] > 1 && !this.hasRoomFor(oldId, oldGrade)) {
            return false;
         }

         setSlot(part, skillTable, this.inventory[slot][1], this.inventory[slot][2]);
         removeSlot(slot, this.inventory);
         // The replaced piece goes back into the inventory after the new piece's unit is removed,
         // so a stack of one frees its own row for it.
         this.addItem(countSlots(this.inventory), this.inventory, oldId, oldGrade);
      }

      return true;
   }

   /**
    * Linear scans that stop at the first empty row, relying on the packed list; matching is by id
    * only, and grade is ignored. indexOfItem returns the first matching row or -1.
    */
   public boolean hasItem(int itemId) {
      for (int i = 0; i < this.inventory.length; i++) {
         if (this.inventory[i][0] < 1) {
            return false;
         }

         if (this.inventory[i][1] == itemId) {
            return true;
         }
      }

      return false;
   }

   public int indexOfItem(int itemId) {
      for (int i = 0; i < this.inventory.length; i++) {
         if (this.inventory[i][0] < 1) {
            return -1;
         }

         if (this.inventory[i][1] == itemId) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Breaks an equipment piece (id below 50) into one unit of item 50 for category 2 and of item
    * 51 for other categories; ids of 50 and up are left alone. Decomposing id 23 removes one unit
    * and adds one 50, which stacks with an existing row of 50 at grade 0.
    */
   public void decomposeItem(int slot) {
      if (this.inventory[slot][1] < 50) {
         // As in useItem, a stack of more than one frees no row, so the product needs room.
         if (this.inventory[slot][0] > 1 && !this.hasRoomFor((byte)(this.inventory[slot][1] / 10 == 2 ? 50 : 51), (byte)0)) {
            return;
         }

         GameScreen.addAnimation(0, 0, 12, 0, this.inventory[cursorIndex[3]][1], 0, 2);
         int part = this.inventory[slot][1] / 10;
         removeSlot(slot, this.inventory);
         byte used = countSlots(this.inventory);
         if (part == 2) {
            this.addItem(used, this.inventory, (byte)50, (byte)0);
         } else {
            this.addItem(used, this.inventory, (byte)51, (byte)0);
         }
      }
   }

   /**
    * Merges into a stack with the same id and grade among the first used rows; otherwise row used
    * is started, its count raised from 0 to 1. Callers pass countSlots, so used is the first empty
    * row. With a row {3, 50, 0}, adding 50 at grade 0 makes it {4, 50, 0}.
    */
   public void addItem(int used, byte[][] slots, byte itemId, byte grade) {
      for (int i = 0; i < used && slots[i][1] != 51; i++) {
      }

      for (int i = 0; i < used; i++) {
         if (slots[i][1] == itemId && slots[i][2] == grade && slots[i][0] > 0) {
            slots[i][0]++;
            return;
         }
      }

      slots[used][0]++;
      slots[used][1] = itemId;
      slots[used][2] = grade;
   }

   /**
    * True when the item can join a stack of the same id and grade or an empty row is left, so
    * addItem has a row for it.
    */
   public boolean hasRoomFor(byte itemId, byte grade) {
      byte used = countSlots(this.inventory);

      for (int i = 0; i < used; i++) {
         if (this.inventory[i][1] == itemId && this.inventory[i][2] == grade) {
            return true;
         }
      }

      return used < this.inventory.length;
   }

   /**
    * Length of the packed prefix: counting stops at the first row whose count is below 1, so rows
    * after a gap are not counted.
    */
   public static byte countSlots(byte[][] slots) {
      byte used = 0;

      for (int i = 0; i < slots.length && slots[i][0] >= 1; i++) {
         used++;
      }

      return used;
   }

   /**
    * Raises the count rather than setting it, so an empty row ends with a count of 1.
    */
   public static void setSlot(int index, byte[][] slots, byte itemId, byte grade) {
      slots[index][0]++;
      slots[index][1] = itemId;
      slots[index][2] = grade;
   }

   /**
    * The count is cleared once the piece is put back: it joins a matching stack or goes into the
    * first empty row. With all 20 rows filled and no stack to join, the piece stays equipped.
    */
   public void unequipItem() {
      byte used = countSlots(this.inventory);

      for (int i = 0; i < used; i++) {
         if (this.inventory[i][0] > 0
            && this.inventory[i][1] == skillTable[cursorIndex[2]][1]
            && this.inventory[i][2] == skillTable[cursorIndex[2]][2]) {
            this.inventory[i][0]++;
            skillTable[cursorIndex[2]][0] = 0;
            return;
         }
      }

      if (used != this.inventory.length) {
         this.inventory[used][1] = skillTable[cursorIndex[2]][1];
         this.inventory[used][2] = skillTable[cursorIndex[2]][2];
         this.inventory[used][0] = 1;
         skillTable[cursorIndex[2]][0] = 0;
      }
   }

   /**
    * Mode 60 waits six frames, then the dialog (61) opens.
    */
   public void onTick(int x, int y) {
      if (++counter >= 6) {
         setMode((byte)61);
      }
   }

   /**
    * Draws the dialog panel and the current entry. A speaker name of five or more characters is
    * drawn on two lines, the first three characters and then the rest. The entry is cut into
    * five-character lines, and at rest the two lines starting at dialogLine are shown.
    */
   public void paintDialog(Graphics graphics, int x, int y) {
      graphics.drawImage(SpriteDrawer.getImage(11), 0, y + 15, 20);
      byte speaker = this.dialogSpeakers[dialogId][dialogIndex];
      graphics.setColor(16777215);
      graphics.setFont(smallFont);
      if (speakerNames[speaker].length() >= 5) {
         for (int i = 0; i < 2; i++) {
            graphics.drawString(speakerNames[speaker].substring(i * 3, i == 0 ? 3 : speakerNames[speaker].length()), x + 10, y + 20 + 20 * i, 20);
         }
      } else {
         graphics.drawString(speakerNames[speaker], x + 10, y + 20, 20);
      }

      Vector lines = this.splitText(this.dialogTexts[dialogId][dialogIndex], 5);
      int size = lines.size();
      graphics.setColor(16777215);
      if (this.dialogScrolling) {
         graphics.setClip(x, y + 20, 240, 40);

         for (int line = dialogLine; line < dialogLine + 2 + 1; line++) {
            if (line <= size - 1) {
               graphics.drawString((String)lines.elementAt(line), (speaker == 0 ? -20 : 0) + x + 60 + 14, y + 20 + (line - dialogLine) * 20 - counter * 5, 20);
            }
         }

         if (dialogIndex >= this.dialogTexts[dialogId].length - 1) {
            if (dialogLine + 1 > size - 1) {
               this.endDialog();
               this.dialogScrolling = false;
               return;
            }
         } else if (dialogLine + 1 >= size) {
            dialogIndex++;
            dialogLine = 0;
            counter = 0;
            this.dialogScrolling = false;
            return;
         }

         // For a 12-character entry split 5, 5, 2, two presses scroll dialogLine from 0 to 1 and
         // then to 2, and the next press moves on to the next entry.
         counter++;
         if (counter >= 4) {
            this.dialogScrolling = false;
            if (dialogIndex >= this.dialogTexts[dialogId].length - 1) {
               if (dialogLine + 1 > size - 1) {
                  this.endDialog();
                  this.dialogScrolling = false;
                  counter = 0;
                  return;
               }

               dialogLine++;
            } else {
               if (dialogLine + 1 >= size) {
                  dialogIndex++;
                  dialogLine = 0;
                  counter = 0;
                  this.dialogScrolling = false;
                  return;
               }

               dialogLine++;
            }

            this.dialogScrolling = false;
         }

         return;
      }

      for (int line = dialogLine; line < dialogLine + 2; line++) {
         if (line <= size - 1) {
            graphics.drawString((String)lines.elementAt(line), (speaker == 0 ? -20 : 0) + x + 60 + 14, y + 20 + (line - dialogLine) * 20, 20);
         }
      }
   }

   /**
    * Mode 74 grants five starting pieces at grade 1 on frames 0, 10, 20, 30 and 40: ids 2, 12, 22,
    * 32 and 42. That is one per equipment category, since the row is id / 10, and each comes with
    * a pickup animation; at frame 50 the field opens.
    */
   public void playOpeningScript() {
      if (counter == 0) {
         this.addItem(countSlots(this.inventory), this.inventory, (byte)2, (byte)1);
         GameScreen.addAnimation(0, 0, 13, 0, 2, 1, 0);
      }

      if (counter == 10) {
         this.addItem(countSlots(this.inventory), this.inventory, (byte)12, (byte)1);
         GameScreen.addAnimation(0, 0, 13, 0, 12, 1, 1);
      }

      if (counter == 20) {
         this.addItem(countSlots(this.inventory), this.inventory, (byte)22, (byte)1);
         GameScreen.addAnimation(0, 0, 13, 0, 22, 1, 2);
      }

      if (counter == 30) {
         this.addItem(countSlots(this.inventory), this.inventory, (byte)32, (byte)1);
         GameScreen.addAnimation(0, 0, 13, 0, 32, 1, 2);
      }

      if (counter == 40) {
         this.addItem(countSlots(this.inventory), this.inventory, (byte)42, (byte)1);
         GameScreen.addAnimation(0, 0, 13, 0, 42, 1, 2);
      }

      counter++;
      if (counter >= 50) {
         setMode((byte)7);
      }
   }

   /**
    * Dialog 6 makes the player visible again; every dialog returns to the field.
    */
   public void endDialog() {
      switch (dialogId) {
         case 6:
            GameScreen.player.visible = true;
            break;
         default:
            break;
      }

      dialogActive = false;
      setMode((byte)7);
   }

   /**
    * Reads dialog.dat relative to this class's package, which is the default package, so the path
    * resolves from the root. The format is a short dialog count; per dialog, an unsigned byte
    * entry count; per entry, a speaker byte, a short byte length and UTF-8 text. An exception is
    * printed and leaves the arrays only partly filled.
    */
   public void loadDialogs() {
      InputStream resource = this.getClass().getResourceAsStream("dialog.dat");
      DataInputStream stream = new DataInputStream(resource);
      this.dialogSpeakers = null;
      this.dialogTexts = null;

      try {
         short count = stream.readShort();
         this.dialogSpeakers = new byte[count][];
         this.dialogTexts = new String[count][];

         for (int i = 0; i < count; i++) {
            int length = SpriteDrawer.toUnsigned(stream.readByte());
            this.dialogSpeakers[i] = new byte[length];
            this.dialogTexts[i] = new String[length];

            for (int j = 0; j < length; j++) {
               this.dialogSpeakers[i][j] = stream.readByte();
               byte[] bytes = new byte[stream.readShort()];
               stream.readFully(bytes);
               this.dialogTexts[i][j] = new String(bytes, "UTF-8");
            }
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Cuts by character count, not pixels: "abcdefghijkl" with width 5 gives "abcde", "fghij" and
    * "kl". An empty string yields an empty Vector.
    */
   public Vector splitText(String text, int width) {
      Vector lines = new Vector();

      while (!text.equals("")) {
         if (text.length() > width) {
            lines.addElement(text.substring(0, width));
            text = text.substring(width);
         } else {
            lines.addElement(text);
            text = "";
         }
      }

      return lines;
   }

   /**
    * In mode 73, before confirmation, it asks whether to record, with yes at the left and no at
    * the right. Afterwards it shows the given status text, 10 pixels lower while hasSaveRecord is
    * set.
    */
   public static void drawSaveBox(int x, int y, int width, int height, int layer, boolean selected, String text, int color) {
      if (selected) {
         SpriteDrawer.addShape((byte)0, x, y, width, height, 4, 4, false, 20, 8761935, layer);
         SpriteDrawer.addRectDirect((byte)1, x + 2, y + 2, width - 4, height - 4, true, 20, 8761935, layer - 1);
         SpriteDrawer.addRect((byte)3, x + 2, y + height - 2, x + width - 2, y + height - 2, 20, 5071412, layer);
         SpriteDrawer.addRect((byte)3, x + width - 2, y + 2, x + width - 2, y + height - 2, 20, 5071412, layer);
      } else {
         SpriteDrawer.addShape((byte)0, x, y, width, height, 4, 4, true, 20, mode == 73 ? 16777215 : 9027195, layer);
      }

      if (mode == 73 && !hasSaveRecord) {
         SpriteDrawer.addText((byte)4, "是否记录", x + width / 2 + 1, selected ? y + 2 : y + 1, 17, 0, layer, 0);
         SpriteDrawer.addText((byte)4, "是", x + 20, y + 20, 17, 0, layer, 0);
         SpriteDrawer.addText((byte)4, "否", x + 240 - 20, y + 20, 17, 0, layer, 0);
      } else {
         SpriteDrawer.addText((byte)4, text, x + width / 2 + 1, (selected ? y + 2 : y + 1) + (hasSaveRecord ? 10 : 0), 17, 0, layer, 0);
      }
   }

   /**
    * Deleting first means saveGame always writes into a new store. An error, such as the store not
    * existing yet, is printed and ignored.
    */
   public void deleteSave() {
      try {
         RecordStore.deleteRecordStore("HJ");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * The second argument creates the store when it does not exist.
    */
   private void openSave() {
      try {
         this.saveStore = RecordStore.openRecordStore("HJ", true);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Writes one record into a freshly created store, so it receives record id 1, which is the id
    * loadGame reads. The layout is a boolean, three ints (level, permanent attack, permanent
    * defense), the 20 × 3 inventory bytes, the 5 × 4 equipment bytes and the stage byte: 1 + 12 +
    * 60 + 20 + 1 = 94 bytes. Errors are thrown to the caller.
    */
   public void saveGame() throws Exception {
      this.deleteSave();
      this.openSave();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeBoolean(hasSaveRecord);
      out.writeInt(GameScreen.player.speed);
      out.writeInt(this.permanentAttack);
      out.writeInt(this.permanentDefense);
      out.write(this.inventory[0]);
      out.write(this.inventory[1]);
      out.write(this.inventory[2]);
      out.write(this.inventory[3]);
      out.write(this.inventory[4]);
      out.write(this.inventory[5]);
      out.write(this.inventory[6]);
      out.write(this.inventory[7]);
      out.write(this.inventory[8]);
      out.write(this.inventory[9]);
      out.write(this.inventory[10]);
      out.write(this.inventory[11]);
      out.write(this.inventory[12]);
      out.write(this.inventory[13]);
      out.write(this.inventory[14]);
      out.write(this.inventory[15]);
      out.write(this.inventory[16]);
      out.write(this.inventory[17]);
      out.write(this.inventory[18]);
      out.write(this.inventory[19]);

      for (int i = 0; i < skillTable.length; i++) {
         out.write(skillTable[i]);
      }

      out.writeByte(GameScreen.stage);
      byte[] data = bytes.toByteArray();
      bytes.close();
      out.close();
      this.saveStore.addRecord(data, 0, data.length);
      this.saveStore.closeRecordStore();
   }

   /**
    * Reads the fields in the order saveGame wrote them, straight into the inventory and equipment
    * tables. Any exception, such as a missing record 1, closes the store and returns false, and
    * the title then starts loading anyway.
    */
   public boolean loadGame() {
      this.openSave();

      try {
         ByteArrayInputStream bytes = new ByteArrayInputStream(this.saveStore.getRecord(1));
         DataInputStream in = new DataInputStream(bytes);
         hasSaveRecord = in.readBoolean();
         this.loadedLevel = in.readInt();
         this.permanentAttack = in.readInt();
         this.permanentDefense = in.readInt();
         in.read(this.inventory[0]);
         in.read(this.inventory[1]);
         in.read(this.inventory[2]);
         in.read(this.inventory[3]);
         in.read(this.inventory[4]);
         in.read(this.inventory[5]);
         in.read(this.inventory[6]);
         in.read(this.inventory[7]);
         in.read(this.inventory[8]);
         in.read(this.inventory[9]);
         in.read(this.inventory[10]);
         in.read(this.inventory[11]);
         in.read(this.inventory[12]);
         in.read(this.inventory[13]);
         in.read(this.inventory[14]);
         in.read(this.inventory[15]);
         in.read(this.inventory[16]);
         in.read(this.inventory[17]);
         in.read(this.inventory[18]);
         in.read(this.inventory[19]);

         for (int i = 0; i < skillTable.length; i++) {
            in.read(skillTable[i]);
         }

         GameScreen.stage = in.readByte();
         bytes.close();
         in.close();
         this.saveStore.closeRecordStore();
         return true;
      } catch (Exception e) {
         try {
            this.saveStore.closeRecordStore();
         } catch (RecordStoreException closeError) {
         }

         e.printStackTrace();
         return false;
      }
   }

   /**
    * Until the left soft key sets hasSaveRecord, only the question is shown and counter stays 0.
    * After that, "saving" shows for counter 0 to 2, the save runs at 3, and "done" shows from 3 to
    * 13; at 13 the flag is cleared and the field resumes. Because the flag is set while saving,
    * the record stores it as true.
    */
   public void paintSaving() {
      if (!hasSaveRecord) {
         drawSaveBox(MapScreen.cameraX, MapScreen.cameraY + 320 - 40, 240, 40, 3000, false, "", 0);
      } else {
         if (counter < 3) {
            drawSaveBox(MapScreen.cameraX, MapScreen.cameraY + 320 - 40, 240, 40, 3000, false, "储存中", 0);
         }

         if (counter == 3) {
            try {
               this.saveGame();
            } catch (Exception e) {
            }
         }

         if (counter >= 3) {
            drawSaveBox(MapScreen.cameraX, MapScreen.cameraY + 320 - 40, 240, 40, 3000, false, "储存完成", 0);
         }

         if (counter == 13) {
            hasSaveRecord = false;
            setMode((byte)7);
            return;
         }

         counter++;
      }
   }

   /**
    * Loads the image, allocates four buffers of width × height and copies its pixels in as the
    * source. It then drops a circle of radius 3 and depth 32 at the centre; failures are printed.
    */
   public void initRipple() {
      this.rippleReady = true;

      try {
         rippleImage = Image.createImage("/images/monternet.png");
         rippleWidth = rippleImage.getWidth();
         rippleHeight = rippleImage.getHeight();
         rippleOld = new short[rippleWidth * rippleHeight];
         rippleNew = new short[rippleWidth * rippleHeight];
         rippleOut = new int[rippleWidth * rippleHeight];
         rippleSource = new int[rippleWidth * rippleHeight];
         rippleImage.getRGB(rippleSource, 0, rippleWidth, 0, 0, rippleWidth, rippleHeight);
         this.disturbWater(rippleWidth / 2, rippleHeight / 2, 3, 32);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void stopRipple() {
      this.rippleReady = false;
   }

   /**
    * Drops the same centre disturbance as initRipple, starting new waves.
    */
   private void resetRipple() {
      this.disturbWater(rippleWidth / 2, rippleHeight / 2, 3, 32);
   }

   /**
    * Does nothing while counter is 0. Otherwise it runs one step, one refraction and a draw, then
    * asks for another repaint so the effect keeps running.
    */
   private void paintRipple(Graphics graphics) {
      if (counter == 0) {
         return;
      }

      this.stepRipple();
      this.renderRipple();
      graphics.drawRGB(rippleOut, 0, rippleWidth, 0, 0, rippleWidth, rippleHeight, false);
      this.repaint();
   }

   // One step of the water height simulation with damping; swaps the two buffers.
   public void stepRipple() {
      // Rows 0 and height - 1 are skipped, so every neighbour index stays inside the buffer. The
      // new height is half the sum of the four neighbours minus the height from two steps back,
      // then reduced by a 32nd: 100 becomes 100 - 3 = 97.
      for (int i = rippleWidth; i < rippleWidth * rippleHeight - rippleWidth; i++) {
         rippleOld[i] = (short)((rippleNew[i - 1] + rippleNew[i + 1] + rippleNew[i - rippleWidth] + rippleNew[i + rippleWidth] >> 1) - rippleOld[i]);
         rippleOld[i] -= rippleOld[i] >> 5;
      }

      short[] swap = rippleNew;
      rippleNew = rippleOld;
      rippleOld = swap;
   }

   // Refracts the source image by the height gradient into the output pixels.
   public void renderRipple() {
      // Each pixel copies the source pixel offset by the height differences across it,
      // horizontally and vertically. Where that offset leaves the image, the output keeps its
      // previous pixel; the first and last rows are not written.
      int index = rippleWidth;

      for (int row = 1; row < rippleHeight - 1; row++) {
         for (int col = 0; col < rippleWidth; col++) {
            int dx = rippleNew[index - 1] - rippleNew[index + 1];
            int dy = rippleNew[index - rippleWidth] - rippleNew[index + rippleWidth];
            if (row + dy < 0) {
               index++;
            } else if (row + dy > rippleHeight) {
               index++;
            } else if (col + dx < 0) {
               index++;
            } else if (col + dx > rippleWidth) {
               index++;
            } else {
               int source = rippleWidth * (row + dy) + (col + dx);
               int target = rippleWidth * row + col;
               rippleOut[target++] = rippleSource[source++];
               index++;
            }
         }
      }
   }

   /**
    * Applies only when the whole square around the centre fits in the image. Points strictly
    * inside the radius are set to -depth: with radius 3, that covers offsets where dx² + dy² < 9,
    * over -3 to 2 in each direction.
    */
   public void disturbWater(int centerX, int centerY, int radius, int depth) {
      if (centerX + radius <= rippleWidth && centerY + radius <= rippleHeight && centerX - radius >= 0 && centerY - radius >= 0) {
         for (int px = centerX - radius; px < centerX + radius; px++) {
            for (int py = centerY - radius; py < centerY + radius; py++) {
               if ((px - centerX) * (px - centerX) + (py - centerY) * (py - centerY) < radius * radius) {
                  rippleNew[rippleWidth * py + px] = (short)(-depth);
               }
            }
         }
      }
   }

   /**
    * Width in pixels of the text in the small font.
    */
   public static int measureText(String text) {
      return smallFont.charsWidth(text.toCharArray(), 0, text.length());
   }
}
