/**
 * Player actor run as a state machine: facing is the current state, nextState the requested one,
 * distance the frame within it and animFrame the sprite frame shown. visible true means facing
 * toward negative x.
 */
public final class Player2 extends Actor {

    // === Combat / state ===

    /** Damage-over-time ticks remaining; health drops by 5 every 10 ticks. */
    byte attackCooldown;

    /**
     * Set true by keys 49 and 51 when a jump starts from idle and false by key -1/50; states 7,
     * 10, 11 and 12 move sideways only while it is true, so a jump started with -1/50 rises
     * straight up.
     */
    boolean moveHeld;

    /** Combo step: 0 or 5; reset to 0 after the combo timer runs out. */
    byte comboStep;

    /** Frames since last combo input (window = 5). */
    byte comboTimer;

    /** Selects the longer charge windows while in state 9. */
    boolean extendedCombo = false;

    /**
     * Zeroed on each update spent in idle state 5.
     */
    byte frameOffset = 0;

    /** Charge stage for special ability (0 = none, up to 3). */
    byte chargeStage = 0;

    /**
     * resetPlayer puts this back to 30 on every reset.
     */
    static short baseHealth = 30;

    /**
     * drawEffects counts this down by one per call while positive and draws a bar 24 * flashTimer
     * / 20 px tall, so 20 gives the full 24 px and 10 gives 12 px; the sideways key handlers set
     * it to 0.
     */
    byte flashTimer;

    /** Pending action flag (-1 = none, 0/1/2 = buffered). */
    byte pendingAction = -1;

    /**
     * moveWithCollision sets this to 0 whenever it switches the player into falling state 10.
     */
    static byte attackCounter = 0;

    // === Statics ===

    public static GameScreen game;

    /**
     * moveWithCollision sets it true when it applies a horizontal move and false when the
     * horizontal probe is blocked; when the scroll flags refuse the move it keeps its previous
     * value. resetPlayer also sets it true.
     */
    public static boolean positionDirty = false;

    /**
     * Shared frame data that reset passes to SpriteDrawer.addFrames together with the spriteIndex
     * row of the current frame.
     */
    static short[][] spriteFrames;
    /**
     * Indexed by animFrame; the row picked is the frame list drawn for that sprite frame.
     */
    static short[][] spriteIndex;

    /** Per-frame offsets: [0] is stored in cooldown, [1] in level. */
    static byte[][] knockbackTable;

    static short[][] pageTable;

    static byte[][] hitboxTable;

    /**
     * setState copies the current facing here; falling state 10 reads it to reverse its sideways
     * drift when the fall began in knockback state 8.
     */
    public byte previousState;
    /**
     * setState writes the requested state here, and update copies it into facing before running
     * the state switch. A setState from handleKey therefore takes effect on the next update, and
     * one made inside the switch takes effect on the update after that.
     */
    public byte nextState;

    // === Physics ===

    int prevX;
    /**
     * prevX and prevY are copied from x and y at the start of each update, then shifted by the
     * per-frame draw offsets. They serve only as the draw position and as the anchor for effects;
     * x and y stay the world position.
     */
    int prevY;

    static byte maxSpeed = 127;

    /** Slope under the feet: -1, 0 (flat) or 1. */
    byte slopeDirection = 0;

    /**
     * Set inside moveWithCollision when the downward probe finds no ground or an upward move is
     * blocked, and read at the end of the same call: without a slope underfoot it switches to
     * falling state 10. It is cleared before the call returns.
     */
    boolean hitWall = false;

    /**
     * Added to 27 to form the draw layer of the knockback effect drawn in state 8.
     */
    byte attackVariant = 0;

    byte stunFrames = 0;

    boolean airborne = false;

    boolean invulnerable = false;

    static boolean cheatFlag = false;

    /** Ground snap mode: 0 snaps 1 px above the tile, otherwise 13 px. */
    byte verticalMode = 0;

    boolean pressedUp = false;

    boolean pressedDown = false;

    /**
     * Set when walking state 0 steps off the ground.
     */
    boolean landedOnGround = false;

    /**
     * Cleared whenever moveWithCollision lands the player on ground or a slope.
     */
    boolean fallingFlag = false;

    // === Stats ===

    byte damageScale = 1;

    byte speedScale = 1;

    byte attackSpeed = 0x14;

    byte comboWindow = 1;

    int bonusScore = 0;

    /** Current energy. */
    int energy = 0;

    /** Max energy for level. */
    int maxEnergy = 0;

    int maxLives = 3;

    /** GameCanvas names: the intro zeroes speedX and speedY, recalcStats sets equipAttack; nothing else reads them. */
    int speedX, speedY, equipAttack;

    /**
     * Cleared on each landing in moveWithCollision.
     */
    boolean stunned = false;

    /**
     * The game is stored in a static field, so every Player2 shares the game of the instance
     * constructed last; resetPlayer and moveWithCollision reach the camera and the spawn timer
     * through it.
     */
    public Player2(GameScreen game) {
        Player2.game = game;
    }

    /**
     * Take a hit reduced by {@code defense}; a result of zero or less becomes 1..3.
     * Enters state 8 with a hurt timer while health stays above zero.
     *
     * @param floor  true = floor damage, false = normal hit
     * @param amount raw damage
     */
    public void takeDamage(boolean floor, int amount) {
        // The timer is static on Actor and shared. A blocked hit returns before anything else, so
        // it shows no hit effect either.
        if (Actor.invulnerableTimer != 0) {
            return;
        }
        // The hit effect is anchored 23 px left of the draw position, lowered by actionCode.
        int sx = prevX - 23;
        int sy = prevY + actionCode;
        GameScreen.addAnimation(sx, sy, 2, 0, 0, 0, 100);
        // At level 2 (defense 20) a raw 25 costs 5 health, while a raw 15
        // gives -5 and is replaced by 1 + random(3).
        int dmg;
        if (floor) {
            dmg = amount - this.defense;
        } else {
            dmg = amount - this.defense;
        }
        if (dmg <= 0) {
            dmg = 1 + GameScreen.random(3);
        }
        // If hp is still positive the player enters hurt state 8 with
        // 20 ticks of invulnerability; otherwise update() switches to death state 6.
        this.hp -= dmg;
        if (this.hp > 0) {
            this.setState((byte) 8);
            Actor.invulnerableTimer = 20;
        }
    }

