/**
 * Base abstract class for all game entities in the game.
 * Defines the common properties and behaviors that all actors must have,
 * such as position, velocity, animation, and state management.
 * Subclasses must implement the update() and reset() methods.
 */
public abstract class Actor {

    /**
     * State constants defining the possible behavior states of an actor.
     */
    /** Standing idle state */
    public static final byte STATE_STAND = 0;
    /** Walking movement state */
    public static final byte STATE_WALK = 1;
    /** Jumping state */
    public static final byte STATE_JUMP = 2;
    /** Falling state */
    public static final byte STATE_FALL = 3;
    /** Rolling state */
    public static final byte STATE_ROLL = 4;
    /** Hurt/damaged state */
    public static final byte STATE_HURT = 5;
    /** Dead state */
    public static final byte STATE_DEAD = 6;
    /** Attack state */
    public static final byte STATE_ATTACK = 7;
    /** Crouching state */
    public static final byte STATE_CROUCH = 8;
    /** Swimming state */
    public static final byte STATE_SWIM = 9;
    /** Pushing state */
    public static final byte STATE_PUSH = 10;
    /** Pulling state */
    public static final byte STATE_PULL = 11;
    /** Spinning state */
    public static final byte STATE_SPIN = 12;
    /** Landing state */
    public static final byte STATE_LAND = 13;
    /** Sliding state */
    public static final byte STATE_SLIDE = 14;
    /** Bouncing state */
    public static final byte STATE_BOUNCE = 15;
    /** Floating state */
    public static final byte STATE_FLOAT = 16;
    /** Gliding state */
    public static final byte STATE_GLIDE = 17;
    /** Shooting state */
    public static final byte STATE_SHOOT = 18;
    /** Reloading state */
    public static final byte STATE_RELOAD = 19;
    /** Taunting state */
    public static final byte STATE_TAUNT = 20;
    /** Winning state */
    public static final byte STATE_WIN = 21;
    /** Losing state */
    public static final byte STATE_LOSE = 22;
    /** Spawning state */
    public static final byte STATE_SPAWN = 23;
    /** Resting state */
    public static final byte STATE_REST = 24;
    /** Exiting state */
    public static final byte STATE_EXIT = 25;
    /** Maximum state value */
    public static final byte STATE_MAX = 26;

    /** Movement speed multiplier */
    public int speed = 1;
    /**
     * Static, so one value is shared by all actors. As a byte it holds -128 to 127 and wraps after
     * 127 when incremented.
     */
    public static byte invulnerableTimer = 0;
    
    /** Current X position in world coordinates */
    public int posX;
    /** Attack before equipment */
    public int baseAttack;
    /** Lowest hit damage */
    public int attackMin;
    /** Highest hit damage */
    public int attackMax;
    /** Taken off each hit's damage */
    public int defense;
    public int magicAttack;
    public int magicDefense;
    /** Experience gathered toward the next level */
    public int experience;
    /** Current score value */
    public int score;
    /** Flag indicating if actor is currently active */
    boolean active = false;
    /** Direction actor is facing */
    public byte facing;
    /** Movement direction */
    public byte direction;
    /** World x of the box's left edge */
    public int x;
    /** World y of the feet */
    public int y;
    /** Animation speed (ticks per frame) */
    public int animSpeed;
    /** Sprite ID to render */
    public int sprite;
    /** Collision box size */
    public int boxWidth;
    public int boxHeight;
    /** Jump force/height */
    public byte jumpPower;
    /** Current action/state code */
    public byte actionCode;
    /** Flag indicating if actor is dead */
    boolean dead = false;
    /** Flag indicating if actor is on ground */
    boolean grounded = false;
    /** Gravity strength affecting this actor */
    byte gravity = 10;
    /** Flag for invincibility state */
    boolean invincible = false;
    /** Flag indicating if actor is on ladder */
    boolean onLadder = false;
    /** Flag indicating if actor is in water */
    boolean inWater = false;
    /** Flag indicating if actor is flipped horizontally */
    boolean flipped = false;
    /**
     * These byte fields hold -128 to 127; compound assignments on them wrap silently past that
     * range.
     */
    public byte weaponType;
    public byte ammo;
    public byte cooldown;
    public byte level;
    public byte team;
    /** Current health points */
    public int hp;
    /** Starting Y position for respawn */
    public int startY;
    /**
     * Range is -32768 to 32767.
     */
    public short auxValue;
    /** Maximum health points */
    public int maxHp;
    /** Action delay timer */
    public int delay;
    /** Animation frame drawn */
    short animFrame;
    /** Flag indicating if actor should be rendered */
    public boolean visible;
    /** Flag indicating if actor can collide */
    public boolean collidable = false;
    public byte walkSpeed;
    public byte rank;
    public int distance;
    /** Target actor for interactions */
    public int target;
    /** Array of animation frame indices */
    public byte[] frames;
    /** Array of sound effect IDs */
    public byte[] soundIds;
    /**
     * Like frames and soundIds, this array stays null until a subclass assigns it.
     */
    public byte[] auxData;
    /** Terrain type classification */
    public byte terrainClass;
    /** Bonus points accumulated */
    public int bonus = 0;
    /** Current combo multiplier */
    public int combo = 0;
    /** Score multiplier */
    public int multiplier = 0;
    /** Attack damage value */
    public short damage;
    /** Armor/defense value */
    public byte armor;
    /** Update turning state */
    boolean turning;

    /**
     * Updates the actor's logic each frame.
     * Must be implemented by all subclasses.
     */
    public abstract void update();

    /**
     * Resets the actor to its initial state.
     */
    public abstract void reset();
}
