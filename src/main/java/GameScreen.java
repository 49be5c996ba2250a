/*
 * Runs one in-game scene: it owns the player, an enemy array built from per-stage tables, and
 * several static Vectors of int[] records (sprites, particles, effects, animations, tasks) that
 * are advanced each tick and turned into draw requests through SpriteDrawer. updateFrame advances
 * the logic: player movement, enemy AI, culling, particle motion, contact and attack checks, wave
 * bookkeeping, pickups and the stage finish line, and then it aims the camera at the player.
 * render queues the frame: countdown, animations, camera shake, the stage-0 doors and icons, the
 * HUD, and the map and enemies in the play modes. handleState is driven by GameCanvas.counter to
 * reset state (step 1), restart the player (3), build the enemies (6) and select the level map
 * (12). Much of the state is static and is shared with GameCanvas, Player2, Enemy and MapScreen.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Per-level counters such as the wave fields, trigger flags and door step live on the instance.
 * The player, the enemies, the stage and every record Vector are static, so a second GameScreen
 * would share them with the first.
 */
public final class GameScreen {

    /**
     * Taken from GameCanvas.instance in the constructor, so GameCanvas.instance must already be
     * set. It is used for the inventory, the item and dialog tables, the tips and the pickup
     * banner.
     */
    GameCanvas gameCanvas;
    /**
     * Its followEnabled flag also marks a running enemy wave: updateWave sets it when an enemy
     * wakes, updateSpawnTimers clears it when the wave is cleared, and the banner and countdown
     * drawing depend on it.
     */
    MapScreen camera;             //控制摄像头
    /**
     * Static so that checkPlayerContact and other static code can reach it; handleState replaces
     * it with a new Player2 when stage 0 is set up.
     */
    static Player2 player;                 //精灵对象
    int scratch;

    /**
     * One Enemy per row of the stage table built in loadLevel. It is null after resetGame until
     * loadLevel runs, and a zero-length array for stage 0, so the loops guard against null but may
     * still see no elements.
     */
    static Enemy[] enemies;
    /**
     * Holds the stage table only while loadLevel runs; it is null again once the enemies are
     * configured.
     */
    static short levelData[][];
    /**
     * int[] records removed by cullSprites once they leave the 240x320 view, judged from indices
     * 0, 1, 6 and 7.
     */
    static Vector sprites = new Vector();
    /**
     * int[] records: 0 and 1 position, 2 kind (0, 10 or 23), 3 direction (-1 moves kinds 0 and 10
     * left), 4 and 5 step sizes, 6 and 7 contact size, 8 animation counter, 9 zone compared with
     * player.terrainClass, 11 draw depth, 12 and 13 a target point and 14 a movement mode for kind
     * 23.
     */
    static Vector particles = new Vector();     //粒子对象数据

    /**
     * Chooses the enemy table in loadLevel, the setup in handleState and the finish line in
     * checkStageProgress, which increments it when the player crosses that line.
     */
    static byte stage;
    boolean ready;//准备好

    /**
     * Shared generator behind chance, randomBelow and random; each of them shifts nextInt right by
     * one without sign, so the value is non-negative before the modulo.
     */
    static Random rand = new Random();

    public static int frameStamp = 0;
    /**
     * Counts every render call, whatever the mode.
     */
    public static int frameTicks = 0;

    public static final byte dirLeft = 0;
    public static final byte dirRight = 1;      //方向
    public static final byte dirUp = 2;

    /**
     * int[8] records from addTask, with indices 3 and 4 left at zero. checkHits consumes coin, key
     * and door entries when the player touches them, and refreshTable scans the list on every
     * render.
     */
    static Vector tasks = new Vector();

    int pulse;
    int scratchY;
    /** Ground y of lane 0 for enemies; set by Player2.resetPlayer. */
    int spawnTimer;

    public static final byte stateIdle = 0;
    public static final byte stateRun = 1;
    public static final byte stateJump = 2;

    /**
     * Rows of {x, y, zone}. handleState fills rows 0 to 2 for stage 0, checkTriggers tests a 25x35
     * box at each of them, and render draws a door image there.
     */
    static short triggerZones[][] = new short[5][3];
    /**
     * Per-trigger flag: -1 until the trigger's first dialog has been opened, then 1.
     * checkStageProgress reads entries 0 to 2 to tell whether a trigger was never visited;
     * handleState leaves the flags as they are, so visited triggers stay visited across restarts
     * of this instance.
     */
    byte triggerStates[] = { -1, -1, -1, -1 };
    /**
     * Advances once per render while GameCanvas.mode is 7; its parity picks the blink frame in
     * drawTimer and updateSpawnTimers. resetGame sets it back to 0.
     */
    int frameCounter = 0;
    /**
     * Frames of camera shake left; shake counts it down and moves the camera by 2 pixels,
     * alternating up and down, while it is positive or while shaking is set.
     */
    static byte shakeTimer = 0;
    static byte lastEvent = 0;
    /**
     * Camera y as it was before this frame's shake offset, held at 0 or above; written by shake.
     */
    static int scrollY = 0;
    static byte subMode = 0;
    static byte lastKey = -1;
    /**
     * Counts updateFrame ticks spent in mode 7.
     */
    static short tickCounter = 0;
    static boolean loaded = false;
    static int auxCounter = 0;
    boolean busy = false;
    static boolean isLocked = false;
    static byte phase = 0;

    /**
     * int[6] records built by addEffect: x, y, sprite, frame and zone, with index 5 left at zero.
     * drawEffects draws them as icons and collectItems turns touched ones into inventory items;
     * resetGame replaces the Vector.
     */
    static Vector effects = new Vector();

    // 部件
    public static final byte kindCoin = 0;
    public static final byte kindKey = 1;
    public static final byte kindDoor = 2;
    public static final byte kindSpike = 4;
    public static final byte kindSwitch = 6;
    public static final byte kindBoss = 7;
    public static final byte kindChest = 8;
    static boolean shaking = false;
    public static final byte kindTrap = 9;
    public static final byte kindRock = 10;
    public static final byte kindWall = 11;
    public static final byte kindRing = 12;
    public static final byte kindPlate = 13;
    public static final byte kindBridge = 14;
    public static final byte kindLever = 15;
    public static final byte kindFire = 16;
    public static final byte kindIce = 17;
    public static final byte kindBomb = 18;
    public static final byte kindSpring = 19;

    /**
     * Scratch offset tables written by drawAnimations for the entry being processed. They are
     * static and shared, so each case overwrites what the previous entry left, and the shared draw
     * path reads whatever the current case stored.
     */
    public static byte offsetX[] = null;
    public static byte offsetY[] = null;
    public static short offsets[] = null;
    public static byte offsetsAlt[] = null;

    /**
     * int[11] records from addAnimation: 0 and 1 position, 2 frame counter starting at 0, 3 type,
     * 4 direction (0 or not), 5 item, 6 bonus, 7 to 9 the constants 50, 30 and 0xffffff, and 10 a
     * value that several cases pass on as draw depth.
     */
    public static Vector animations = new Vector();

    /**
     * Static table of {x, y, w, h} byte rects. refreshTable and several drawAnimations cases
     * rewrite it, and drawSprite and the shared draw path read it, so its content at any point is
     * whatever the last writer stored.
     */
    static byte[][] frame = null;
    /**
     * Step 0 to 7 of the door animation, advanced once per animateDoor call.
     */
    byte doorFrameIndex = 0;
    /**
     * Source rects {x, y, w, h} on image 47, picked by the first byte of each drawIcon group.
     */
    static byte[][] hudFrames = { { 0, 0, 22, 27 }, { 22, 0, 9, 14 }, { 31, 0, 7, 18 }, { 38, 0, 6, 22 }, { 44, 0, 8, 18 }, { 22, 22, 9, 5 }, { 52, 0, 10, 7 }, { 52, 7, 11, 9 } };

    /**
     * Entries 0 and 1 hold the x and y of the animated exit door, which both animateDoor and the
     * 22x50 exit box in checkExit use; handleState sets them for stage 0.
     */
    short[] doorPos = new short[3];
    /**
     * Three source rects on image 43, each 56 pixels tall; drawDoor picks one with its frame
     * argument.
     */
    byte[][] frameRects = { { 0, 0, 31, 56 }, { 31, 0, 25, 56 }, { 56, 0, 24, 56 } };
    short[][] stageAreas = new short[5][2];

    boolean done = false;
    static boolean gameOver = false;
    /**
     * Sub-wave in play within waveNumber; enemies whose waveSlot equals it are counted into
     * waveEnemies and can be woken.
     */
    byte waveIndex;
    /**
     * Current wave; updateSpawnTimers increments it once the kills in the wave reach waveTotal.
     */
    byte waveNumber;
    /**
     * Recomputed by updateWave each tick: the enemies of the current wave that belong to sub-wave
     * waveIndex.
     */
    byte waveEnemies;
    /**
     * Recomputed by updateWave each tick: the enemies of the current wave whose waveSlot is not
     * -1.
     */
    byte waveTotal;
    /**
     * Set in updateSpawnTimers from the player's position in the view while a wave runs, and set
     * back to true when a wave ends.
     */
    boolean scrollRight = true;
    boolean scrollLeft = true;
    /**
     * Frames of the wave banner. It climbs toward 15 while a wave runs, with image 54 drawn, and
     * is set to 15 when a wave ends; drawTimer then counts it back to 0.
     */
    byte spawnDelay;
    /**
     * Kills within the current sub-wave; reset to 0 when waveIndex advances.
     */
    byte killCount;
    /**
     * Kills within the current wave; reset to 0 when waveNumber advances.
     */
    byte waveKilled;

    /**
     * The camera is sized 240x320, the same view size that the culling, banner and scroll-limit
     * checks assume.
     */
    public GameScreen() {
        gameCanvas = GameCanvas.instance;
        camera = new MapScreen(240, 320);
        player = new Player2(this);
    }

    public void update() {
        // A key release stops the player's walk, only in scene 7.
        if (GameCanvas.mode == 7) {
            player.setIdle();
        }
    }

    /**
     * Packs a sprite description into an int[15] record in argument order, appends it to dest and
     * returns dest. flip is stored at index 3 as -1, otherwise as 1; zone goes to index 9 and id
     * to index 14.
     */
    public static final Vector addSprite(int x, int y, byte sprite, boolean flip, int timer, int w, int h,
        int srcX, int srcY, Vector dest, byte zone, int hitX, int hitY, int hitW, int hitH, int id) {
        int spriteData[] = new int[15];
        spriteData[0] = x;
        spriteData[1] = y;
        spriteData[2] = sprite;
        spriteData[3] = (flip ? -1 : 1);
        spriteData[4] = timer;
        spriteData[5] = w;
        spriteData[6] = h;
        spriteData[7] = srcX;
        spriteData[8] = srcY;
        spriteData[9] = zone;
        spriteData[10] = hitX;
        spriteData[11] = hitY;
        spriteData[12] = hitW;
        spriteData[13] = hitH;
        spriteData[14] = id;

        dest.addElement(spriteData);
        return dest;
    }