    /**
     * Apply level-scaled stats.
     */
    public void applyLevelStats(int level) {
        // Each level adds a fixed step to each stat: level 1 gives maxHp 345, energy 205 and
        // attack 10; level 3 gives maxHp 435, energy 215, and attack, defense and magicDefense 30
        // each, with magicAttack 60.
        this.maxHp = 345 + 45 * (level - 1);
        this.maxEnergy = 205 + (level - 1) * 5;
        this.baseAttack = 10 + 10 * (level - 1);
        this.defense = 10 + 10 * (level - 1);
        this.magicAttack = 40 + 10 * (level - 1);
        this.magicDefense = 10 + 10 * (level - 1);
        // The experience needed is (level + 1)(level + 6) * 100: level 1 needs 1400 and level 2
        // needs 2400.
        this.score = (level * level + 7 * level + 6) * 100;
    }

    /**
     * Rebuilds the player for a fresh start at the level held in speed, which levelUpIfReady
     * raises. Health and energy are refilled, the player stands on lane 1 at x 40 facing positive
     * x, and the intro's walk-in state 0 is requested.
     */
    public void resetPlayer(int unused) {
        this.applyLevelStats(this.speed);
        Player2.baseHealth = 30;
        // Current health starts full at the level's maxHp value.
        this.hp = this.maxHp;
        this.energy = this.maxEnergy;
        this.terrainClass = (byte) 0;
        this.actionCode = (byte) 4;
        this.setState((byte) 0); // walks in during the intro, which stops it at x > 40
        this.animFrame = (byte) 0;
        positionDirty = true;
        Actor.invulnerableTimer = 0;
        this.distance = (byte) 0;
        this.active = false;
        this.terrainClass = (byte) 2;
        this.walkSpeed = 8;
        this.x = -40;
        this.y = 311;
        this.x = 40;
        this.terrainClass = (byte) 1;
        // bonus, combo and multiplier hold the ground y of lanes 0, 1 and 2 (312, 288 and 264, 24
        // px apart). The lane-change keys copy them into y, and reset draws the shadow from them.
        this.bonus = 312;
        this.combo = 288;
        this.multiplier = 264;
        game.spawnTimer = 0x168;
        game.gameCanvas.recalcStats();
    }

    /**
     * Levels up once experience reaches score: plays effect 14, raises the level,
     * subtracts score and refills health and energy.
     */
    public void levelUpIfReady() {
        // At most one level is gained per call and the surplus carries over: 1500 at level 1
        // becomes level 2 with 100 left.
        if (this.experience >= this.score) {
            // The level-up effect is centred on the draw position and sits 5 px further right when
            // facing positive x.
            int px = GameScreen.player.prevX;
            int ox = this.visible ? 0 : 5;
            int py = GameScreen.player.prevY;
            py += GameScreen.player.actionCode;
            GameScreen.addAnimation(px + ox, py, 14, 0, 0, 0, 0x12c);
            // speed serves as the level number here and in resetPlayer.
            this.speed++;
            this.experience -= this.score;
            // The new stats are applied before the refill, so health and energy fill to the new
            // level's maxima.
            this.applyLevelStats(this.speed);
            this.hp = this.maxHp;
            this.energy = this.maxEnergy;
        }
    }

    /**
     * Called when moveWithCollision lands the player. Jump descent 12, falling 10 and death 6
     * restore gravity 10 and ground snap mode 0. Only 10 and 12 then switch to idle state 5 on
     * landing frame 29, with the draw x nudged 9 px when facing positive x.
     */
    private void resetActionState() {
        if (this.facing == 10 || this.facing == 12 || this.facing == 6) {
            this.gravity = 10;
            this.verticalMode = (byte) 0;
            if (this.facing != 6) {
                GameScreen.loaded = false;
                this.animFrame = 29;
                if (!this.visible) {
                    this.prevX = this.prevX + 9;
                }
                this.setState((byte) 5);
            }
        }
    }

    /**
     * Moves by (dx, dy) against the map, snapping to walls, floors and slopes.
     */
    public void moveWithCollision(int dx, int dy) {
        MapScreen cam = game.camera;
        // This loads the 33 x 50 box and the current frame's draw offsets before any probe; the
        // adjX choice below already depends on boxWidth.
        this.setLevel(this.animFrame);
        // Tests the leading edge: x + boxWidth when moving toward positive x, x itself toward
        // negative x, and with dx 0 the edge follows the facing. Both the foot point and the head
        // point (y - boxHeight) must be standable.
        int adjX = dx < 0 ? 0 : (dx == 0 ? (this.visible ? 0 : this.boxWidth) : this.boxWidth);
        int newX = this.x + dx + adjX;
        if (MapScreen.canStand(newX, this.y, this.terrainClass, this)
                && MapScreen.canStand(newX, this.y - this.boxHeight, this.terrainClass, this)) {
            // An accepted move is applied according to the scroll flags: with both set any dx is
            // applied, with only scrollRight only a move toward negative x, and with only
            // scrollLeft only a move toward positive x. With neither set x stays where it is.
            if (game.scrollLeft && game.scrollRight) {
                this.x = (short) (this.x + dx);
                positionDirty = true;
            } else {
                if (game.scrollRight && dx < 0) {
                    this.x = (short) (this.x + dx);
                    positionDirty = true;
                }
                if (game.scrollLeft && dx > 0) {
                    this.x = (short) (this.x + dx);
                    positionDirty = true;
                }
            }
        } else {
            // While GameScreen.isLocked is set a blocked move leaves x unsnapped.
            positionDirty = false;
            if (!GameScreen.isLocked) {
                if ((this.visible && this.facing != 8) || (!this.visible && this.facing == 8)) {
                    // A blocked move snaps x to the tile edge beside the wall, with the side
                    // reversed in knockback state 8, which moves backward. With a tile width of 24
                    // and a probe at 50, the left edge goes to 48 + 24 = 72. Otherwise the right
                    // edge sits 1 px before the tile, giving x = 48 - 33 - 1 = 14 for boxWidth 33.
                    this.x = (short) (((this.x + dx + adjX) / MapScreen.tileWidth) * MapScreen.tileWidth + MapScreen.tileWidth);
                } else if ((!this.visible && this.facing != 8) || (this.visible && this.facing == 8)) {
                    this.x = (short) (((this.x + dx + adjX) / MapScreen.tileWidth) * MapScreen.tileWidth - this.boxWidth - 1);
                }
            }
        }
        // The labelled block lets a clear upward move break out before the blocked-upward handling
        // below it runs.
        calc:
        {
            if (dy >= 0) {
                // In walking state 0 the ground is probed at x + dx, plus boxWidth when visible;
                // every other state probes under the centre of the box.
                int footX = this.facing == 0
                        ? (this.x + dx + (this.visible ? this.boxWidth : 0))
                        : (this.x + this.boxWidth / 2);
                // When resolveCollision returns false the player is landed on the top of the tile.
                if (!MapScreen.resolveCollision(footX, this.y + dy, this.terrainClass, this)) {
                    // Lands 1 px above the tile top: with a tile height of 24 and y + dy =
                    // 100 the result is 96 - 1 = 95.
                    this.y = (short) (((this.y + dy) / MapScreen.tileHeight) * MapScreen.tileHeight - 1);
                    this.resetActionState();
                    this.stunned = false;
                    this.fallingFlag = false;
                } else if (MapScreen.isTrigger(this.x + this.boxWidth / 2, this.y + dy)) {
                    if (this.verticalMode == 0) {
                        this.y = (short) (((this.y + dy) / MapScreen.tileHeight) * MapScreen.tileHeight - 1);
                    } else {
                        this.y = (short) (((this.y + dy) / MapScreen.tileHeight) * MapScreen.tileHeight - 13);
                    }
                    this.resetActionState();
                    this.stunned = false;
                    this.fallingFlag = false;
                } else {
                    // Nothing underneath, so the player falls freely. Unless locked or already in
                    // state 10, 9, 6 or 12, hitWall is set so that the end of this call switches
                    // to falling state 10; walking also marks landedOnGround.
                    this.y += dy;
                    if (!GameScreen.isLocked && this.facing != 10 && this.facing != 9 && this.facing != 6 && this.facing != 12) {
                        if (this.facing == 0) {
                            this.landedOnGround = true;
                        }
                        this.hitWall = true;
                    }
                }
            } else if (dy < 0) {
                // Rising requires both top corners of the box at the new height to be passable.
                // Stage 5 runs the same check 13 px lower instead of at the top.
                if (GameScreen.stage == 5
                        || (MapScreen.isPassable(this.x, this.y + dy - this.boxHeight)
                            && MapScreen.isPassable(this.x + this.boxWidth, this.y + dy - this.boxHeight))) {
                    if (GameScreen.stage != 5
                            || (MapScreen.isPassable(this.x, this.y + dy - this.boxHeight + 13)
                                && MapScreen.isPassable(this.x + this.boxWidth, this.y + dy - this.boxHeight + 13))) {
                        this.y += dy;
                        break calc;
                    }
                }
                // When blocked upward, death state 6 rises anyway; every other state sets hitWall,
                // which becomes a fall below.
                if (this.facing != 6) {
                    this.hitWall = true;
                } else {
                    this.y += dy;
                }
            }
        }
        if (dy >= 0 && MapScreen.isFlagOne(this.x + this.boxWidth / 2, this.y)) {
            if (this.verticalMode == 0) {
                if (!GameScreen.isLocked) {
                    this.resetActionState();
                    this.fallingFlag = false;
                }
                // Slope rising toward positive x: the surface is the 24-px cell bottom minus the x
                // offset in the cell. y 100 and centre x 30 give 96 + 24 - 6 - 1 = 113.
                // The 24 is fixed here, independent of tileHeight.
                this.y = (short) ((this.y / 24) * 24 + 24 - (this.x + this.boxWidth / 2) % 24 - 1);
            } else {
                // In the non-zero snap mode the player sits 12 px higher than in mode 0, 13 px
                // above the surface instead of 1.
                this.y = (short) ((this.y / 24) * 24 + 24 - (this.x + this.boxWidth / 2) % 24 - 13);
            }
            this.slopeDirection = -1;
        } else if (dy >= 0 && MapScreen.isFlagZero(this.x + this.boxWidth / 2, this.y)) {
            if (this.verticalMode == 0) {
                this.resetActionState();
                this.fallingFlag = false;
                // Slope rising toward negative x: the surface is the cell top plus the x offset in
                // the cell. With y 100 and centre x 30 this gives 96 + 6 - 1 = 101.
                this.y = (short) ((this.y / 24) * 24 + (this.x + this.boxWidth / 2) % 24 - 1);
            } else {
                this.y = (short) ((this.y / 24) * 24 + (this.x + this.boxWidth / 2) % 24 - 13);
            }
            this.slopeDirection = 1;
        } else {
            this.slopeDirection = 0;
            // On flat ground a hitWall raised above becomes falling state 10, except while locked
            // or in state 7.
            if (this.hitWall && !GameScreen.isLocked && this.facing != 7) {
                this.setState((byte) 10);
                Player2.attackCounter = 0;
            }
        }
        // Cleared so the next call starts with no pending fall.
        this.hitWall = false;
        // In mode 7 the player cannot move left of the camera's left edge.
        if (GameCanvas.mode == 7) {
            this.x = (short) Math.max(MapScreen.cameraX, this.x);
        }
        // Whatever the move, y is never left below 10.
        this.y = (short) Math.max(10, this.y);
    }