    /**
     * Queues an int[8] task: x and y at 0 and 1, kind at 2, box size at 5 and 6 and value at 7.
     * checkHits reads 0, 1, 5 and 6 as the pickup box.
     */
    public void addTask(int x, int y, int sprite, int w, int h, int v) {
        int task[] = new int[8];
        task[0] = x;
        task[1] = y;
        task[2] = sprite;
        task[5] = w;
        task[6] = h;
        task[7] = v;
        tasks.addElement(task);
    }

    /**
     * Leaves frame null unless some task has kind kindCoin, in which case frame becomes a single
     * 11x10 rect. render calls this first, so drawAnimations sees this result before its own cases
     * overwrite frame.
     */
    public void refreshTable() {
        frame = null;
        for (int i = tasks.size() - 1; i >= 0; i--) {
            int[] sprite = (int[]) tasks.elementAt(i);
            int task = sprite[2];
            switch (task) {
                case kindCoin:
                    frame = null;
                    if (frame == null) {
                        frame = new byte[][] { { 0, 0, 11, 10 } };
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Walks tasks from the end, so removeElementAt(i) never shifts an entry that has yet to be
     * visited. Each coin, key or door task whose box overlaps the player's box is applied once and
     * removed; tasks of other kinds stay.
     */
    public void checkHits() {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            int[] sprite = (int[]) tasks.elementAt(i);
            int kind = sprite[2];
            switch (kind) {
                case kindCoin:
                case kindKey:
                case kindDoor:
                    if (SpriteDrawer.overlaps(sprite[0], sprite[1], sprite[5], sprite[6], player.x, player.y, player.boxWidth,
                            player.boxHeight)) {
                        if (sprite[2] == kindCoin) {
                            // A coin adds 60% of (level - 1) * 100 + 1000: 1000 * 6 / 10 = 600 at
                            // level 1 and 1200 * 6 / 10 = 720 at level 3. A key adds 30%, so 300
                            // at level 1.
                            player.score += ((player.level - 1) * 100 + 1000) * 6 / 10;
                        } else if (sprite[2] == kindKey) {
                            player.score += ((player.level - 1) * 100 + 1000) * 3 / 10;
                        } else {
                            // A door task adds one ammo, held at 99.
                            player.ammo++;
                            if (player.ammo >= 99) {
                                player.ammo = 99;
                            }
                        }
                        // After any of the three pickups, a score that reaches level * 100 + 1000
                        // is set back to (level - 1) * 100 + 1000. At level 1 with score 500, a
                        // coin gives 1100, which reaches 1100 and becomes 1000.
                        if (player.score >= (player.level * 100 + 1000)) {
                            player.score = (short) ((player.level - 1) * 100 + 1000);
                        }
                        tasks.removeElementAt(i);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void handleKey(int key) {
        player.handleKey(key);
    }

    /**
     * Puts the player back at the start of the current stage through Player2.resetPlayer.
     */
    public void restart() {
        player.resetPlayer(stage);
    }

    /**
     * Runs on every render, but calls player.reset only in modes 16, 7, 61 and 74; in any other
     * mode it returns at once.
     */
    public void resetPlayer() {
        if (GameCanvas.mode != 16 && GameCanvas.mode != 7 && GameCanvas.mode != 61 && GameCanvas.mode != 74) {
            return;
        }
        player.reset();
    }

    //图标效果
    public static void drawEffects(Graphics g) {
        // Draws each pending effect through GameCanvas.drawIcon, with the type from index 2 at its
        // stored position. The frame and zone fields are not read here, and effects stay in the
        // list until collectItems removes them.
        for (int i = 0; i < effects.size(); i++) {
            int[] sprite = (int[]) effects.elementAt(i);
            int type = sprite[2];
            int x = sprite[0];
            int y = sprite[1];
            // All icons share the frame Player2.baseHealth - 1.
            GameCanvas.drawIcon(type, x, y, Player2.baseHealth - 1, true);
        }
    }

    /**
     * Turns each touched effect into an inventory item, walking backwards because matched entries
     * are removed in place. Each success stores the item, queues a type 13 animation carrying the
     * item and bonus so the pickup banner shows, and makes the method return true.
     */
    public boolean collectItems() {
        boolean hit = false;
        for (int i = effects.size() - 1; i >= 0; i--) {
            int sprite[] = (int[]) effects.elementAt(i);
            // The pickup box is 20x20 at the effect position, tested against a player box 2 pixels
            // shorter, and only in the player's zone. An item with no row to go to stays.
            if (player.terrainClass == sprite[4] && SpriteDrawer.overlaps(player.x, player.y, player.boxWidth,
                    player.boxHeight - 2, sprite[0], sprite[1], 20, 20) && gameCanvas.hasRoomFor((byte) sprite[2], (byte) sprite[3])) {
                // GameCanvas.countSlots over the inventory gives the index at which the item is
                // stored.
                byte index = GameCanvas.countSlots(gameCanvas.inventory);
                hit = true;
                gameCanvas.addItem(index, gameCanvas.inventory, (byte) sprite[2], (byte) sprite[3]);
                addAnimation(0, 0, 13, 0, sprite[2], sprite[3], 0);
                effects.removeElementAt(i);
            }
        }
        return hit;
    }

    /**
     * Triggers are checked only in stage 0. Zones 0 to 2 are each tested with a 25x35 box at their
     * x and y against the player's box, and the zone's third value must equal player.terrainClass.
     * Returns true when a dialog was requested, even if changeScreen then ignores it in mode 61.
     */
    public boolean checkTriggers() {
        boolean hit = false;
        if (stage == 0) {
            for (int i = 0; i < 3; i++) {
                if (SpriteDrawer.overlaps(player.x, player.y, player.boxWidth, player.boxHeight, triggerZones[i][0],
                        triggerZones[i][1], 25, 35)) {
                    // Each trigger shows one dialog on first touch (state -1 becomes 1) and
                    // another afterwards. Zone 0 uses 1 then 4, zone 1 uses 0 then 3, and zone 2
                    // uses 2 then 5.
                    switch (i) {
                        case 0:
                            if (triggerZones[i][2] == player.terrainClass) {
                                if (triggerStates[i] == -1) {
                                    triggerStates[i] = 1;
                                    changeScreen(1);
                                } else {
                                    changeScreen(4);
                                }
                                hit = true;
                            } else {
                                hit = false;
                            }
                            break;
                        case 1:
                            if (triggerZones[i][2] == player.terrainClass) {
                                if (triggerStates[i] == -1) {
                                    triggerStates[i] = 1;
                                    changeScreen(0);
                                } else {
                                    changeScreen(3);
                                }
                                hit = true;
                            }
                            break;
                        case 2:
                            if (triggerZones[i][2] == player.terrainClass) {
                                if (triggerStates[i] == -1) {
                                    triggerStates[i] = 1;
                                    changeScreen(2);
                                } else {
                                    changeScreen(5);
                                }
                                hit = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return hit;
    }

    public void idle() {
    }

    /**
     * Returns true with roughly chance percent probability. The input is clamped to 1..99, so
     * chance(0) still succeeds about once in 100 and chance(150) fails about once in 100. Example:
     * chance(30) is true when the non-negative random value modulo 100 lies in 0..29.
     */
    static public boolean chance(int chance) {
        if (chance > 99) {
            chance = 99;
        }
        if (chance < 1) {
            chance = 1;
        }
        return ((rand.nextInt() >>> 1) % (100)) < chance;
    }

    /**
     * Returns 0..range-1; range must be positive, since a modulo by 0 throws ArithmeticException.
     */
    public int randomBelow(int range) {
        return ((rand.nextInt() >>> 1) % range);
    }

    /**
     * Queues one frame of drawing. drawTimer and refreshTable run first so the countdown and the
     * frame table are settled before drawAnimations; shake then moves the camera y before the HUD,
     * the map and the enemies are placed from MapScreen.cameraX and cameraY.
     */
    public void render(Graphics g) {
        drawTimer();
        refreshTable();
        if (GameCanvas.mode == 7) {
            frameCounter++;
        }
        drawAnimations(g);
        shake();
        frameTicks++;
        if (GameCanvas.mode != 61) {
            idle();
        }
        // The three trigger doors and the animated exit door are drawn only in stage 0, at depths
        // 40 and 20.
        if (stage == 0) {
            drawDoor(triggerZones[0][0], triggerZones[0][1], (byte) 0, 40);
            drawDoor(triggerZones[2][0], triggerZones[2][1], (byte) 2, 20);
            drawDoor(triggerZones[1][0], triggerZones[1][1], (byte) 1, 20);
            animateDoor();
        }
        drawEffects(g);
        // The HUD is placed at the camera's top-left, so it keeps its screen spot while the map
        // scrolls.
        drawHud(MapScreen.cameraX, MapScreen.cameraY);
        // The map and the enemies are rendered only in modes 7, 61, 16, 14 and 74.
        if (GameCanvas.mode == 7 || GameCanvas.mode == 61 || GameCanvas.mode == 16
                || GameCanvas.mode == 14 || GameCanvas.mode == 74) {
            camera.render(g);
            renderEnemies(g);
        }
        resetPlayer();
        drawSprites();
        drawParticles();
    }

    /**
     * Shakes the camera up and down. With shakeTimer 4 the next four frames move cameraY by -2,
     * +2, -2, +2 (odd timer values subtract, even ones add), ending where it started. While
     * shaking is set the timer keeps falling past zero and the alternation goes on. cameraY is
     * then held at or below MapScreen.viewHeight.
     */
    public void shake() {
        scrollY = MapScreen.cameraY <= 0 ? 0 : MapScreen.cameraY;
        if (shaking || shakeTimer > 0) {
            --shakeTimer;
            MapScreen.cameraY = (short) (shakeTimer % 2 == 0 ? MapScreen.cameraY + 2 : MapScreen.cameraY - 2);
        }
        MapScreen.cameraY = (short) Math.min(MapScreen.cameraY, MapScreen.viewHeight);
    }

    /**
     * Returns 0..range inclusive, unlike randomBelow; random(4) gives one of five values, matching
     * the five-entry offset table of drawAnimations type 2. range + 1 must be positive.
     */
    public final static int random(int range) {
        return ((rand.nextInt() >>> 1) % (range + 1));
    }

    public void movePlayer() {
        player.update();
    }

    /**
     * One logic tick. The player moves first so every later check sees this tick's position. Enemy
     * AI, culling, particle motion and combat follow, then the wave bookkeeping, pickups and the
     * stage finish line, and last the camera is aimed at the player's horizontal center and y.
     */
    public void updateFrame() {
        movePlayer();
        if (GameCanvas.mode == 7) {
            tickCounter++;
        }
        if (enemies != null) {
            updateEnemyAi();
        }
        cullSprites();
        updateParticles();
        updateEnemies();
        updateSpawnTimers();
        checkHits();
        checkStageProgress();
        if (!loaded && enemies != null) {
        }
        camera.followTarget(player.x + player.boxWidth / 2, player.y);
    }

    /**
     * Resolves enemy and particle contact on the player first, then the player's attack against
     * enemies.
     */
    public void updateEnemies() {
        checkPlayerContact();
        checkAttackHits();
    }

    /**
     * Builds an attack box relative to the player from player.facing and tests it against each
     * enemy that can be hit. Only facings 9 and 15 to 20 are attacks; any other leaves dx2 at 0
     * and the method returns. The box starts boxWidth + 10 wide and boxHeight tall, and
     * player.visible selects the x offset used.
     */
    public void checkAttackHits() {
        if (enemies == null) {
            return;
        }
        int dx2 = 0;
        int dx = 0;
        int dy = 0;
        int width = player.boxWidth + 10;
        int height = player.boxHeight;

        // Example: facing 9 with player.visible true gives a box at (x - 10, y) of size (boxWidth
        // + 10) x 20; with visible false the box starts at x + 15.
        switch (player.facing) {
            case 9:
                if (player.visible) {
                    dx = -10;
                } else {
                    dx = 15;
                }
                height = 20;
                dx2 = 1;
                break;
            case 15:
                if (player.visible) {
                    dx = 0;
                } else {
                    dx = 15;
                }
                height = 10;
                dx2 = 1;
                break;
            case 16:
                if (player.visible) {
                    dx = 0;
                } else {
                    dx = 15;
                }
                dy = 20;
                dx2 = 1;
                break;
            case 17:
                if (player.visible) {
                    dx = 0;
                } else {
                    dx = 15;
                    // Animation frames 38 and 39 of facing 17 reach further: dx becomes 30 when
                    // the player is not visible, the box widens to boxWidth + 15 and it moves 18
                    // pixels down.
                    if (player.animFrame == 39 || player.animFrame == 38) {
                        dx = 30;
                    }
                }
                if (player.animFrame != 39 && player.animFrame != 38) {
                    dy = 0;
                    width = player.boxWidth;
                } else {
                    width = player.boxWidth + 15;
                    dy = 18;
                }
                height = 10;
                dx2 = 1;
                break;
            case 18:
                if (player.visible) {
                    dx = 0;
                } else {
                    dx = 15;
                    if (player.animFrame == 38) {
                        dx = 30;
                    }
                }
                if (player.animFrame == 38) {
                    width = player.boxWidth + 15;
                    dy = 18;
                } else {
                    dy = 0;
                    width = player.boxWidth;
                }
                height = 10;
                dx2 = 1;
                break;
            case 19:
                if (player.visible) {
                    dx = 0;
                } else {
                    dx = 15;
                }
                dy = 30;
                dx2 = 1;
                break;
            case 20:
                if (player.visible) {
                    dx = -20;
                } else {
                    dx = 30;
                }
                dy = 20;
                dx2 = 1;
                break;
            default:
                break;
        }
        // dx2 only signals that an attack facing was matched.
        if (dx2 == 0) {
            return;
        }

        // Enemies with drawIndex -1 or -2, in facing 6 or 23, or on another terrainClass cannot be
        // hit.
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].drawIndex == -1 || enemies[i].drawIndex == -2) {
                continue;
            }
            if (enemies[i].facing == 6 || enemies[i].facing == 23) {
                continue;
            }
            if (player.terrainClass != enemies[i].terrainClass) {
                continue;
            }
            // armor selects where the enemy's hurtbox sits relative to prevX and prevY: armor 0
            // shifts it right by 10 (visible) or 5, armor 1 by 15 or 10, armor 5 by 7 or 3, armor
            // 2 raises it 30 pixels, and armors 3, 4, 6 and 7 use the box as is. Enemies with any
            // other armor value are not hit here.
            switch (enemies[i].armor) {
                case 0:
                    if (SpriteDrawer.overlaps(player.x + dx, player.y + dy, width, height, enemies[i].prevX
                            + (enemies[i].visible ? 10 : 5), enemies[i].prevY, enemies[i].boxWidth, enemies[i].boxHeight)) {
                        // On a hit, image 49 is queued above the enemy, centered with (boxWidth -
                        // 7) / 2, then Enemy.drawHealthBar and takeHit are called. Armor 0 places
                        // the image 10 pixels further right; armors 2 and 6 place it 35 and 30
                        // pixels higher.
                        SpriteDrawer.addSprite(49, enemies[i].prevX + (enemies[i].boxWidth - 7) / 2 + 10, enemies[i].prevY - enemies[i].boxHeight - 5, 36, (byte) 0, 200);
                        Enemy.drawHealthBar(enemies[i]);
                        enemies[i].takeHit();
                    }
                    break;
                case 1:
                    if (SpriteDrawer.overlaps(player.x + dx, player.y + dy, width, height, enemies[i].prevX
                            + (enemies[i].visible ? 15 : 10), enemies[i].prevY, enemies[i].boxWidth, enemies[i].boxHeight)) {
                        SpriteDrawer.addSprite(49, enemies[i].prevX + (enemies[i].boxWidth - 7) / 2, enemies[i].prevY - enemies[i].boxHeight - 5, 36, (byte) 0, 200);
                        Enemy.drawHealthBar(enemies[i]);
                        enemies[i].takeHit();
                    }
                    break;
                case 2:
                    if (SpriteDrawer.overlaps(player.x + dx, player.y + dy, width, height, enemies[i].prevX, enemies[i].prevY - 30, enemies[i].boxWidth, enemies[i].boxHeight)) {
                        SpriteDrawer.addSprite(49, enemies[i].prevX + (enemies[i].boxWidth - 7) / 2, enemies[i].prevY - enemies[i].boxHeight - 35, 36, (byte) 0, 200);
                        Enemy.drawHealthBar(enemies[i]);
                        enemies[i].takeHit();
                    }
                    break;
                case 3:
                    if (SpriteDrawer.overlaps(player.x + dx, player.y + dy, width, height, enemies[i].prevX, enemies[i].prevY, enemies[i].boxWidth, enemies[i].boxHeight)) {
                        SpriteDrawer.addSprite(49, enemies[i].prevX + (enemies[i].boxWidth - 7) / 2, enemies[i].prevY - enemies[i].boxHeight, 36, (byte) 0, 200);
                        Enemy.drawHealthBar(enemies[i]);
                        enemies[i].takeHit();
                    }
                    break;
                case 4:
                    if (SpriteDrawer.overlaps(player.x + dx, player.y + dy, width, height, enemies[i].prevX, enemies[i].prevY, enemies[i].boxWidth, enemies[i].boxHeight)) {
                        SpriteDrawer.addSprite(49, enemies[i].prevX + (enemies[i].boxWidth - 7) / 2, enemies[i].prevY - enemies[i].boxHeight, 36, (byte) 0, 200);
                        Enemy.drawHealthBar(enemies[i]);
                        enemies[i].takeHit();
                    }
                    break;
                case 5:
                    if (SpriteDrawer.overlaps(player.x + dx, player.y + dy, width, height, enemies[i].prevX
                            + (enemies[i].visible ? 7 : 3), enemies[i].prevY, enemies[i].boxWidth, enemies[i].boxHeight)) {
                        SpriteDrawer.addSprite(49, enemies[i].prevX + (enemies[i].boxWidth - 7) / 2, enemies[i].prevY - enemies[i].boxHeight, 36, (byte) 0, 200);
                        Enemy.drawHealthBar(enemies[i]);
                        enemies[i].takeHit();
                    }
                    break;
                case 6:
                    if (SpriteDrawer.overlaps(player.x + dx, player.y + dy, width, height, enemies[i].prevX, enemies[i].prevY, enemies[i].boxWidth, enemies[i].boxHeight)) {
                        SpriteDrawer.addSprite(49, enemies[i].prevX + (enemies[i].boxWidth - 7) / 2, enemies[i].prevY - enemies[i].boxHeight - 30, 36, (byte) 0, 200);
                        Enemy.drawHealthBar(enemies[i]);
                        enemies[i].takeHit();
                    }
                    break;
                case 7:
                    if (SpriteDrawer.overlaps(player.x + dx, player.y + dy, width, height, enemies[i].prevX,
                            enemies[i].prevY, enemies[i].boxWidth, enemies[i].boxHeight)) {
                        SpriteDrawer.addSprite(49, enemies[i].prevX + (enemies[i].boxWidth - 7) / 2, enemies[i].prevY - enemies[i].boxHeight, 36, (byte) 0, 200);
                        Enemy.drawHealthBar(enemies[i]);
                        enemies[i].takeHit();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies enemy bodies and enemy particles to the player. It returns at once when there are no
     * enemies, while player.flashTimer is positive, or while the player is in facing 13 or 15 to
     * 20. The player's hurtbox is narrower than the player box: x - 6 (visible) or x - 3, y + 21,
     * boxWidth - 10 by boxHeight - 8.
     */
    public final static void checkPlayerContact() {
        if (enemies == null || player.facing == 13 || player.flashTimer > 0 ||
                player.facing == 18 || player.facing == 19 || player.facing == 20 ||
                player.facing == 15 || player.facing == 16 || player.facing == 17) {
            return;
        }
        for (int i = 0; i < enemies.length; i++) {
            if (player.terrainClass == enemies[i].terrainClass) {
                int shiftX = 0;
                int shiftY = 0;
                int width = enemies[i].boxWidth;
                int height = enemies[i].boxHeight;
                // An enemy in facing 9 uses a box chosen by armor: armor 0 shifts it 30 right when
                // not visible, 30 up and only 10 tall; armors 1 and 5 shift it 36 and armor 4
                // shifts it 20 when not visible; other armors keep the plain box.
                if (enemies[i].facing == 9) {
                    switch (enemies[i].armor) {
                        case 0:
                            shiftX = (enemies[i].visible ? 0 : 30);
                            shiftY = -30;
                            height = 10;
                            break;
                        case 1:
                            shiftX = (enemies[i].visible ? 0 : 36);
                            break;
                        case 4:
                            shiftX = (enemies[i].visible ? 0 : 20);
                            break;
                        case 5:
                            shiftX = (enemies[i].visible ? 0 : 36);
                            break;
                        default:
                            break;
                    }
                } else {
                    shiftX = 0;
                    shiftY = 0;
                    width = enemies[i].boxWidth;
                    height = enemies[i].boxHeight;
                }

                // Enemies in facing 6, 23, 0 or 8 do not hurt the player on contact here.
                if (SpriteDrawer.overlaps(player.x + (player.visible ? -6 : -3), player.y + 21, player.boxWidth - 10, player.boxHeight - 8,
                        enemies[i].prevX + shiftX, enemies[i].prevY + shiftY, width, height)
                        && enemies[i].facing != 6 && enemies[i].facing != 23 && enemies[i].facing != 0 && enemies[i].facing != 8) {
                    // In facing 21 the contact is absorbed instead: 20 frames of flashTimer, half
                    // of maxEnergy restored with a cap, and an effect drawn at the player. With
                    // maxEnergy 100 and energy 70, 70 + 50 = 120 is held at 100.
                    if (player.facing == 21) {
                        player.flashTimer = 20;
                        player.energy += (player.maxEnergy / 2);
                        if (player.energy >= player.maxEnergy) {
                            player.energy = player.maxEnergy;
                        }
                        SpriteDrawer.addFramesBytes(Player2.hitboxTable[10], Player2.pageTable, (byte) 50,
                                player.x + (player.visible ? -30 : 0), player.y, !player.visible,
                                51 - (player.terrainClass + 1) * 10);
                    } else {
                        player.takeDamage(false, enemies[i].baseAttack);
                    }
                }
                // This particle scan sits inside the enemy loop, so it runs once for each enemy on
                // the player's terrain, and a particle that touches the player is removed and
                // deals the baseAttack of the enemy being visited. If no enemy shares the player's
                // terrainClass, no particle can hurt the player this tick.
                for (int j = 0; j < particles.size(); j++) {
                    int[] sprite = (int[]) particles.elementAt(j);
                    if (SpriteDrawer.overlaps(sprite[0], sprite[1], sprite[6], sprite[7], player.x + (player.visible ? -6 : -3), player.y + 21, player.boxWidth - 10, player.boxHeight - 8)
                            && sprite[9] == player.terrainClass) {
                        particles.removeElementAt(j);
                        player.takeDamage(true, enemies[i].baseAttack);
                    }
                }
            }
        }
    }

    /**
     * Queues the HUD at view position (x, y): a 71x26 panel from image 55 and three bars whose
     * widths scale with the stats. While flashTimer is positive, every third GameCanvas frame uses
     * the panel copy 35 pixels lower in the image, which makes it blink.
     */
    final void drawHud(int x, int y) {
        int x0 = 0;
        if (player.flashTimer > 0) {
            if (GameCanvas.frameCount % 3 == 0) {
                SpriteDrawer.addSpriteRegion(55, x, y, x0, 28 + 7, 71, 26, 20, (byte) 0, 1000);
            } else {
                SpriteDrawer.addSpriteRegion(55, x, y, x0, 0, 71, 26, 20, (byte) 0, 1000);
            }
        } else {
            SpriteDrawer.addSpriteRegion(55, x, y, x0, 0, 71, 26, 20, (byte) 0, 1000);
        }
        int x1 = 27;
        // Bar widths are integer shares: 43 * hp / maxHp, so hp 30 of 60 gives 21 pixels; the
        // third bar is 31 * experience / score. maxHp, maxEnergy and score must be nonzero for
        // these divisions.
        SpriteDrawer.addSpriteRegion(55, x + x1, y + 5, 0, 21 + 5, (43) * player.hp / player.maxHp, 3, 20, (byte) 0, 1000);
        SpriteDrawer.addSpriteRegion(55, x + x1, y + 11, 0, 21 + 8, (43) * player.energy / player.maxEnergy, 3, 20, (byte) 0, 1000);
        SpriteDrawer.addSpriteRegion(55, x + x1 - 1, y + 21, 0, 21 + 11, (31) * player.experience / player.score, 3, 20, (byte) 0, 1000);
    }

    /**
     * Splits value into decimal digits, least significant first; the do-while gives 0 a single
     * digit, and ten slots hold any non-negative int. For 407 the array starts 7, 0, 4 and size is
     * 3. x then advances 7 pixels per digit.
     */
    public void drawNumber(int value, int x, int y, int padding, int depth) {
        int spacing = 2;
        int size = 0;
        int[] digits = new int[10];
        do {
            digits[size] = value % 10;
            value /= 10;
            ++size;
        } while (value > 0);

        int xOff = 5;
        int yOff = 5;
        for (int i = size - 1; i >= 0; --i) {
            x += spacing + xOff;
        }
    }

    /**
     * Clears per-level runtime state: enemies, loaded images, animations, camera x, the frame
     * stamp and the effects list. sprites, particles and tasks are left as they are.
     */
    public void resetGame() {
        enemies = null;
        frameCounter = 0;
        SpriteDrawer.clearImages();
        animations.removeAllElements();
        MapScreen.cameraX = 0;
        frameStamp = 0;

        // The tables are rebuilt only while GameCanvas.freshStart is set, and the flag is then
        // cleared. Later resets keep the current skills and the 20-slot inventory.
        if (GameCanvas.freshStart) {
            GameCanvas.freshStart = false;
            GameCanvas.skillTable = new byte[][] { { 0, 0, 0, 0 }, { 0, 10, 1, 0 }, { 1, 20, 2, 0 }, { 0, 30, 3, 0 }, { 0, 40, 0, 0 } };
            gameCanvas.inventory = new byte[][] { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } };
        }
        effects = new Vector();
    }

    /**
     * Performs one setup step chosen by GameCanvas.counter and returns true only for step 12,
     * after the level map is selected. Step 1 resets the wave state and the game, loads the item
     * and dialog tables, preloads images and, for stage 0, builds the player and places the doors
     * and triggers; step 3 clears the wave counters and restarts the player; step 6 builds the
     * enemies.
     */
    public boolean handleState() {
        switch (GameCanvas.counter) {
            case 1:
                ready = false;
                waveIndex = 0;
                waveNumber = 0;
                waveEnemies = 0;
                waveTotal = 0;
                scrollRight = true;
                scrollLeft = true;
                spawnDelay = 0;
                killCount = 0;
                waveKilled = 0;
                done = false;

                resetGame();
                // No wave runs until updateWave wakes an enemy.
                camera.followEnabled = false;
                gameCanvas.loadItemTable();
                gameCanvas.loadDialogs();
                // 预加载图像
                SpriteDrawer.getImage(55);
                // These ids include the images later drawn by the HUD (55), the banner animations
                // (56 and 52) and the countdown (27).
                SpriteDrawer.getImage(56);
                SpriteDrawer.getImage(46);
                SpriteDrawer.getImage(52);
                SpriteDrawer.getImage(15);
                SpriteDrawer.getImage(31);
                SpriteDrawer.getImage(27);
                switch (stage) {
                    case 0:
                        // Only stage 0 replaces the static player with a new Player2; other stages
                        // keep the existing player and its stats.
                        player = new Player2(this);
                        player.resetPlayer(stage);

                        // Exit door and trigger zones for stage 0. Zone 0 sits at (80, 336) on
                        // terrain 1, zones 1 and 2 at y 312 on terrain 2; checkTriggers chooses
                        // the dialog each one opens.
                        doorPos[0] = 100;
                        doorPos[1] = 360;
                        doorPos[2] = 0;

                        triggerZones[0][0] = 80;
                        triggerZones[0][1] = 336;
                        triggerZones[0][2] = 1;
                        triggerZones[2][0] = 30;
                        triggerZones[2][1] = 312;
                        triggerZones[2][2] = 2;
                        triggerZones[1][0] = 100;
                        triggerZones[1][1] = 312;
                        triggerZones[1][2] = 2;
                        return false;
                    default:
                        return false;
                }
            // Step 3 clears the wave counters but leaves killCount, waveKilled and spawnDelay as
            // they are.
            case 3:
                waveIndex = 0;
                waveNumber = 0;
                waveEnemies = 0;
                waveTotal = 0;
                restart();
                break;
            case 6:
                loadLevel(stage);
                break;
            // Step 12 is the only step that returns true.
            case 12:
                camera.selectLevel(stage);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Reads a grid resource: a big-endian short row count, a short column count, then rows * cols
     * shorts in row-major order, so a 2x3 grid takes 4 + 12 bytes. On IOException it prints the
     * trace and returns what was built so far, or null if it failed before allocation; the stream
     * is closed only after a full read. A missing resource makes readShort throw
     * NullPointerException, which is not caught here.
     */
    public short[][] loadGrid(String fileName) {
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream(fileName));
        short rows = 0;
        short cols = 0;
        short tiles[][] = null;
        try {
            rows = input.readShort();
            cols = input.readShort();
            tiles = new short[rows][cols];
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    tiles[i][j] = input.readShort();
                }
            }
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return tiles;
    }

    /**
     * Reads a short row count followed by four bytes per row into a rows x 4 array. The outer
     * catch swallows any other exception, such as a missing resource or a negative count, so
     * callers get null or a partly filled array instead of an exception.
     */
    public byte[][] loadByteRows(String fileName) {
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream(fileName));   // 连接文件流
        byte data[][] = null;
        try {
            try {
                short rows = input.readShort();
                data = new byte[rows][4];
                for (int i = 0; i < rows; i++) {
                    data[i][0] = input.readByte();
                    data[i][1] = input.readByte();
                    data[i][2] = input.readByte();
                    data[i][3] = input.readByte();
                }
                input.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Same layout as loadByteRows, except that each of the four values in a row is a big-endian
     * short, so a row takes 8 bytes.
     */
    public short[][] loadRows(String fileName) {
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream(fileName));   // 连接文件流
        short data[][] = null;
        try {
            try {
                short rows = input.readShort();
                data = new short[rows][4];
                for (int i = 0; i < rows; i++) {
                    data[i][0] = input.readShort();
                    data[i][1] = input.readShort();
                    data[i][2] = input.readShort();
                    data[i][3] = input.readShort();
                }
                input.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Reads the same layout as loadByteRows, with the same error handling.
     */
    public byte[][] loadByteRows2(String fileName) {
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream(fileName));   // 连接文件流
        byte data[][] = null;
        try {
            try {
                short rows = input.readShort();
                data = new byte[rows][4];
                for (int i = 0; i < rows; i++) {
                    data[i][0] = input.readByte();
                    data[i][1] = input.readByte();
                    data[i][2] = input.readByte();
                    data[i][3] = input.readByte();
                }
                input.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Reads rows of varying length: a short row count, then for each row its own short length
     * followed by that many shorts. On IOException it returns the rows read so far, with the later
     * rows null.
     */
    public short[][] loadJagged(String fileName) {
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream(fileName));   // 连接文件流
        short rows = 0;
        short cols = 0;
        short[][] data = null;
        try {
            rows = input.readShort();
            data = new short[rows][];
            for (int i = 0; i < rows; i++) {
                cols = input.readShort();
                data[i] = new short[cols];
                for (int j = 0; j < cols; j++) {
                    data[i][j] = input.readShort();
                }
            }
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return data;
    }

    //加载关卡
    public void loadLevel(byte level) {
        // Builds the enemies for a stage from a table of 12-short rows, one Enemy per row through
        // Enemy.configure. Stage 0 gets an empty table, so enemies becomes a zero-length array
        // rather than null; a level above 7 leaves enemies null. Stages 1 to 6 each hold 15 rows
        // in five groups sharing the values in columns 9 and 10; stage 7 has one row.
        enemies = null;
        levelData = null;

        switch (level) {
            case 0:
                levelData = new short[][] { };
                break;
            case 1:
                levelData = new short[][] {
                        { 250, 1, 0, 0, 0, 1, 0, 4, -1, 130, 0, 0 },
                        { 570, 0, 1, 0, 0, 1, 0, 4, -1, 460, 1, 0 },
                        { 580, 2, 0, 0, 0, 1, 0, 4, -1, 460, 1, 0 },
                        { 930, 2, 0, 0, 0, 1, 0, 4, -1, 830, 2, 0 },
                        { 940, 1, 1, 0, 0, 1, 0, 4, -1, 830, 2, 0 },
                        { 950, 0, 0, 0, 0, 1, 0, 4, -1, 830, 2, 0 },
                        { 1285, 0, 1, 0, 0, 2, 0, 4, -1, 1150, 3, 0 },
                        { 1295, 2, 0, 0, 0, 1, 0, 4, -1, 1150, 3, 0 },
                        { 1300, 1, 0, 0, 0, 2, 0, 4, -1, 1150, 3, 1 },
                        { 1635, 1, 1, 0, 0, 2, 0, 4, -1, 1520, 4, 0 },
                        { 1650, 2, 0, 0, 0, 2, 0, 4, -1, 1520, 4, 0 },
                        { 1665, 0, 0, 0, 0, 2, 0, 4, -1, 1520, 4, 0 },
                        { 1665, 2, 0, 0, 0, 2, 0, 4, -1, 1520, 4, 1 },
                        { 1650, 1, 1, 0, 0, 2, 0, 4, -1, 1520, 4, 1 },
                        { 1635, 0, 0, 0, 0, 2, 0, 4, -1, 1520, 4, 1 } };
                break;
            case 2:
                levelData = new short[][] {
                        { 250, 1, 1, 0, 0, 2, 0, 4, -1, 130, 0, 0 },
                        { 570, 0, 1, 0, 0, 2, 0, 4, -1, 460, 1, 0 },
                        { 580, 2, 1, 0, 0, 2, 0, 4, -1, 460, 1, 0 },
                        { 930, 2, 1, 0, 0, 3, 0, 4, -1, 830, 2, 0 },
                        { 940, 1, 2, 0, 0, 2, 0, 4, -1, 830, 2, 0 },
                        { 950, 0, 1, 0, 0, 2, 0, 4, -1, 830, 2, 0 },
                        { 1285, 0, 1, 0, 0, 3, 0, 4, -1, 1150, 3, 0 },
                        { 1295, 2, 1, 0, 0, 2, 0, 4, -1, 1150, 3, 0 },
                        { 1300, 1, 2, 0, 0, 3, 0, 4, -1, 1150, 3, 1 },
                        { 1635, 1, 1, 0, 0, 3, 0, 4, -1, 1520, 4, 0 },
                        { 1650, 2, 1, 0, 0, 3, 0, 4, -1, 1520, 4, 0 },
                        { 1665, 0, 1, 0, 0, 2, 0, 4, -1, 1520, 4, 0 },
                        { 1665, 2, 2, 0, 0, 3, 0, 4, -1, 1520, 4, 1 },
                        { 1650, 1, 2, 0, 0, 3, 0, 4, -1, 1520, 4, 1 },
                        { 1635, 0, 1, 0, 0, 3, 0, 4, -1, 1520, 4, 1 } };
                break;
            case 3:
                levelData = new short[][] {
                        { 250, 1, 2, 0, 0, 3, 0, 4, -1, 130, 0, 0 },
                        { 570, 0, 2, 0, 0, 3, 0, 4, -1, 460, 1, 0 },
                        { 580, 2, 4, 0, 0, 3, 0, 4, -1, 460, 1, 0 },
                        { 930, 2, 7, 0, 0, 4, 0, 4, -1, 830, 2, 0 },
                        { 940, 1, 2, 0, 0, 4, 0, 4, -1, 830, 2, 0 },
                        { 950, 0, 4, 0, 0, 4, 0, 4, -1, 830, 2, 0 },
                        { 1285, 0, 7, 0, 0, 4, 0, 4, -1, 1150, 3, 0 },
                        { 1295, 2, 4, 0, 0, 4, 0, 4, -1, 1150, 3, 0 },
                        { 1300, 1, 4, 0, 0, 4, 0, 4, -1, 1150, 3, 1 },
                        { 1635, 1, 2, 0, 0, 4, 0, 4, -1, 1520, 4, 0 },
                        { 1650, 2, 2, 0, 0, 4, 0, 4, -1, 1520, 4, 0 },
                        { 1665, 0, 7, 0, 0, 4, 0, 4, -1, 1520, 4, 0 },
                        { 1665, 2, 4, 0, 0, 5, 0, 4, -1, 1520, 4, 1 },
                        { 1650, 1, 4, 0, 0, 5, 0, 4, -1, 1520, 4, 1 },
                        { 1635, 0, 7, 0, 0, 5, 0, 4, -1, 1520, 4, 1 } };
                break;
            case 4:
                levelData = new short[][] {
                        { 250, 1, 4, 0, 0, 3, 0, 4, -1, 130, 0, 0 },
                        { 570, 0, 4, 0, 0, 3, 0, 4, -1, 460, 1, 0 },
                        { 580, 2, 2, 0, 0, 3, 0, 4, -1, 460, 1, 0 },
                        { 930, 2, 4, 0, 0, 4, 0, 4, -1, 830, 2, 0 },
                        { 940, 1, 7, 0, 0, 4, 0, 5, -1, 830, 2, 0 },
                        { 950, 0, 4, 0, 0, 4, 0, 5, -1, 830, 2, 0 },
                        { 1285, 0, 2, 0, 0, 4, 0, 5, -1, 1150, 3, 0 },
                        { 1295, 2, 2, 0, 0, 4, 0, 6, -1, 1150, 3, 0 },
                        { 1300, 1, 4, 0, 0, 4, 0, 5, -1, 1150, 3, 1 },
                        { 1635, 1, 4, 0, 0, 4, 0, 5, -1, 1520, 4, 0 },
                        { 1650, 2, 4, 0, 0, 4, 0, 5, -1, 1520, 4, 0 },
                        { 1665, 0, 4, 0, 0, 4, 0, 5, -1, 1520, 4, 0 },
                        { 1665, 2, 7, 0, 0, 5, 0, 6, -1, 1520, 4, 1 },
                        { 1650, 1, 4, 0, 0, 5, 0, 6, -1, 1520, 4, 1 },
                        { 1635, 0, 7, 0, 0, 5, 0, 6, -1, 1520, 4, 1 } };
                break;
            case 5:
                levelData = new short[][] {
                        { 250, 1, 3, 0, 0, 3, 0, 6, -1, 130, 0, 0 },
                        { 570, 0, 3, 0, 0, 3, 0, 6, -1, 460, 1, 0 },
                        { 580, 2, 1, 0, 0, 3, 0, 6, -1, 460, 1, 0 },
                        { 930, 2, 6, 0, 0, 4, 0, 6, -1, 830, 2, 0 },
                        { 940, 1, 3, 0, 0, 4, 0, 6, -1, 830, 2, 0 },
                        { 950, 0, 3, 0, 0, 4, 0, 6, -1, 830, 2, 0 },
                        { 1285, 0, 6, 0, 0, 4, 0, 6, -1, 1150, 3, 0 },
                        { 1295, 2, 1, 0, 0, 4, 0, 6, -1, 1150, 3, 0 },
                        { 1300, 1, 6, 0, 0, 4, 0, 6, -1, 1150, 3, 1 },
                        { 1635, 1, 3, 0, 0, 4, 0, 7, -1, 1520, 4, 0 },
                        { 1650, 2, 1, 0, 0, 4, 0, 7, -1, 1520, 4, 0 },
                        { 1665, 0, 3, 0, 0, 4, 0, 6, -1, 1520, 4, 0 },
                        { 1665, 2, 6, 0, 0, 5, 0, 7, -1, 1520, 4, 1 },
                        { 1650, 1, 1, 0, 0, 5, 0, 7, -1, 1520, 4, 1 },
                        { 1635, 0, 6, 0, 0, 5, 0, 7, -1, 1520, 4, 1 } };
                break;
            case 6:
                levelData = new short[][] {
                        { 250, 1, 1, 0, 0, 3, 0, 7, -1, 130, 0, 0 },
                        { 570, 0, 1, 0, 0, 3, 0, 7, -1, 460, 1, 0 },
                        { 580, 2, 3, 0, 0, 3, 0, 7, -1, 460, 1, 0 },
                        { 930, 2, 6, 0, 0, 4, 0, 7, -1, 830, 2, 0 },
                        { 940, 1, 1, 0, 0, 4, 0, 7, -1, 830, 2, 0 },
                        { 950, 0, 3, 0, 0, 4, 0, 7, -1, 830, 2, 0 },
                        { 1285, 0, 3, 0, 0, 4, 0, 7, -1, 1150, 3, 0 },
                        { 1295, 2, 1, 0, 0, 4, 0, 7, -1, 1150, 3, 0 },
                        { 1300, 1, 1, 0, 0, 4, 0, 7, -1, 1150, 3, 1 },
                        { 1635, 1, 3, 0, 0, 4, 0, 8, -1, 1520, 4, 0 },
                        { 1650, 2, 6, 0, 0, 4, 0, 8, -1, 1520, 4, 0 },
                        { 1665, 0, 1, 0, 0, 4, 0, 8, -1, 1520, 4, 0 },
                        { 1665, 2, 3, 0, 0, 5, 0, 8, -1, 1520, 4, 1 },
                        { 1650, 1, 1, 0, 0, 5, 0, 8, -1, 1520, 4, 1 },
                        { 1635, 0, 6, 0, 0, 5, 0, 9, -1, 1520, 4, 1 } };
                break;
            case 7:
                levelData = new short[][] {
                        { 250, 1, 7, 0, 0, 3, 1, 7, -1, 130, 0, 0 } };
                break;
            default:
                break;
        }
        if (levelData != null) {
            for (int i = 0; i < levelData.length; i++) {  //整体往上移动60
                // Each call builds new array literals, so column 9 is lowered by 60 exactly once
                // per load; a row holding 130 there reaches configure as 70.
                levelData[i][9] -= 60;
            }
            enemies = new Enemy[levelData.length];
            for (int i = 0; i < levelData.length; i++) {
                enemies[i] = new Enemy(this);
                enemies[i].configure(levelData[i]);
            }
        }
        // The table is dropped once every Enemy has been configured from its row.
        levelData = null;
    }

    /**
     * Opens dialog index by switching GameCanvas to mode 60 with the counter, dialog line and
     * dialog position set to 0. Requests made in mode 61 are ignored.
     */
    public void changeScreen(int index) {
        if (GameCanvas.mode == 61) {
            return;
        }
        GameCanvas.counter = 0;
        GameCanvas.mode = 60;
        GameCanvas.dialogId = (byte) index;
        GameCanvas.dialogLine = 0;
        GameCanvas.dialogIndex = 0;
    }

    /**
     * Returns the index of the enemy with the smallest x, or -1 when no enemy has x below 1440 or
     * the array is empty; ties keep the lower index. enemies must not be null, and the index is
     * cast to byte.
     */
    public static byte findLeftmostEnemy() {
        byte index = -1;
        int min = 1440;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].x < min) {
                min = enemies[i].x;
                index = (byte) i;
            }
        }
        return index;
    }

    /**
     * Queues an effect record; sprite 50 is rejected, so such calls add nothing.
     */
    public static void addEffect(int x, int y, int sprite, int frame, byte zone) {
        if (sprite == 50) {
            return;
        }
        int effect[] = new int[6];
        effect[0] = x;
        effect[1] = y;
        effect[2] = sprite;
        effect[3] = frame;
        effect[4] = zone;
        effects.addElement(effect);
    }

    /**
     * Advances and draws each queued animation by its type in index 3, with index 2 as the frame
     * counter. Types 11 to 19 draw themselves, bump the counter, remove the entry after their last
     * frame and skip the rest of the loop; after each removal, --i keeps the next entry from being
     * skipped. Types 2 and 10 prepare their tables and go on to the shared end of the loop.
     */
    public final void drawAnimations(Graphics g) {
        for (int i = 0; i < animations.size(); i++) {
            int[] sprite = (int[]) animations.elementAt(i);
            int drawType = -1;
            byte[] assetY = null;
            switch (sprite[3]) {
                case 2: {
                    // Type 2 fills frame with five rects for drawSprite and draws one randomly
                    // picked part at its own offset; assetY holds just that pick.
                    frame = new byte[][] { { 0, 0, 42, 81 }, { 42, 0, 40, 40 }, { 42, 40, 5, 50 }, { 48, 40, 22, 22 }, { 0, 90, 64, 8 } };
                    byte pick = (byte) random(4);
                    assetY = new byte[] { pick };
                    offsetX = new byte[] { 0, 6, 41, 22, -17 };
                    offsetY = new byte[] { 0, -4, 6, -18, -34 };
                    drawSprite(sprite[0] + offsetX[pick], sprite[1] + offsetY[pick], pick, true);
                    break;
                }
                case 10:
                    // Type 10 plays four rects in order through the shared path with drawType 15;
                    // offsetsAlt and offsetX are the same array here, so direction does not change
                    // the x step.
                    frame = new byte[][] { { 0, 0, 56, 54 }, { 0, 69, 73, 65 }, { 56, 0, 79, 69 }, { 73, 69, 66, 62 } };
                    assetY = new byte[] { 0, 1, 2, 3 };
                    offsetsAlt = offsetX = new byte[] { 0, -8, -11, -5 };
                    offsetY = new byte[] { 0, 5, 7, 4 };
                    drawType = 15;
                    break;
                case 11:
                    // Two frames from image 52, each 55 pixels wide: counter 0 uses source x 0 and
                    // counter 1 uses x 55, after which the entry is removed.
                    SpriteDrawer.addSpriteRegion(52, sprite[0], sprite[1], sprite[2] * 55, 0, 55, 50, 36, (byte) 0, 100);
                    if (++sprite[2] >= 2) {
                        animations.removeElementAt(i);
                        --i;
                    }
                    continue;
                case 12:
                    // Shows a tip for 10 frames, passing indices 5 and 10 of the record.
                    gameCanvas.paintTip(0, 0, sprite[5], sprite[10]);
                    if (++sprite[2] == 10) {
                        animations.removeElementAt(i);
                        --i;
                    }
                    continue;
                case 13:
                    // Shows the pickup banner for 20 frames across the bottom 20 rows of the
                    // 240x320 view; the text is 获得 followed by the item's first name entry, in the
                    // colour chosen by the bonus field.
                    GameCanvas.drawSaveBox(MapScreen.cameraX, MapScreen.cameraY + 320 - 20, 240, 20, 3000, false,
                            "获得" + gameCanvas.itemNames[sprite[5]][0], gameCanvas.colorTable[sprite[6]]);
                    if (++sprite[2] == 20) {
                        animations.removeElementAt(i);
                        --i;
                    }
                    continue;
                case 14:
                    // Three body frames from image 56, each shifted by its offsetX, plus a fourth
                    // rect drawn 56 pixels above the anchor that rises 5 pixels per frame: at
                    // counter 2 it sits 66 pixels above.
                    frame = new byte[][] { { 0, 0, 60, 41 }, { 60, 0, 53, 68 }, { 0, 41, 35, 34 }, { 35, 68, 49, 24 } };
                    offsetsAlt = offsetX = new byte[] { -13, -9, 0 };
                    offsetY = new byte[] { 0, 0, 0 };
                    SpriteDrawer.addSpriteBytes(56, sprite[0] + offsetX[sprite[2]], sprite[1], frame[sprite[2]], 36, (byte) 0, 100);
                    SpriteDrawer.addSpriteBytes(56, sprite[0] - 3, sprite[1] - 56 - sprite[2] * 5, frame[3], 36, (byte) 0, 20);
                    if (++sprite[2] >= 3) {
                        animations.removeElementAt(i);
                        --i;
                    }
                    continue;
                case 15: {
                    // Four steps using Player2.hitboxTable entries 0, 1, 9 and 9; the x offsets
                    // depend on direction and the last two steps are 37 pixels higher. Frames are
                    // flipped when the direction is not 0.
                    byte[] asset = { 0, 1, 9, 9 };
                    if (sprite[4] == 0) {
                        offsetX = new byte[] { 0, 15, 42, 42 };
                    } else {
                        offsetX = new byte[] { 0, 13, 44, 44 };
                    }
                    offsetY = new byte[] { 0, 0, -37, -37 };
                    SpriteDrawer.addFramesBytes(Player2.hitboxTable[asset[sprite[2]]], Player2.pageTable, (byte) 50,
                            sprite[0] + offsetX[sprite[2]], sprite[1] + offsetY[sprite[2]], sprite[4] != 0, sprite[10]);
                    if (++sprite[2] >= asset.length) {
                        animations.removeElementAt(i);
                        --i;
                    }
                    continue;
                }
                case 16: {
                    byte[] asset = { 7, 7, 7, 8, 8 };
                    offsetX = new byte[] { 21, 21, 21, 21, 21 };
                    // Each of the five steps moves the entry 21 pixels before drawing, right for
                    // direction 0 and left otherwise, so it travels 105 pixels in all.
                    sprite[0] += (sprite[4] == 0) ? offsetX[sprite[2]] : -offsetX[sprite[2]];
                    SpriteDrawer.addFramesBytes(Player2.hitboxTable[asset[sprite[2]]], Player2.pageTable, (byte) 50,
                            sprite[0], sprite[1], sprite[4] != 0, sprite[10]);
                    if (++sprite[2] >= asset.length) {
                        animations.removeElementAt(i);
                        --i;
                    }
                    continue;
                }
                case 17: {
                    byte[] asset = { 2, 3 };
                    offsetX = new byte[] { 0, 4 };
                    offsetY = new byte[] { 0, 9 };
                    // The second step moves 4 pixels forward and 9 pixels down before drawing.
                    sprite[0] += (sprite[4] == 0) ? offsetX[sprite[2]] : -offsetX[sprite[2]];
                    sprite[1] += offsetY[sprite[2]];
                    SpriteDrawer.addFramesBytes(Player2.hitboxTable[asset[sprite[2]]], Player2.pageTable, (byte) 50,
                            sprite[0], sprite[1], sprite[4] != 0, sprite[10]);
                    if (++sprite[2] >= asset.length) {
                        animations.removeElementAt(i);
                        --i;
                    }
                    continue;
                }
                case 18: {
                    // Three steps using hitboxTable entries 6, 4 and 5 at direction-dependent x
                    // offsets.
                    byte[] asset = { 6, 4, 5 };
                    if (sprite[4] == 0) {
                        offsetX = new byte[] { 0, -24, 27 };
                    } else {
                        offsetX = new byte[] { 0, -30, -1 };
                    }
                    offsetY = new byte[] { 0, 0, 0 };
                    SpriteDrawer.addFramesBytes(Player2.hitboxTable[asset[sprite[2]]], Player2.pageTable, (byte) 50,
                            sprite[0] + offsetX[sprite[2]], sprite[1] + offsetY[sprite[2]], sprite[4] != 0, sprite[10]);
                    if (++sprite[2] >= asset.length) {
                        animations.removeElementAt(i);
                        --i;
                    }
                    continue;
                }
                case 19:
                    // Shows the number in index 6 rising 6 pixels per frame for four frames, 24
                    // pixels in all.
                    sprite[1] -= 6;
                    GameCanvas.drawNumber((byte) 44, sprite[6], sprite[0], sprite[1], 15, 20, 50);
                    if (++sprite[2] == 4) {
                        animations.removeElementAt(i);
                        --i;
                    }
                    continue;
                default:
                    break;
            }
            if (sprite[3] != 11 && sprite[3] != 9 && sprite[3] != 8 && sprite[3] != 4 && sprite[3] != 1 && sprite[3] != 2) {
                // Shared draw for types that reach this point (type 10 here). The position moves
                // by this frame's offset and the moved value is stored back, so the offsets add
                // up: for type 10 at direction 0 the x steps 0, -8, -11 and -5 total -24 and y
                // ends 16 lower. Rect bytes pass through SpriteDrawer.toUnsigned.
                SpriteDrawer.addSpriteRegion(drawType, sprite[0] += (sprite[4] == 0) ? offsetX[sprite[2]] : offsetsAlt[sprite[2]], sprite[1] += offsetY[sprite[2]],
                        SpriteDrawer.toUnsigned(frame[assetY[sprite[2]]][0]), SpriteDrawer.toUnsigned(frame[assetY[sprite[2]]][1]),
                        SpriteDrawer.toUnsigned(frame[assetY[sprite[2]]][2]), SpriteDrawer.toUnsigned(frame[assetY[sprite[2]]][3]),
                        4 | 32, (sprite[4] == 0 ? (byte) 0 : (byte) 1), sprite[10]);
            }
            // Shared-path animations end when the frame counter reaches assetY.length; type 1 also
            // ends as soon as the player leaves state 14. Type 2 has a single entry, so it lasts
            // one frame.
            if (sprite[3] == 1 && (++sprite[2] == assetY.length || player.facing != 14)) {
                animations.removeElementAt(i);
                --i;
            } else if (sprite[3] != 11 && sprite[3] != 1 && ++sprite[2] == assetY.length) {
                animations.removeElementAt(i);
                --i;
            }
        }
    }

    /**
     * True only in stage 0 while the player is on terrainClass 0 and overlaps the 22x50 box at
     * doorPos.
     */
    public boolean checkExit() {
        boolean hit = false;
        if (player.terrainClass == 0 && SpriteDrawer.overlaps(player.x, player.y, player.boxWidth, player.boxHeight, doorPos[0], doorPos[1], 22, 50)
                && stage == 0) {
            hit = true;
        }
        return hit;
    }

    /**
     * Draws the exit door as icon types 0 to 6 and then 5, bobbing it 0 to 2 pixels up, one step
     * per render; the eight steps repeat.
     */
    public void animateDoor() {
        byte doorFrame[] = { 0, 1, 2, 3, 4, 5, 6, 5 };
        byte door = doorFrame[doorFrameIndex];
        byte doorFlash[] = { 0, -1, -2, -1, 0, -1, -2, -1 };
        drawIcon(doorPos[0], doorPos[1] + doorFlash[doorFrameIndex], door, false);
        if (++doorFrameIndex >= doorFrame.length) {
            doorFrameIndex = 0;
        }
    }

    /**
     * Draws a composite icon from image 47. type must be 0 to 6, since any other value leaves
     * asset null and the loop throws NullPointerException. flip selects the alternate x byte and
     * swaps transform 0 with 1 and 2 with 3. A group {f, 5, -3, 9, 2} draws hudFrames[f] at (x +
     * 5, y - 3) with transform 2, or at (x + 9, y - 3) with transform 3 when flipped.
     */
    static public void drawIcon(int x, int y, int type, boolean flip) {
        byte[] asset = null;
        switch (type) {
            case 0:
                asset = new byte[] { 7, 0, 0, 11, 0, 7, 11, 0, 0, 1, 0, 0, -20, 0, 0, 1, 12, -31, 1, 0 };
                break;
            case 1:
                asset = new byte[] { 6, 0, 0, 12, 0, 6, 10, 0, 2, 1, 0, 0, -23, 0, 0, 2, 10, -28, 5, 0 };
                break;
            case 2:
                asset = new byte[] { 5, 2, 0, 11, 0, 5, 11, 0, 2, 1, 0, 0, -23, 0, 0, 3, 6, -23, 10, 0 };
                break;
            case 3:
                asset = new byte[] { 0, 0, -23, 0, 0, 4, 3, -25, 11, 0, 6, 0, 0, 12, 0, 6, 10, 0, 2, 1 };
                break;
            case 4:
                asset = new byte[] { 0, 0, -19, 0, 0, 7, 0, 0, 11, 0, 7, 11, 0, 0, 1 };
                break;
            case 5:
                asset = new byte[] { 0, 0, -23, 0, 0, 6, 10, 0, 2, 1, 6, 0, 0, 12, 0 };
                break;
            case 6:
                asset = new byte[] { 0, 0, -23, 0, 0, 5, 2, 0, 11, 0, 5, 11, 0, 2, 1 };
                break;
            default:
                break;
        }
        // 每 5 个字节一组：帧号、x、y、翻转时 x、变换
        for (int i = 0; i < asset.length; i += 5) {
            byte trans = 0;
            switch (asset[i + 4]) {
                case 0:
                    trans = (byte) (flip ? 1 : 0);
                    break;
                case 1:
                    trans = (byte) (flip ? 0 : 1);
                    break;
                case 2:
                    trans = (byte) (flip ? 3 : 2);
                    break;
                case 3:
                    trans = (byte) (flip ? 2 : 3);
                    break;
                default:
                    break;
            }

            int drawX = x + asset[i + (flip ? 3 : 1)];
            int drawY = y + asset[i + 2];

            SpriteDrawer.addSpriteBytes(47, drawX, drawY, hudFrames[asset[i]], 36, trans, 100);
        }
    }

    /**
     * Draws one of the three door rects from image 43 five pixels above y, always with transform
     * 1, at the given depth. The frame parameter hides the static frame table inside this method.
     */
    public void drawDoor(int x, int y, byte frame, int depth) {
        SpriteDrawer.addSpriteBytes(43, x, y - 5, frameRects[frame], 36, (byte) 1, depth);
    }

    /**
     * Runs every tick. In stage 0, reaching x 350 with player.visible false while any trigger is
     * unvisited opens dialog 6, and x 365 ends the stage; stage 7 ends at 375 and every other
     * stage at 1750. Ending a stage increments stage and switches GameCanvas to mode 15.
     */
    public void checkStageProgress() {
        switch (stage) {
            case 0:
                if ((triggerStates[0] == -1 || triggerStates[1] == -1 || triggerStates[2] == -1) && player.x >= 350 && !player.visible) {
                    changeScreen(6);
                }
                if (player.x >= 365) {
                    stage += 1;
                    GameCanvas.setMode((byte) 15);
                }
                break;
            case 7:
                if (player.x >= 375) {
                    stage += 1;
                    GameCanvas.setMode((byte) 15);
                }
                break;
            default:
                if (player.x >= 1750) {
                    stage += 1;
                    GameCanvas.setMode((byte) 15);
                }
                break;
        }
    }

    //播放动画
    public static final void addAnimation(int x, int y, int type, int dir, int item, int bonus, int enemyType) {
        // Records start with frame counter 0 and the fixed values 50, 30 and 0xffffff at indices 7
        // to 9.
        animations.addElement(new int[] { x, y, 0, type, dir, item, bonus, 50, 30, 0xffffff, enemyType });
    }

    /**
     * Queues drawing for each particle by kind. Kind 0 is a fixed 6x5 rect, kind 10 cycles four
     * frame groups through SpriteDrawer.addFrames, and kind 23 cycles three rects. Index 8 is the
     * animation counter and index 11 the depth; the kind value is also passed as the image id.
     */
    public void drawParticles() {
        int index = particles.size();
        for (int i = 0; i < index; i++) {
            int[] sprite = (int[]) particles.elementAt(i);
            switch (sprite[2]) {
                case 0:
                    // The transform is 0 when index 3 is -1 and 1 otherwise; kind 23 below uses 0
                    // when index 3 is 1.
                    SpriteDrawer.addSpriteRegion(sprite[2], sprite[0], sprite[1], 25, 9, 6, 5, 36, (sprite[3] == -1) ? (byte) 0 : (byte) 1, sprite[11]);
                    break;
                case 10: {
                    short[][] frames = { { 0, 21, 0, 0, 0, 10, 0, -1, 19, 0, 14, 22, -36, 17, 0, 14, 11, -25, 28, 0, 14, 3, -23, 36, 0, 14, 11, -17, 28, 0 },
                            { 1, 16, 0, 0, 0, 9, 0, 0, 21, 0, 15, 8, -38, 29, 0, 15, 0, -30, 37, 0 },
                            { 2, 15, 0, 0, 0, 8, 2, 0, 22, 0, 13, 0, -1, 37, 0, 12, 8, -20, 23, 0 },
                            { 3, 0, 0, 13, 0, 4, 25, 0, 0, 0 }, { 5, 0, 0, 0, 0 }, { 6, 0, -11, 0, 0, 11, 5, 0, 4, 0 },
                            { 7, 0, 0, 0, 0 } };
                    short[][] frameShorts = { { 0, 0, 19, 23 }, { 19, 0, 22, 30 }, { 41, 0, 23, 34 }, { 64, 0, 25, 40 },
                            { 76, 47, 13, 30 }, { 0, 23, 17, 54 }, { 18, 30, 14, 47 }, { 35, 36, 14, 28 }, { 52, 40, 14, 16 },
                            { 40, 65, 17, 12 }, { 49, 57, 21, 6 }, { 66, 66, 5, 11 }, { 69, 40, 7, 18 }, { 54, 37, 1, 1 },
                            { 55, 37, 1, 1 }, { 56, 37, 1, 1 } };
                    // The counter wraps at 4, so only the first four of the seven frame groups are
                    // shown.
                    sprite[8]++;
                    sprite[8] %= 4;
                    SpriteDrawer.addFrames(frames[sprite[8]], frameShorts, (byte) 10, sprite[0], sprite[1], sprite[3] == -1, sprite[11]);
                    break;
                }
                case 23: {
                    byte[][] asset = { { 1, 34, 11, 16 }, { 13, 35, 11, 15 }, { 27, 34, 11, 16 } };
                    sprite[8]++;
                    sprite[8] %= asset.length;
                    SpriteDrawer.addSpriteBytes(sprite[2], sprite[0], sprite[1], asset[sprite[8]], 36, (sprite[3] == 1) ? (byte) 0 : (byte) 1, sprite[11]);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public void drawSprites() {
        byte[][] asset = null;
        int index = sprites.size();
        for (int i = index - 1; i >= 0; i--) {
            int[] sprite = (int[]) sprites.elementAt(i);
            SpriteDrawer.addSpriteBytes(sprite[2], sprite[0], sprite[1], asset[sprite[8]], 36, (sprite[3] == 1) ? (byte) 0 : (byte) 1, sprite[11]);
        }
    }

    /**
     * Moves each particle one step, walking backwards so removals are safe, then drops any
     * particle whose position has left the 240x320 view.
     */
    public void updateParticles() {
        for (int i = particles.size() - 1; i >= 0; i--) {
            int[] sprite = (int[]) particles.elementAt(i);
            switch (sprite[2]) {
                case 0:
                    // Kinds 0 and 10 move index 4 pixels in the direction given by index 3; kind 0
                    // also moves index 5 pixels down.
                    if (sprite[3] == -1) {
                        sprite[0] -= sprite[4];
                    } else {
                        sprite[0] += sprite[4];
                    }
                    sprite[1] += sprite[5];
                    break;
                case 10:
                    if (sprite[3] == -1) {
                        sprite[0] -= sprite[4];
                    } else {
                        sprite[0] += sprite[4];
                    }
                    break;
                case 23: {
                    // Modes 0 to 4 move in a fixed direction: 0 up by index 5, 1 right and down, 2
                    // left and down, 3 right and up, 4 left and up. Mode -1 homes on the target
                    // point.
                    if (sprite[14] != -1) {
                        switch (sprite[14]) {
                            case 0:
                                sprite[1] -= sprite[5];
                                break;
                            case 1:
                                sprite[0] += sprite[4];
                                sprite[1] += sprite[5];
                                break;
                            case 2:
                                sprite[0] -= sprite[4];
                                sprite[1] += sprite[5];
                                break;
                            case 3:
                                sprite[0] += sprite[4];
                                sprite[1] -= sprite[5];
                                break;
                            case 4:
                                sprite[0] -= sprite[4];
                                sprite[1] -= sprite[5];
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // 沿直线飞向目标点 (sprite[12], sprite[13])
                    int distance = sqrt(distanceSq(sprite[0], sprite[1], sprite[12], sprite[13]));
                    // For homing, index 4 is the speed and index 5 the step count so far. steps is
                    // recomputed from the current distance each tick, and the particle is removed
                    // once the count reaches it. From (0,0) to (30,40) at speed 5: distance 50,
                    // steps 10, and step 0 stays at (0,0); on the next tick step 1 moves it 5
                    // along, to (3,4). The speed must be positive.
                    int steps = distance / sprite[4];
                    if (sprite[5] >= steps) {
                        sprite[5] = 0;
                        particles.removeElementAt(i);
                        continue;
                    }
                    // Only the entry for the current step is filled, and the particle takes that
                    // point.
                    int[][] path = new int[steps][];
                    path[sprite[5]] = lerp(sprite[0], sprite[1], sprite[12], sprite[13], distance, sprite[5] * sprite[4]);
                    sprite[0] = path[sprite[5]][0];
                    sprite[1] = path[sprite[5]][1];
                    ++sprite[5];
                    break;
                }
                default:
                    break;
            }
            if (sprite[0] > MapScreen.cameraX + 240 || sprite[0] < MapScreen.cameraX
                    || sprite[1] > MapScreen.cameraY + 320 || sprite[1] < MapScreen.cameraY) {
                particles.removeElementAt(i);
            }
        }
    }

    /**
     * Removes sprite records that lie fully outside the view, treating index 1 as the bottom edge,
     * index 7 as the height and index 6 as the width. With cameraX 100, a record at x 60 with
     * width 30 ends at 90 and is dropped.
     */
    public void cullSprites() {
        for (int i = sprites.size() - 1; i >= 0; i--) {
            int[] sprite = (int[]) sprites.elementAt(i);
            if (sprite[0] > MapScreen.cameraX + 240 || sprite[0] + sprite[6] < MapScreen.cameraX
                    || sprite[1] - sprite[7] > MapScreen.cameraY + 320 || sprite[1] < MapScreen.cameraY) {
                sprites.removeElementAt(i);
            }
        }
    }

    // 整数平方根（牛顿迭代）
    public static final int sqrt(int value) {
        // Integer square root by Newton's method on value times 10000 (times 100 above 10000),
        // scaled back at the end. Example: 2500 becomes 25,000,000, the iterates 6250, 5125, 5001
        // and 5000 settle at 5000, and 5000 / 100 = 50. The iteration starts at 10000 and stops
        // once it stops decreasing, so results never exceed 100 for inputs up to 10000, or 1000
        // above that. value * 100 overflows above 21474836. Zero and negative inputs return 0.
        int scale = 10000;
        if (value > 10000) {
            scale = 100;
        }
        if (value > 0) {
            int scaled = value * scale;
            int next = 10000;
            int current;
            do {
                current = next;
                next = scaled / next + next >> 1;
            } while (next < current);
            return current / (scale == 100 ? 10 : 100);
        }
        return 0;
    }

    public int distanceSq(int x1, int y1, int x2, int y2) {
        // Squared distance between two points; its sqrt is the distance used for homing.
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
    }

    public int[] lerp(int x1, int y1, int x2, int y2, int length, int step) {
        // Returns the point step units along the line from (x1, y1) toward (x2, y2), whose full
        // length is length; a length of 0 or less returns the start. For (0,0) to (30,40) with
        // length 50 and step 5, the point is (30*5/50, 40*5/50) = (3, 4).
        if (length <= 0) {
            return new int[] { x1, y1 };
        }
        int[] point = { 0, 0 };
        point[0] = (x2 - x1) * step / length + x1;
        point[1] = (y2 - y1) * step / length + y1;
        return point;
    }

    /**
     * Recounts the current wave from scratch each tick and does nothing while enemies is null.
     */
    public void updateWave() {
        if (enemies == null) {
            return;
        }
        waveEnemies = 0;
        waveTotal = 0;
        for (int i = 0; i < enemies.length; i++) {
            // For the current waveNumber, this counts every enemy whose waveSlot is not -1 into
            // waveTotal, and those in sub-wave waveIndex into waveEnemies. A dormant enemy
            // (drawIndex -1) is activated once player.x reaches its triggerX, which also sets
            // camera.followEnabled.
            if (enemies[i].wave == waveNumber && enemies[i].waveSlot != -1) {
                waveTotal++;
                if (enemies[i].waveSlot == waveIndex) {
                    waveEnemies++;
                    if (player.x >= enemies[i].triggerX && enemies[i].drawIndex == -1) {
                        enemies[i].drawIndex = 0;
                        camera.followEnabled = true;
                    }
                }
            }
        }
    }

    public void updateSpawnTimers() {
        updateWave();
        // While a wave runs, spawnDelay climbs to 15 and image 54 is drawn on even frameCounter
        // values, so the banner lasts 15 ticks after a wave starts.
        if (camera.followEnabled && spawnDelay < 15) {
            ++spawnDelay;
            if (frameCounter % 2 == 0) {
                SpriteDrawer.addSprite(54, MapScreen.cameraX + 120 + 30, MapScreen.cameraY + 40, 20, (byte) 0, 1000);
            }
        }

        if (enemies == null) {
            return;
        }

        for (int i = 0; i < enemies.length; i++) {
            // Enemies at drawIndex 0 whose HP is spent move to 1 and count toward both the
            // sub-wave and the wave.
            if (enemies[i].waveSlot != -1 && enemies[i].wave == waveNumber && enemies[i].waveSlot == waveIndex
                    && enemies[i].hp <= 0 && enemies[i].drawIndex == 0) {
                // This enemy is counted once, because drawIndex leaves 0 here.
                enemies[i].drawIndex = 1;
                ++killCount;
                ++waveKilled;
            }
            // These advance tests sit inside the enemy loop and use the counts from updateWave, so
            // they are checked again after each enemy. When the sub-wave's kills reach
            // waveEnemies, the next sub-wave starts. When the wave's kills reach waveTotal while a
            // wave runs, the next wave is selected, the banner restarts at 15 frames and following
            // stops.
            if (killCount >= waveEnemies) {
                killCount = 0;
                waveIndex++;
            }
            if (waveKilled >= waveTotal && camera.followEnabled) {
                killCount = 0;
                waveKilled = 0;
                waveIndex = 0;
                ++waveNumber;
                spawnDelay = 15;
                camera.followEnabled = false;
                scrollLeft = true;
                scrollRight = true;
            }
            // Scroll limits: with cameraX 100 and boxWidth 30, scrollLeft stays true while x is at
            // most 300, and scrollRight while x is at least 105. The flags change only while a
            // wave runs.
            if (camera.followEnabled) {
                if (player.x <= MapScreen.cameraX + 240 - player.boxWidth - 10) {
                    scrollLeft = true;
                } else {
                    scrollLeft = false;
                }
                if (player.x >= MapScreen.cameraX + 5) {
                    scrollRight = true;
                } else {
                    scrollRight = false;
                }
            }
        }
    }

    /**
     * Counts spawnDelay down while no wave runs, blinking between two rects of image 27 on
     * frameCounter parity; at 0 nothing is drawn.
     */
    public void drawTimer() {
        if (spawnDelay > 0 && !camera.followEnabled) {
            --spawnDelay;
            if (frameCounter % 2 == 0) {
                SpriteDrawer.addSpriteRegion(27, MapScreen.cameraX + 120 + 30, MapScreen.cameraY + 40, 0, 0, 32, 29, 20, (byte) 0, 1000);
            } else {
                SpriteDrawer.addSpriteRegion(27, MapScreen.cameraX + 120 + 30, MapScreen.cameraY + 40, 0, 29, 32, 33, 20, (byte) 0, 1000);
            }
        }
    }

    /**
     * Updates every enemy except dormant ones (drawIndex -1), so enemies not yet woken by
     * updateWave stay still.
     */
    public void updateEnemyAi() {
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i].drawIndex != -1) {
                    enemies[i].update();
                }
            }
        }
    }

    public void renderEnemies(Graphics g) {
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                // Calls Enemy.reset on every enemy at each render, dormant ones included.
                enemies[i].reset();
            }
        }
    }

    /**
     * Draws one of five composite parts from image 28, using the same five-byte group layout as
     * drawIcon but with rects from the static frame table, which drawAnimations type 2 fills just
     * before calling this. sprite must be 0 to 4.
     */
    public static void drawSprite(int x, int y, int sprite, boolean flip) {
        byte[] spriteFrame = null;
        switch (sprite) {
            case 0:
                spriteFrame = new byte[] { 0, 0, 0, 45, 0, 0, 45, 0, 0, 3 };
                break;
            case 1:
                spriteFrame = new byte[] { 1, 37, -37, 0, 0, 1, 0, 0, 37, 3 };
                break;
            case 2:
                spriteFrame = new byte[] { 2, 0, -50, 0, 0, 2, 0, 0, 0, 2 };
                break;
            case 3:
                spriteFrame = new byte[] { 3, 0, -21, 21, 0, 3, 0, 0, 21, 2, 3, 21, 0, 0, 3, 3, 21, -21, 0, 1 };
                break;
            case 4:
                spriteFrame = new byte[] { 4, 0, -3, 61, 0, 4, 61, 0, 0, 3 };
                break;
            default:
                break;
        }
        for (int i = 0; i < spriteFrame.length; i += 5) {
            byte mirror = 0;
            switch (spriteFrame[i + 4]) {
                case 0:
                    mirror = (byte) (flip ? 1 : 0);
                    break;
                case 1:
                    mirror = (byte) (flip ? 0 : 1);
                    break;
                case 2:
                    mirror = (byte) (flip ? 3 : 2);
                    break;
                case 3:
                    mirror = (byte) (flip ? 2 : 3);
                    break;
                default:
                    break;
            }

            int drawX = x + spriteFrame[i + (flip ? 3 : 1)];
            int drawY = y + spriteFrame[i + 2];
            SpriteDrawer.addSpriteBytes(28, drawX, drawY, frame[spriteFrame[i]], 36, mirror, 100);
        }
    }
}