    /**
     * Starts the buffered special move unless in state 14.
     */
    public void processPendingAction() {
        if (this.pendingAction == -1 || this.facing == 14) {
            return;
        }
        // The buffer is cleared before the state is requested, so each buffered action starts
        // once. Buffer 0 leads to state 18, 1 to 19 and 2 to 20. reset calls this every frame, so
        // an action buffered during state 14 waits until that state's four updates end.
        switch (this.pendingAction) {
            case 0:
                this.pendingAction = -1;
                this.setState((byte) 18);
                break;
            case 1:
                this.pendingAction = -1;
                this.setState((byte) 19);
                break;
            case 2:
                this.pendingAction = -1;
                this.setState((byte) 20);
                break;
        }
    }

    /**
     * Counts down the damage-over-time timer, draining 5 health every 10 ticks.
     */
    public void tickHitTimer() {
        // The timer drains health each time it reaches a multiple of 10 on the way down: starting
        // at 30 it costs 5 at 20, 10 and 0, 15 in total. Starting at 25 costs the same.
        if (this.attackCooldown <= 0) {
            return;
        }
        this.attackCooldown--;
        if (this.attackCooldown % 10 == 0) {
            this.hp -= 5;
        }
    }

    /**
     * Counts down the flash timer, drawing its bar, then draws the HUD icon.
     */
    public void drawEffects() {
        if (this.flashTimer > 0) {
            this.flashTimer--;
            if (GameCanvas.frameCount % 2 == 0) {
                // Even frames take the bar from source row 0 and odd frames from row 24 of the
                // same column, so the bar alternates between the two images while it shrinks.
                SpriteDrawer.addSpriteRegion(30, MapScreen.cameraX + 6, MapScreen.cameraY + 320 - 28, 36, 0, 24, 24 * this.flashTimer / 20, 20, (byte) 0, 201);
            } else {
                SpriteDrawer.addSpriteRegion(30, MapScreen.cameraX + 6, MapScreen.cameraY + 320 - 28, 36, 24, 24, 24 * this.flashTimer / 20, 20, (byte) 0, 201);
            }
        }
        SpriteDrawer.addSpriteRegion(30, MapScreen.cameraX, MapScreen.cameraY + 320, 0, 0, 36, 39, 36, (byte) 0, 200);
    }

    /**
     * The per-frame pass, run beside update. It handles level-up, the health drain, HUD effects
     * and energy regeneration, then draws the sprite, the knockback effect and the shadow, and
     * starts any buffered special move.
     */
    public void reset() {
        this.levelUpIfReady();
        this.tickHitTimer();
        this.drawEffects();
        // Every 10th frame restores a fiftieth of maxEnergy: 205 / 50 = 4 at level 1. The clamp
        // after it keeps energy at or below the maximum.
        if (GameCanvas.frameCount % 10 == 0) {
            this.energy += this.maxEnergy / 50;
        }
        if (this.energy >= this.maxEnergy) {
            this.energy = this.maxEnergy;
        }
        // Death state 6 alternates frame 50 with real frames; returning here leaves the sprite,
        // the shadow and the buffered action out for those frames, so the dying player blinks.
        if (this.animFrame == 50) {
            return;
        }
        // The draw layer depends on the lane: lane 0 gives 40, lane 1 gives 30 and lane 2 gives
        // 20. The shadow uses two less than the sprite.
        int rv = 50;
        rv -= 10 * (this.terrainClass + 1);
        // takeDamage ignores hits while Actor.invulnerableTimer is nonzero and sets it to 20, and
        // update() counts it down. While it runs the sprite is drawn only on even values, so it blinks. At 0 the sprite is drawn except in state 8, and
        // frame 29 is always drawn.
        if ((Actor.invulnerableTimer > 0 && Actor.invulnerableTimer % 2 == 0) || (Actor.invulnerableTimer == 0 && this.facing != 8) || this.animFrame == 29) {
            SpriteDrawer.addFrames(spriteIndex[this.animFrame], spriteFrames, (byte) 46, this.prevX, this.prevY + this.actionCode, this.visible, rv);
        }
        // The shadow row is the lane's ground y plus 24 plus actionCode; on lane 1 with actionCode
        // 4 it is 288 + 24 + 4 = 316.
        short yOff = 0;
        int rise = 0;
        if (this.terrainClass == 0) {
            yOff = (short) (this.bonus + 24 + this.actionCode);
        } else if (this.terrainClass == 1) {
            yOff = (short) (this.combo + 24 + this.actionCode);
        } else if (this.terrainClass == 2) {
            yOff = (short) (this.multiplier + 24 + this.actionCode);
        }
        // In knockback state 8 each of its three frames draws its own effect region beside the
        // box, mirrored by visible. rise stays 0 here, so by is 16 and lifts the region 16 px.
        if (this.facing == 8) {
            int by = (byte) Math.abs((rise - 32) / 2);
            switch (this.distance) {
                case 0:
                    SpriteDrawer.addSpriteRegion(8, this.x + (this.visible ? -39 : this.boxWidth), this.y + this.actionCode - by, 0, 0, 39, 30, 36, this.visible ? (byte) 0 : (byte) 1, 27 + this.attackVariant);
                    break;
                case 1:
                    SpriteDrawer.addSpriteRegion(8, this.prevX + (!this.visible ? -50 : this.boxWidth), this.y + this.actionCode - by, 75, 0, 50, 32, 36, this.visible ? (byte) 0 : (byte) 1, 27 + this.attackVariant);
                    break;
                case 2:
                    SpriteDrawer.addSpriteRegion(8, this.prevX + (!this.visible ? -36 : this.boxWidth), this.y + this.actionCode - by, 39, 0, 36, 27, 36, this.visible ? (byte) 0 : (byte) 1, 27 + this.attackVariant);
                    break;
            }
        }
        this.processPendingAction();
        // Horizontal offset of the shadow under the sprite, chosen by state and facing; states
        // without their own case use -15.
        byte f = 0;
        switch (this.facing) {
            case 0:
                f = (byte) (!this.visible ? -30 : 0);
                break;
            case 13:
                f = (byte) (this.visible ? 2 : -15);
                break;
            case 15:
                f = (byte) (this.visible ? -10 : -20);
                break;
            default:
                f = -15;
                break;
        }
        SpriteDrawer.addShape((byte) 2, this.x + f, yOff + 5, 45, 15, 0, 360, true, 36, 5262149, rv - 2);
    }

    public void update() {
        if (this.active) {
            return;
        }
        // Because nextState is copied into facing further down, a player at zero health switches
        // to death state 6 during this same update.
        if (this.hp <= 0 && this.facing != 6) {
            this.setState((byte) 6);
        }
        this.prevX = this.x;
        this.prevY = this.y;
        // A first press sets comboStep to 5. After that the timer counts updates, and on the sixth
        // update both are reset, so a second press must land within five updates to count as the
        // combo.
        if (this.comboStep == 5) {
            this.comboTimer++;
            if (this.comboTimer > 5) {
                this.comboStep = (byte) 0;
                this.comboTimer = (byte) 0;
            }
        }
        if (Actor.invulnerableTimer > 0) {
            Actor.invulnerableTimer--;
        }
        if (this.facing != this.nextState) {
            this.facing = this.nextState;
        }
        switch (this.facing) {
            case 0:
                // Each state indexes its frame tables with distance, which setState resets to 0,
                // so a new state always starts from its first entry. Walking loops frames 2 to 10
                // by wrapping distance.
                this.auxData = new byte[] { 2, 3, 4, 5, 6, 7, 8, 9, 10 };
                this.animFrame = this.auxData[this.distance];
                // Walks walkSpeed px per update, toward negative x when visible, and pushes down 8 to
                // detect leaving the ground.
                this.moveWithCollision(this.visible ? -this.walkSpeed : this.walkSpeed, 8);
                this.distance++;
                if (this.distance >= this.auxData.length) {
                    this.distance = 0;
                }
                break;
            case 5:
                // Idle loops frames 0, 0, 1, 1 and pushes down 8 px each update, so standing over
                // empty ground starts a fall.
                this.auxData = new byte[] { 0, 0, 1, 1 };
                this.animFrame = this.auxData[this.distance];
                this.frameOffset = (byte) 0;
                this.moveWithCollision(0, 8);
                this.distance++;
                if (this.distance >= this.auxData.length) {
                    this.distance = 0;
                }
                break;
            case 6:
                // After its nine frames, death raises GameMIDlet.soundLevel back from 200 to 100
                // and switches to mode 15.
                this.auxData = new byte[] { 42, 50, 42, 50, 43, 50, 43, 50, 43 };
                this.animFrame = this.auxData[this.distance];
                GameMIDlet.soundLevel = 200;
                this.distance++;
                if (this.distance >= this.auxData.length) {
                    GameCanvas.setMode((byte) 15);
                    GameMIDlet.soundLevel = 100;
                }
                break;
            case 7:
                // For the first two updates the player rises 4 px, then falls 15 px per update;
                // the draw x shifts by 10 on those two frames only. The state ends in falling
                // state 10.
                this.auxData = new byte[] { 37, 37, 49, 49 };
                this.animFrame = this.auxData[this.distance];
                if (this.visible) {
                    this.frames = new byte[] { 10, 10, 0, 0 };
                } else {
                    this.frames = new byte[] { -10, -10, 0, 0 };
                }
                if (this.distance >= 2) {
                    this.moveWithCollision(this.moveHeld ? (this.visible ? -this.walkSpeed : this.walkSpeed) : 0, 15);
                } else {
                    this.moveWithCollision(this.moveHeld ? (this.visible ? -this.walkSpeed : this.walkSpeed) : 0, -4);
                }
                this.prevX += this.frames[this.distance];
                this.prevY = this.y;
                this.distance++;
                if (this.distance >= this.auxData.length) {
                    this.setState((byte) 10);
                }
                break;
            case 8:
                this.auxData = new byte[] { 41, 41, 41 };
                this.soundIds = new byte[] { 2, 3, 4 };
                this.animFrame = this.auxData[this.distance];
                // Knockback moves half of walkSpeed against the facing (4 px at walkSpeed 8) while
                // rising 2, 3 and 4 px, then falls into state 10.
                this.moveWithCollision(this.visible ? (this.walkSpeed / 2) : (-this.walkSpeed / 2), -this.soundIds[this.distance]);
                this.distance++;
                if (this.distance >= this.auxData.length) {
                    this.setState((byte) 10);
                }
                break;
            case 9:
                // The attack draws the sprite 16 px forward on each of its five frames without
                // moving x, then returns to idle state 5.
                this.auxData = new byte[] { 13, 14, 13, 14, 24 };
                if (this.visible) {
                    this.frames = new byte[] { 16, 16, 16, 16, 16 };
                } else {
                    this.frames = new byte[] { -16, -16, -16, -16, -16 };
                }
                this.animFrame = this.auxData[this.distance];
                this.prevX += this.frames[this.distance];
                this.moveWithCollision(0, 1);
                this.distance++;
                if (this.distance >= this.auxData.length) {
                    this.setState((byte) 5);
                }
                break;
            case 10:
                // Falling lasts until moveWithCollision lands the player and resetActionState
                // switches to idle. moveHeld adds a 1 px drift, reversed after knockback.
                this.animFrame = 28;
                if (this.previousState == 8) {
                    this.moveWithCollision(this.moveHeld ? (this.visible ? 1 : -1) : 0, 9);
                } else {
                    this.moveWithCollision(this.moveHeld ? (this.visible ? -1 : 1) : 0, 9);
                }
                break;
            case 11:
                // The jump rises 9 px per update for five updates (45 px) while changing to frame
                // 40; state 12 then falls 9 px for three updates before falling state 10 takes
                // over.
                this.auxData = new byte[] { 27, 27, 27, 40, 40 };
                this.animFrame = this.auxData[this.distance];
                this.moveWithCollision(this.moveHeld ? (this.visible ? -this.walkSpeed : this.walkSpeed) : 0, -9);
                this.distance++;
                if (this.distance >= this.auxData.length) {
                    this.setState((byte) 12);
                }
                break;
            case 12:
                this.auxData = new byte[] { 40, 40, 28 };
                this.animFrame = this.auxData[this.distance];
                this.moveWithCollision(this.moveHeld ? (this.visible ? (-this.walkSpeed / 2) : (this.walkSpeed / 2)) : 0, 9);
                this.distance++;
                if (this.distance >= this.auxData.length) {
                    this.setState((byte) 10);
                }
                break;
            case 13:
                // The dash covers walkSpeed px per update for six updates, 48 px at walkSpeed 8,
                // then returns to idle.
                this.auxData = new byte[] { 46, 46, 46, 46, 46, 46 };
                this.animFrame = this.auxData[this.distance];
                this.moveWithCollision(this.visible ? -this.walkSpeed : this.walkSpeed, 1);
                this.distance++;
                if (this.distance >= this.auxData.length) {
                    this.setState((byte) 5);
                }
                break;
            case 14:
                // Spawns effect 15 on its first update and holds frame 0 for four updates;
                // processPendingAction ignores the buffer for this whole time.
                this.auxData = new byte[] { 0, 0, 0, 0 };
                if (this.distance == 0) {
                    GameScreen.addAnimation(this.x + (this.visible ? -48 : -43), this.y + 47, 15, this.visible ? 1 : 0, 2, 1, 100);
                }
                this.animFrame = this.auxData[this.distance];
                this.distance++;
                if (this.distance >= this.auxData.length) {
                    this.setState((byte) 5);
                }
                break;
            case 15:
                // Eight frames with only a 1 px downward probe, then idle.
                this.auxData = new byte[] { 30, 31, 30, 31, 11, 12, 13, 14 };
                this.animFrame = this.auxData[this.distance];
                this.moveWithCollision(0, 1);
                this.distance++;
                if (this.distance >= this.auxData.length) {
                    this.setState((byte) 5);
                }
                break;
            case 16:
                // Sixteen frames that stand still until the last two, which move 15 and then 10 px
                // forward and lift the drawing 30 and 13 px.
                this.auxData = new byte[] { 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26 };
                this.animFrame = this.auxData[this.distance];
                this.frames = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 15, 10 };
                this.soundIds = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 30, 13 };
                this.prevY -= this.soundIds[this.distance];
                this.moveWithCollision(this.visible ? -this.frames[this.distance] : this.frames[this.distance], 1);
                this.distance++;
                if (this.distance >= this.auxData.length) {
                    this.setState((byte) 10);
                }
                break;
            case 17:
                // Seven frames that move 5 px per frame on frames 1 to 4 while lifting the drawing
                // by 14 to 19 px, then idle.
                this.auxData = new byte[] { 32, 34, 35, 36, 37, 39, 38 };
                this.animFrame = this.auxData[this.distance];
                if (!this.visible) {
                    this.frames = new byte[] { 0, 5, 5, 5, 5, 0, 5 };
                } else {
                    this.frames = new byte[] { 0, -5, -5, -5, -5, 0, 0 };
                }
                this.soundIds = new byte[] { 0, -14, -17, -18, -19, 0, 0 };
                this.prevY += this.soundIds[this.distance];
                this.moveWithCollision(this.frames[this.distance], 1);
                this.distance++;
                if (this.distance >= this.auxData.length) {
                    this.setState((byte) 5);
                }
                break;
            case 18:
                // Spawns effect 16 on the third update, 115 px to the left when facing negative x
                // and 45 px to the right otherwise, then returns to idle after seven frames.
                this.auxData = new byte[] { 36, 37, 38, 38, 38, 38, 38 };
                this.animFrame = this.auxData[this.distance];
                this.soundIds = new byte[] { 0, 5, 0, 0, 0, 0, 0 };
                if (!this.visible) {
                    this.frames = new byte[] { 0, 5, 0, 0, 0, 0, 10 };
                } else {
                    this.frames = new byte[] { 0, -5, 0, 0, 0, 0, 0 };
                }
                this.prevY -= this.soundIds[this.distance];
                if (this.distance == 2) {
                    GameScreen.addAnimation(this.x + (this.visible ? -115 : 45), this.y + 25, 16, this.visible ? 1 : 0, 2, 1, 100);
                }
                this.moveWithCollision(this.frames[this.distance], 1);
                this.distance++;
                if (this.distance >= this.auxData.length) {
                    this.setState((byte) 5);
                }
                break;
            case 19:
                // Moves walkSpeed forward each update, spawns effect 17 on the second update and
                // lifts the drawing 21, 42 and 29 px, then falls into state 10.
                this.auxData = new byte[] { 25, 44, 44 };
                this.soundIds = new byte[] { 21, 42, 29 };
                // This moves before animFrame is set below, so setLevel inside uses the previous
                // frame's animFrame and offsets.
                this.moveWithCollision(this.visible ? -this.walkSpeed : this.walkSpeed, 1);
                if (this.distance == 1) {
                    GameScreen.addAnimation(this.x + (this.visible ? -25 : -32), this.y + 17, 17, this.visible ? 1 : 0, 2, 1, 30);
                }
                this.animFrame = this.auxData[this.distance];
                this.prevY -= this.soundIds[this.distance];
                this.distance++;
                if (this.distance >= this.auxData.length) {
                    this.setState((byte) 10);
                }
                break;
            case 20:
                // Spawns effect 18 on the second update and returns to idle after four frames,
                // without moving.
                this.auxData = new byte[] { 48, 45, 45, 45 };
                if (this.distance == 1) {
                    GameScreen.addAnimation(this.x + (this.visible ? -32 : -8), this.y + 28, 18, this.visible ? 1 : 0, 2, 1, 30);
                }
                this.animFrame = this.auxData[this.distance];
                this.distance++;
                if (this.distance >= this.auxData.length) {
                    this.setState((byte) 5);
                }
                break;
            case 21:
                this.auxData = new byte[] { 47, 47, 47, 47, 47, 47, 47, 47, 47, 47, 47, 47 };
                if (this.visible) {
                    this.frames = new byte[] { -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5 };
                } else {
                    this.frames = new byte[] { 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 };
                }
                this.soundIds = new byte[] { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 };
                // Only the drawing moves, 5 or 7 px sideways and 4 px down for 12 frames;
                // x is unchanged.
                this.prevX += this.frames[this.distance];
                this.prevY += this.soundIds[this.distance];
                this.animFrame = this.auxData[this.distance];
                this.distance++;
                if (this.distance >= this.auxData.length) {
                    this.setState((byte) 5);
                }
                break;
        }
        // Applies the current frame's horizontal draw offset as loaded by setLevel: the level
        // column when visible is true, the cooldown column otherwise. prevX is only a draw
        // position; x stays the world x.
        this.prevX += this.visible ? -this.level : -this.cooldown;
    }

    /**
     * Key codes come in pairs with the same effect: -5 with 53, -4 with 54, -3 with 52, -2 with 56
     * and -1 with 50. What a key does depends on the current facing state, and most actions start
     * only from idle state 5. Keys that request a state take effect at the next update.
     */
    public void handleKey(int key) {
        if (this.active) {
            return;
        }
        switch (key) {
            default:
                break;
            case -5:
            case 53:
                switch (this.facing) {
                    default:
                        break;
                    case 5:
                        // From idle an exit takes priority; otherwise collectItems is tried only
                        // when checkTriggers returns false, and the attack starts only when
                        // neither succeeds. A raised gameOver flag is consumed here, advancing the
                        // stage and switching to mode 15.
                        if (game.checkExit()) {
                            GameCanvas.setMode((byte) 73);
                        } else if (!game.checkTriggers() && !game.collectItems()) {
                            this.setState((byte) 9);
                        }
                        if (GameScreen.gameOver) {
                            GameScreen.gameOver = false;
                            GameScreen.stage++;
                            GameCanvas.setMode((byte) 15);
                        }
                        break;
                    // During an attack, each press inside the current window advances chargeStage
                    // by one: distance 0 to 3, then 4 to 5, then 6 to 8, or 0 to 3, 4 to 10 and 11
                    // to 15 with extendedCombo. A press outside the window changes nothing;
                    // pressing at distance 2 and then at 4 reaches stage 2.
                    case 9:
                        if (!this.extendedCombo) {
                            switch (this.chargeStage) {
                                default:
                                    break;
                                case 0:
                                    if (this.distance < 4) {
                                        this.chargeStage = 1;
                                    }
                                    break;
                                case 1:
                                    if (this.distance >= 4 && this.distance < 6) {
                                        this.chargeStage = 2;
                                    }
                                    break;
                                case 2:
                                    if (this.distance >= 6 && this.distance < 9) {
                                        this.chargeStage = 3;
                                    }
                                    break;
                            }
                            break;
                        } else {
                            switch (this.chargeStage) {
                                default:
                                    break;
                                case 0:
                                    if (this.distance < 4) {
                                        this.chargeStage = 1;
                                    }
                                    break;
                                case 1:
                                    if (this.distance >= 4 && this.distance < 11) {
                                        this.chargeStage = 2;
                                    }
                                    break;
                                case 2:
                                    if (this.distance >= 11 && this.distance < 16) {
                                        this.chargeStage = 3;
                                    }
                                    break;
                            }
                            break;
                        }
                }
                break;
            case -4:
            case 54:
                int i;
                switch (this.facing) {
                    default:
                        break;
                    case 5:
                    case 21:
                        if (this.facing != 21) {
                            // If an enemy is in state 24 and the player faces negative x, the
                            // player enters state 21 and the key does nothing more; facing
                            // positive x instead clears flashTimer for each such enemy.
                            for (i = 0; i < GameScreen.enemies.length; i++) {
                                if (GameScreen.enemies[i].facing == 24) {
                                    if (this.visible) {
                                        this.setState((byte) 21);
                                        return;
                                    } else if (!this.visible) {
                                        this.flashTimer = (byte) 0;
                                    }
                                }
                            }
                        }
                        // Turning around cancels a pending combo. The first press then walks and
                        // opens the window; a second press within it requests dash state 13.
                        if (this.visible) {
                            this.comboStep = (byte) 0;
                        }
                        this.visible = false;
                        if (this.comboStep == 0) {
                            this.setState((byte) 0);
                            this.comboStep = (byte) 5;
                        } else if (this.comboStep == 5) {
                            this.setState((byte) 13);
                        }
                        break;
                    // In the air the key only turns the player to face positive x.
                    case 10:
                    case 11:
                    case 12:
                        this.visible = false;
                        break;
                    case 14:
                        // In state 14 it costs 20 energy to buffer action 0 (state 18) facing
                        // positive x; with less energy the press is ignored.
                        if (this.energy >= 20) {
                            this.visible = false;
                            this.pendingAction = (byte) 0;
                            this.energy -= 20;
                        }
                        break;
                }
                break;
            case -3:
            case 52:
                switch (this.facing) {
                    default:
                        break;
                    case 5:
                    case 21:
                        if (this.facing != 21) {
                            // Mirror of the -4/54 case for the opposite facing: an enemy in state
                            // 24 triggers state 21 when the player faces positive x.
                            for (i = 0; i < GameScreen.enemies.length; i++) {
                                if (GameScreen.enemies[i].facing == 24) {
                                    if (!this.visible) {
                                        this.setState((byte) 21);
                                        return;
                                    } else if (this.visible) {
                                        this.flashTimer = (byte) 0;
                                    }
                                }
                            }
                        }
                        if (!this.visible) {
                            this.comboStep = (byte) 0;
                        }
                        this.visible = true;
                        if (this.comboStep == 0) {
                            this.setState((byte) 0);
                            this.comboStep = (byte) 5;
                        } else if (this.comboStep == 5) {
                            this.setState((byte) 13);
                        }
                        break;
                    case 10:
                    case 11:
                    case 12:
                        this.visible = true;
                        break;
                    case 14:
                        if (this.energy >= 20) {
                            this.visible = true;
                            this.pendingAction = (byte) 0;
                            this.energy -= 20;
                        }
                        break;
                }
                break;
            case -2:
            case 56:
                // A double press drops one lane: lane 2 moves to lane 1's y (264 to 288) and lane
                // 1 to lane 0's, each with effect 11 and a fall. On lane 0 the second press only
                // closes the combo.
                switch (this.facing) {
                    default:
                        break;
                    case 5:
                    case 10:
                    case 11:
                    case 12:
                        if (this.comboStep == 0) {
                            this.comboStep = (byte) 5;
                        } else if (this.comboStep == 5) {
                            this.comboStep = (byte) 0;
                            switch (this.terrainClass) {
                                default:
                                    break;
                                case 1:
                                    this.terrainClass = (byte) 0;
                                    this.y = this.bonus;
                                    GameScreen.addAnimation(this.prevX + (this.visible ? 0 : -10), this.prevY + this.actionCode + 4, 11, this.visible ? 0 : 1, 0, 0, 100);
                                    this.setState((byte) 10);
                                    break;
                                case 2:
                                    this.terrainClass = (byte) 1;
                                    this.y = this.combo;
                                    GameScreen.addAnimation(this.prevX + (this.visible ? 0 : -10), this.prevY + this.actionCode + 4, 11, this.visible ? 0 : 1, 0, 0, 100);
                                    this.setState((byte) 10);
                                    break;
                            }
                        }
                        break;
                }
                break;
            case -1:
            case 50:
                // From idle this requests jump state 11 with no drift. Because facing changes only
                // at the next update, the lane climb below runs only when the key is pressed
                // during a jump already under way: lane 0 goes to 1 and lane 1 to 2, while lane 2
                // cannot climb.
                switch (this.facing) {
                    default:
                        break;
                    case 5:
                    case 10:
                    case 11:
                    case 12:
                        this.moveHeld = false;
                        if (this.facing == 5) {
                            this.setState((byte) 11);
                        }
                        if (this.facing == 11 && this.terrainClass != 2) {
                            switch (this.terrainClass) {
                                default:
                                    break;
                                case 0:
                                    this.terrainClass = (byte) 1;
                                    this.y = this.combo;
                                    break;
                                case 1:
                                    this.terrainClass = (byte) 2;
                                    this.y = this.multiplier;
                                    break;
                            }
                            this.setState((byte) 10);
                            GameScreen.addAnimation(this.prevX + (this.visible ? 3 : 0), this.prevY + this.actionCode + 4 - 40, 11, this.visible ? 0 : 1, 0, 0, 100);
                        }
                        break;
                }
                break;
            // From idle only, this requests state 14, the window in which the special keys buffer
            // an action.
            case 42:
                if (this.facing == 5) {
                    this.setState((byte) 14);
                }
                break;
            // Costs 40 energy and works only from idle.
            case 48:
                switch (this.facing) {
                    default:
                        break;
                    case 5:
                        if (this.energy >= 40) {
                            this.setState((byte) 16);
                            this.energy -= 40;
                        }
                        break;
                }
                break;
            // Turns the player toward negative x in any state. From idle it starts a jump that
            // drifts sideways; in state 14 it buffers action 1 (state 19) for 20 energy.
            case 49:
                this.visible = true;
                switch (this.facing) {
                    default:
                        break;
                    case 5:
                        this.setState((byte) 11);
                        this.moveHeld = true;
                        break;
                    case 14:
                        if (this.energy >= 20) {
                            this.pendingAction = (byte) 1;
                            this.energy -= 20;
                        }
                        break;
                }
                break;
            // Same as 49, turning toward positive x instead.
            case 51:
                this.visible = false;
                switch (this.facing) {
                    default:
                        break;
                    case 5:
                        this.setState((byte) 11);
                        this.moveHeld = true;
                        break;
                    case 14:
                        if (this.energy >= 20) {
                            this.pendingAction = (byte) 1;
                            this.energy -= 20;
                        }
                        break;
                }
                break;
            // From idle it costs 40 energy to start state 17; in state 14 it costs 20 to buffer
            // action 2 (state 20) facing negative x.
            case 55:
                switch (this.facing) {
                    default:
                        break;
                    case 5:
                        if (this.energy >= 40) {
                            this.setState((byte) 17);
                            this.energy -= 40;
                        }
                        break;
                    case 14:
                        if (this.energy >= 20) {
                            this.visible = true;
                            this.pendingAction = (byte) 2;
                            this.energy -= 20;
                        }
                        break;
                }
                break;
            // From idle it costs 35 energy to start state 15; in state 14 it costs 20 to buffer
            // action 2 facing positive x.
            case 57:
                switch (this.facing) {
                    default:
                        break;
                    case 5:
                        if (this.energy >= 35) {
                            this.setState((byte) 15);
                            this.energy -= 35;
                        }
                        break;
                    case 14:
                        if (this.energy >= 20) {
                            this.visible = false;
                            this.pendingAction = (byte) 2;
                            this.energy -= 20;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Returns to idle only when the player is walking or a walk is queued, so attacks, jumps and
     * hurt states run to their end.
     */
    public void setIdle() {
        if (this.nextState == 0 || this.facing == 0) {
            this.setState((byte) 5);
        }
    }

    /**
     * Frames above 49 keep the previous box and offsets, so blank frame 50 in the death sequence
     * does not shift the drawing. Otherwise the box is 33 x 50 for every frame, and the frame's
     * row in knockbackTable supplies the two draw offsets that update subtracts from prevX.
     */
    public void setLevel(short level) {
        if (level > 49) {
            return;
        }
        this.boxWidth = 33;
        this.boxHeight = 50;
        this.cooldown = knockbackTable[level][0];
        this.level = knockbackTable[level][1];
    }

    /**
     * Only queues the change: facing is updated in update, so two calls before an update keep just
     * the last state, and previousState records the still-current facing both times.
     */
    public void setState(byte state) {
        this.distance = (byte) 0;
        this.previousState = this.facing;
        this.nextState = state;
    }
}
