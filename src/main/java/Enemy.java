/**
 * One enemy. armor selects the type's art, stats and AI branch. facing holds the running state,
 * distance counts frames within it, and animFrame is the animation frame drawn.
 */
public final class Enemy extends Actor
{
  /**
   * Shared by every Enemy, and only the first constructor call stores it. configure, update,
   * takeHit, onDeath and reactToPlayer all reach the player, the random source and the spawn line
   * through it, so it must be set before any of them run.
   */
  static GameScreen game;//Reference to game
  
  /**
   * Read only by reactToPlayer, where 0 and 1 select its two decision branches; with any other
   * value no branch there changes the state, and the enemy simply runs its current state in
   * update.
   */
  byte behaviorType;
  /**
   * Copied from x and y at the start of each update, then shifted by per-frame lifts, attack
   * offsets and the setTypeFrame offsets. reset draws the body from them and reactToPlayer
   * measures most distances from prevX, while x and y stay the collision position.
   */
  int prevX, prevY;
  /**
   * configure copies this into animSpeed, which the walk branches of reactToPlayer use as the
   * patrol centre.
   */
  short triggerX;
  byte wave;
  /**
   * When this is -1 or -2, reset skips the body but still draws the shadow.
   */
  byte drawIndex;
  byte waveSlot;
  /**
   * Indexed by armor, and configure fills slots 0 to 7. reset draws types 2, 6 and 7 straight from
   * these rows; the other types pass them to SpriteDrawer.addFrames together with their typeFrames
   * row.
   */
  static short[][][] clips = new short[13][][];
  /**
   * One row per animFrame for types 0, 1, 3, 4 and 5; reset returns without drawing when animFrame
   * is not below the row count.
   */
  static short[][][] typeFrames = new short[13][][];
  /**
   * While set, the walk state keeps visible true, so the enemy heads toward smaller x. The flag
   * clears once prevX is at or below animSpeed, and only then does the patrol turning apply.
   */
  boolean returning;
  /**
   * Set to 7 by a hit that leaves hp above 0 outside knockback and lowered by one in each update,
   * so takeHit ignores further hits until it is back at 0.
   */
  byte hitCooldown;
  /**
   * update lowers this by one while it is positive.
   */
  byte hitTimer = 0;
  byte spareByte = 0;
  byte[][] spareTable;
  /**
   * Cleared at each reactToPlayer call outside knockback and set by the chase branches when the
   * player is within the type's reach; a true value is one of the conditions for starting state
   * 24.
   */
  boolean nearPlayer;

  //=====Constructor=====
  public Enemy(GameScreen gameScreen)
  {
    // Later enemies keep the first screen even if they are constructed with another one.
    if (game == null)
      game = gameScreen;
  }
  
  //=====Leave state 10 for state 5=====
  private void maybeRecover()
  {
    // State 10 is the fall that the type 0 branch of update runs until it lands. This requests
    // stand through setState, so facing changes only at the next update.
    if (facing == 10)
      setState((byte)5);
  }

  //=====Move enemy, turning at edges and stopping at ladders=====
  public void moveWithCollision(Actor other, int horizontal, int vertical)
  {
    //A ladder ahead blocks the move
    boolean blocked = other.flipped && MapScreen.isLadder(other.x+horizontal+(horizontal<0?-10:other.boxWidth+10),other.y+vertical,other.terrainClass,other);
    //Ground ahead
    if (!blocked && MapScreen.canStand(other.x+horizontal+(horizontal<0?-10:other.boxWidth+10),other.y-5,other.terrainClass, other))
    {
      //Stop at ladder
      if (MapScreen.isLadder(other.x+horizontal+(horizontal<0?10:other.boxWidth-10),other.y+vertical,other.terrainClass,other))
      {
        // A ladder just inside the leading edge stops the enemy on this call with x unchanged.
        // actionCode 22 is the vertical offset later added to y when drawing and placing effects,
        // and clearing flipped switches off the ladder block tested at the top on later calls.
        other.actionCode = 22;
        other.flipped = false;
      }
      //Move
      else
      {
        // The ground probe looks 10 px past the leading edge: x+horizontal-10 going left,
        // x+horizontal+boxWidth+10 going right. The ladder-stop probe looks 10 px inside that edge.
        // With x 100, boxWidth 14 and a step of 4 to the right, these are 128 and 108.
        other.x += horizontal;
        if (other.facing == 8)
        {
          if (other.x<=0)
            other.x = 0;
          // Only in state 8 is the position clamped to the map, between 0 and
          // tileWidth*mapSize[0]-boxWidth, so a knockback push cannot carry the enemy off either
          // end.
          if (other.x+other.boxWidth>=(MapScreen.tileWidth)*MapScreen.mapSize[0])
            other.x = (MapScreen.tileWidth)*MapScreen.mapSize[0]-other.boxWidth;
        }
      }
    }
    //Step back and turn around
    else
    {
      // Outside knockback the enemy backs 10 px away from whatever stopped it: heading toward
      // smaller x (visible true) it moves +10, otherwise -10.
      if (other.facing!=8)
      {
        if (other.visible)
            other.x += 10;
        else
            other.x -= 10;
      }
      if (other.facing!=8)
      {
        // Turning writes ammo and facing together, so walk state 0 takes effect at once rather
        // than at the next update, and distance 0 restarts its table. In knockback none of this
        // runs, so a blocked push just leaves the enemy where it is for that frame.
        other.visible = !other.visible;
        other.ammo = 0;
        other.facing = 0;
        other.distance =0;
      }
      else if (other.facing!=8)
      {
        other.actionCode = 22;
        other.flipped = false;
      }
    }
  }

  //=====Configure enemy from parameters=====
  public void configure(short[] values)
  {
    // y starts from the shared ground line game.spawnTimer and is raised 24 px per terrainClass
    // layer further down. With spawnTimer 200 and terrainClass 1, y ends at 176 while sprite keeps
    // 200 for the shadow in reset.
    y = game.spawnTimer;
    // values needs at least twelve entries: 0 x, 1 layer, 2 type, 4 the returning flag, 5 speed, 6
    // behaviorType, 7 the walkSpeed random range, 8 drawIndex, 9 the patrol centre, 10 wave and 11
    // waveSlot. Entry 3 is not read.
    x = values[0];
    terrainClass = (byte)values[1];
    armor = (byte)values[2];
    // Only a 0 in values[4] sets returning; any other value leaves the field as it was, which
    // matters if the same object is configured again.
    if (values[4] == 0)
      returning = true;
    visible = true;
    sprite = y;
    // speed scales maxHp, baseAttack, defense, the experience reward and the drop value. A speed
    // of 2 or more also lets behaviorType 0 follow the player between layers.
    speed = values[5];
    behaviorType = (byte)values[6];
    // walkSpeed is added to, not assigned, so configuring the same enemy again raises it
    // further. Types 2 and 7 add a second roll of 6 plus random(values[7]).
    walkSpeed+=(3+game.random(values[7]));
    drawIndex = (byte)values[8];
    triggerX = values[9];
    wave = (byte)values[10];
    waveSlot = (byte)values[11];
    // Seeding prevX and prevY lets reset draw at the spawn point before the first update has run.
    prevX = x;
    y = y-terrainClass*24;
    prevY = y;
    animSpeed = triggerX;
    // Every state table starts from animFrame 0, and setTypeFrame and reset both index with it.
    animFrame = 0;
    if (armor == 2)
      walkSpeed+=(6+game.random(values[7]));
    // clips and typeFrames are static per type, so every enemy of the same armor shares them and they
    // are reloaded here. Types 2, 6 and 7 set no typeFrames entry and are drawn straight from clips.
    // Types outside 0 to 7 load nothing and keep the previous maxHp.
    switch (armor)
    {
      case 0	:
       {
    	  // The image id loaded here is the id reset passes when drawing type 0, and the same
    	  // pairing holds for every type below: 22, 23, 24, 25, 9, 0 and 26.
    	  SpriteDrawer.getImage(21);
    	  // Types 0 and 1 load their clips and frames from data files through game; the other
    	  // types build their tables inline.
    	  clips[armor] = game.loadRows("enemyClip0.dat");
    	  typeFrames[armor] = game.loadJagged("enemyFrame0.dat");
    	  // maxHp is the full value hp starts from. For type 0 with speed 2 it is (260+40)*4 =
    	  // 1200. defense is taken off each hit's damage in takeHit, and for type 1 with speed 1 it
    	  // is 0.
    	  maxHp = (260+speed * 20)*4;
    	  // baseAttack follows the same speed pattern in every type; here 30+speed*10 gives 50 at
    	  // speed 2.
    	  baseAttack = 30+speed*10;
    	  defense = 2+(speed-1)*2;
          break;
       }
      case 1    :
       {
        SpriteDrawer.getImage(22);
        clips[armor] = game.loadRows("enemyClip1.dat");
        typeFrames[armor] = game.loadJagged("enemyFrame1.dat");
        // Type 1 with speed 1 gets maxHp (240+20)*4 = 1040 and defense 0.
        maxHp = (240+speed*20)*4;
        baseAttack = 50+speed*10;
        defense = (speed-1)*2;
        break;
       }
      case 2    :
       {
        SpriteDrawer.getImage(23);
        // Six clips, so the type 2 frames that update picks (0, 1 and 2 for walking and shooting,
        // 0 for dying, 5 for knockback) all pass reset's bound check against clips.length.
        clips[armor] = new short[][] {{0,0,27,31},{27,0,26,30},{53,0,27,29},{80,0,17,54},{97,0,14,58},{41,30,14,28}};
        maxHp = (280+speed*20)*4;
        baseAttack = 40+speed*10;
        defense = 1+(speed-1)*2;
        break;
       }
      case 3    :
       {
        SpriteDrawer.getImage(24);
        // Seventeen clips are referenced by the thirteen typeFrames rows below. update uses rows 0
        // to 5 for walking, 6 to 9 for the attack, 10 for knockback, and 11 and 12 for dying.
        clips[armor] = new short[][] {{0,0,33,26},{33,0,33,28},{66,0,33,28},{99,0,32,26},{131,0,33,26},{164,0,36,26},
                                      {0,28,43,38},{43,28,49,28},{92,28,39,35},{131,28,45,25},{0,66,50,20},{52,56,44,30},{132,56,39,26},{178,62,21,24},
                                      {188,31,8,12},{181,59,4,1},{191,58,5,2}};
        typeFrames[armor] = new short[][]
                                    {{ 0,0,0,  8,0,13,20,-4,0, 0,15,25,-26,12,0},{ 1,0,0,10,0,13,22,-3, 0,0},
                                     { 2,0,0, 11,0,13,23,-3,0, 0},
                                     { 3,0,0, 12,0,13,23,-4,0, 0,16,26,-26,13,0},{ 4,0,0,11,0,13,23,-5,0, 0},
                                     { 5,0,0, 7,0,13,22,-6,0, 0},
                                     { 6,0,0, 0,0},             { 7,0,0, 0,0},
                                     { 8,0,0, 0,0,14,4,-35,27,0},{ 9,0,0, 0,0},
                                     {12,0,0, 0,0},             {11,0,0, 0,0},
                                     {10,0,0, 0,0}};
                                     // Type 3 with speed 1 gets maxHp (200+20)*4 = 880 and defense
                                     // 1.
                                     maxHp = (200+speed*20)*4;
                                     baseAttack = 60+speed*10;
                                     defense = 1+(speed-1)*2;
                                     break;
       }
      case 4    :
       {
        SpriteDrawer.getImage(25);
        // Sixteen clips serve the eight typeFrames rows: update uses 0 to 2 for walking, 3 and 4
        // for attacking and waiting, and 5 upward for knockback and dying.
        clips[armor] = new short[][] {{0,0,14,27},{14,0,26,27},{40,0,26,27},{66,0,17,27},{83,0,16,28},{0,28,28,21},
                                      {28,27,28,22},{56,27,24,15},{80,30,19,17},{0,50,19,17},{20,49,17,20},{39,49,15,17},{57,42,23,5},{56,48,26,21},
                                      {84,52,15,4},{87,61,8,5}};
        typeFrames[armor] = new short[][]
                                    {{ 0, 2, 0,  3,0, 8,0,-25,0,0},{ 8, 3, -25,  4,0, 1,0,0,0,0},
                                     { 8, 5,-25, 2,0, 2,0,0,0,0},
                                     { 8, 0, -25,  0,0, 3,  1,0, 1,0},{ 8,1, -26,21, 0, 4, 0,0,25,0,13,15,-18,0,0, 14,15,-14,11,0,15,30,-13,3,0,12,15,-39,3,0},
                                     { 9, 7,-19,  2,0, 5,0,0,0,0},
                                     { 6, 6,0, 0,0, 10, 0,-15,17,0},            { 11, 0,-1, 24,0, 7, 15, 0,0,  0}};
                                     
                                     // Type 4 has the lowest base: speed 1 gives maxHp (30+20)*4 =
                                     // 200 and defense 0.
                                     maxHp = (30+speed*20)*4;
                                     baseAttack = 20+speed*10;
                                     defense = (speed-1)*2;
                                     break;
       }
      case 5    :
       {
        SpriteDrawer.getImage(9);
        // Fifty-four clips serve eleven typeFrames rows, and every animFrame that update sets for
        // type 5 (0 to 10) has a row.
        clips[armor] = new short[][] {{0,0,26,29},{26,0,23,29},{49,0,31,29},{80,0,28,24},{108,0,25,26},{133,0,14,26},
                                      {0,29,21,19},{21,29,15,18},{36,29,15,18},{51,29,10,19},{61,29,20,16},{81,24,13,21},{95,24,11,20},{106,26,14,22},
                                      {120,27,16,12},{120,39,12,15},{136,26,11,13},{132,39,12,15},{0,48,18,8},{18,48,11,15},{29,47,10,9},{39,47,12,8},
                                      {51,48,10,11},{61,45,8,11},{69,45,9,18},{78,45,11,15},{89,45,8,14},{97,45,11,22},{108,48,8,6},{108,55,9, 5},
                                      {118,55,12,4},{108,60,11,4},{120,61,9, 3},{77,78,8,6},{0,56,18,14},{0,70,18,14},{29,57,20,11},{18,69,27,12},{49,63,25,7},
                                      {45,70,32,10},{77,61,20,9},{78,71,14,5},{97,67,11,10},{111,74,4,10},{118,75,4,9},{112,64,24,10},{136,54,11,30}, {86,81,8,3},{96,79,11,5},{130,57,5,6},{125,80,6,2},
                                      {18,64,3,3},{23,65,1,1},{24,64,1,1}};
        typeFrames[armor] = new short[][]
                                    {{0, 0,-16, 0,0,36,6,-41, 0,0,10,6, 0, 0, 0},
                                     {1,21,-14, 0,0,39, 5,-43, 7,0,40,7,-5,17,0,41,27,-7,3,0,  9,11,-17,23,0,42, 0,-18,33,0,50,15,-14,23,0,30,24,-1,8,0,29,14,0,21,0},
                                     {37,7,-40,0,0,2,0,-11,3,0,38,4,-4,5,0, 31,9,0,14,0,32,21,-1,4,0},{37,7,-40,0,0,0, 3,-16,5,0,10,9, 0,5,0,2,0,-11,3,0,38,4,-4,5,0, 31,9,0,14,0,32,21,-1,4,0},
                                     {4,5,-12,2, 0,36,12,-34, 0,0,14,0,0,16, 0, 22,20,-1,2,0},
                                     {5,13,-11,24,0,36,13,-33,18,0,18,27,-27,6,0, 23,5,-24,38, 0, 12,25,-1,15,0,11,0,0,38,0,45,27,-25, 0, 0,47,7,-33,36,0},
                                     {5,13,-11,18,0, 36, 13,-33, 12,0, 18,27,-27,0,0 ,23,5,-24, 32, 0,  12,25,-1,9,0,  11,0,0,32,0},
                                     {6, 0,-27,8,0,16,9,-14, 9,0,24,20,-14,0 ,0, 26,9,0,12,0}, {3,0,-9,14,0,21,13,-1,17,0,20,2, 0,30,0,  43,28,-13,10,0 , 44,28,-4,10,0 ,46,31,-1,0,0, 48,25,-31,6,0, 49,26,-26,11,0},
                                     {7, 11, -15, 11,0,34,3,-33,16,0,19,0,-18,26, 0,  13,23,0,0,0,  15,7,0,18,0,28,26,-23,3,0},
                                     {35,3 ,-33,16,0,8,11,-15,11,0,17,7,0,18,0,25,0,-18,26 ,0,27,26,0 , 0,0,33,26,-23,3,0 , 51,23,-12,11,0}};
                                     // Type 5 has the highest base: speed 1 gives maxHp (400+20)*4
                                     // = 1680 and defense 5.
                                     maxHp = (400+speed*20)*4;
                                     baseAttack =           60+speed * 10;
                                     defense = 5+(speed-1)*2;
                                     break;
       }
      case 6    :
       {
        SpriteDrawer.getImage( 0);
        // Two clips, one for each animFrame value 0 and 1 used by the type 6 walk and attack.
        clips[armor] = new short[][] {{0,0,25,23},{31,2,25,21}};
        maxHp = (150+speed * 20)*4;
        baseAttack = 40+speed * 10;
        defense = 1+(speed-1)*2;
        break;
       }
      case 7    :
       {
        SpriteDrawer.getImage(26);
        // Five clips: walking uses 0 and 1, knockback 2, and dying 3 and 4.
        clips[armor] = new short[][] {{0,0,33,44},{33,0,35,44},{68,0,34,45},{102,0,33,44},{135,0,33,44}};
        maxHp = (280+speed*20)*4;
        baseAttack = 40+speed*10;
        defense = 1+(speed-1)*2;
        walkSpeed+=(6+game.random(values[7]));
        break;
       }
    }
    // Starts at full. Each hit lowers hp, and update starts the death at 0 or below.
    hp = maxHp;
  }

  //=====Draw an enemy's health bar=====
  public final static void drawHealthBar(Actor other)
  {
    // The 51 px frame starts at cameraX+189, so its right edge meets cameraX+240; the fill below
    // starts 2 px further in.
    SpriteDrawer.addSpriteRegion(29,MapScreen.cameraX+240-51,MapScreen.cameraY,0,0,51,7,20,(byte)0,60);
    // The fill is 47 px scaled by hp/maxHp, multiplied first so integer division keeps
    // precision: 600 of 1200 gives 23 px. maxHp must be nonzero.
    SpriteDrawer.addSpriteRegion(29,MapScreen.cameraX+240-49,MapScreen.cameraY+2,2,7,47*other.hp/other.maxHp,3,20,(byte)0,60);
  }

  //=====Set enemy state=====
  public void setState(byte value)
  {
    // distance restarts so the new state's tables begin at index 0, and weaponType keeps the state
    // being left. ammo holds the request, which update copies into facing before its AI switch. A
    // state set during that switch therefore runs from the next update, and reactToPlayer on that
    // update still sees the old facing.
    distance = 0;
    weaponType = facing;
    ammo = value;
  }

  //=====Take a hit from the player=====
  public void takeHit()
  {
    // Hits count only while hitCooldown is 0; update counts it down by one per frame.
    if (hitCooldown == 0)
    {
      // The impact effect is placed at the drawn position: 23 px to the smaller-x side of prevX
      // and lowered by actionCode.
      game.addAnimation(prevX-23,prevY+actionCode,2,0,0,0,100);
      // Damage is attackMin plus a roll up to attackMax-attackMin, less defense. With attackMin 10,
      // attackMax 20, a roll of 4 and defense 6, the hit takes 8. A result of 0 or less is
      // replaced by 1 plus a fresh roll.
      int temp = (game.player.attackMin+game.random(game.player.attackMax-game.player.attackMin))-defense;
      if (temp <= 0)
        temp = +1+game.random(game.player.attackMax-game.player.attackMin);
      hp-=temp;
      // game.ready is a single turn shared by all enemies for the hit-player state 24.
      // reactToPlayer takes it when one enemy starts the wind-up, and clearing it here, at the end
      // of the wind-up and in onDeath frees it for the next enemy.
      game.ready = false;
      //If still alive, get knocked back away from the player
      if (hp>0 && facing != 8)
      {
        // A floating damage figure carrying temp appears at the top of the enemy's box.
        game.addAnimation(x,y-boxHeight,19,0,0,temp,0);
        setState((byte)8);
        // The player's centre is compared with prevX. A player at larger x sets visible false, so
        // knockback's visible?5:-5 pushes the enemy toward smaller x, away from the player, while
        // it keeps facing the player.
        if (game.player.x+game.player.boxWidth/2>prevX)
          visible = false;
        else
          visible = true;
        hitCooldown = 7;//Frames before the next hit counts
      }
    }
  }

  //=====Update enemy state and animation=====
  public void update()
  {
    // While active is set, update does nothing at all, not even the hitCooldown countdown.
    if (active)
      return;
    // Restoring prevX and prevY from the real position each update keeps the draw offsets added
    // below from building up.
    prevX = x;
    prevY = y;
    if (hitCooldown>0) hitCooldown--;
    // This runs before facing takes ammo, so it decides from the state shown last frame; whatever
    // it requests is applied on the next line.
    reactToPlayer(game.player);
    if (facing != ammo)
      facing = ammo;
    if (hitTimer>0) hitTimer--;
    //Treat non-positive HP as death
    if (hp<=0 && facing != 6 && facing != 23)
    {
    	// Writing both ammo and facing starts dying in this same update. Excluding 6 and 23 keeps
    	// the death sequence from restarting and leaves a finished enemy finished.
    	ammo = 6;
      facing = 6;
      distance = 0;
      onLadder = false;
     }

    //AI patterns
    switch (armor)
    {
      case 0    :
       {
        switch (facing)
        {
          case 0  : //Walk
          case 22 : //Chase player
           {
            // auxData, soundIds and frames are Actor fields rebuilt in each update. distance
            // indexes them and must stay below their length, which each state ensures by wrapping
            // to 0 or by leaving the state at the end.
            auxData = new byte[] {0,0,0,1,1,1};
            animFrame = auxData[distance];
            // Moves only on frames 0 and 3 of the six-frame cycle, walkSpeed px each time.
            if (distance%3==0)
              moveWithCollision(this,visible?-walkSpeed:walkSpeed,1);
            distance++;
            if (distance>= auxData.length)
              distance = 0;
            break;
           }
          case 5  : //Stand
           {
            animFrame = 0;
            moveWithCollision(this,0,1);
            break;
           }
          case 6  : //Die
           {
        	// Type 0 dies over six updates: distance 0 to 4 show animFrame 5, and at 5 the vanish
        	// effect plays and onDeath sets state 23, so this case does not run again.
        	if  (distance<5)
        		animFrame = 5;
        	if (distance==5)
               {
   		         	game.addAnimation(x,y,10,0,0,0,100);
               onDeath();}
               else
            distance++;
            break;
           }
          case 8  : //Knocked back
           {
            // Knockback lasts three updates. Each one pushes 5 px through moveWithCollision, which
            // clamps to the map in this state, and then stand is requested.
            auxData = new byte[] {4,4,4};
            animFrame = auxData[distance];
            soundIds = new byte[] {-3,-5,-2};
            // The -3, -5, -2 lift shifts only the drawn y; y is unchanged.
            prevY+=soundIds[distance];
            moveWithCollision(this,visible?5:-5,1);
            distance++;
            if (distance>= auxData.length)
              setState((byte)5);
            break;
           }
          case 9  : //Attack
           {
            auxData = new byte[] {2,2,3,3,3};
            // When visible, the attack frames from distance 2 on are drawn 17 px further toward
            // smaller x; the collision x does not move.
            if (visible)
              frames = new byte[] {-2,-2,-17,-17,-17};
            else
              frames = new byte[] {0,0,3,3,3};
            prevX+=frames[distance];
            prevY-=1;
            animFrame = auxData[distance];
            moveWithCollision(this,0,1);
            distance++;
            if (distance>= auxData.length)
              setState((byte)5);
            break;
           }
          case 10 : //Fall
           {
            // The fall moves 5 px sideways and 15 px down per update with no ground test in
            // between. x is clamped between the camera's left edge and the map's right end until
            // resolveCollision reports false.
            animFrame = 2;
            x+= visible?5:-5;
            y+= 15;
            if (x<=MapScreen.cameraX)
              x = MapScreen.cameraX;
            if (x+boxWidth>=(MapScreen.tileWidth)*MapScreen.mapSize[0])
              x = (MapScreen.tileWidth)*MapScreen.mapSize[0]-boxWidth;
            if (!MapScreen.resolveCollision(x, y, terrainClass, this))
            {
              // With a tileHeight of 24, a y of 250 snaps down to 240.
              y = y/MapScreen.tileHeight*MapScreen.tileHeight;//Snap to ledge
              // Landing away from a ladder sets flipped, which arms the ladder block at the top of
              // moveWithCollision.
              if (MapScreen.isLadder(x,y,terrainClass,this))//If on ladder
                flipped = false;
              else
                flipped = true;
              setState((byte)5);
              // Two landing effects are placed on either side of x at y+3+actionCode; both
              // branches of the first offset are -12.
              game.addAnimation(x+(visible?-12:-12),y+3+actionCode,0,0,0,0,100);
              game.addAnimation(x+(visible?40:35),y+3+actionCode,0,1,0,0,100);
            }
            break;
           }
          case 24  : //Hit player
           {
               // The image 45 marker is drawn 20 px above the player's y, at player.x+15 or
               // player.x-20 depending on player.visible.
               if (game.player.visible)
                   SpriteDrawer.addSpriteRegion(45,game.player.x+15,game.player.y-20,18,0,18,18,20,(byte)0,200);
               else
                   SpriteDrawer.addSpriteRegion(45,game.player.x-20,game.player.y-20,0,0,18,18,20,(byte)0,200);

               animFrame = 0;
               moveWithCollision(this,0,1);
               // The wind-up lasts ten updates. Then game.ready is cleared for other enemies and
               // the attack state 9 follows.
               distance++;
               if (distance>= 10)
               {
                   game.ready = false;
                 setState((byte)9);
               }
            break;
           }
        }
        break;
       }
      case 1    :
       {
        switch (facing)
        {
          case 0  : //Walk
          case 22 : //Chase player
           {
            // Type 1 moves in hops: two updates of 10 px each, the second drawn 23 px higher,
            // after which it requests stand.
            auxData = new byte[] {0,1};
            animFrame = auxData[distance];
            soundIds = new byte[] {0,23};
            prevY-=soundIds[distance];
            moveWithCollision(this,visible?-10:10,1);
            distance++;
            if (distance>= auxData.length)
              setState((byte)5);
            break;
           }
          case 5  : //Stand
           {
            animFrame = 0;
            moveWithCollision(this,0,1);
            break;
           }
          case 6  : //Die
           {
        	  // Type 1 shows animFrame 8 while dying, over the same six updates as type 0.
        	  if  (distance<5)
        		  animFrame = 8;
        	  if (distance==5)
        	                 {
 		         	game.addAnimation(x,y,10,0,0,0,100);
                 onDeath();}
                 else
                 distance++;
            break;
           }
          case 8  : //Knocked back
           {
            auxData = new byte[] {8,9,8};
            animFrame = auxData[distance];
            soundIds = new byte[] {-3,-5,-2};
            prevY+=soundIds[distance];
            moveWithCollision(this,visible?5:-5,1);
            distance++;
            if (distance>= auxData.length)
              setState((byte)5);
            break;
           }
          case 9  : //Attack
           {
            auxData = new byte[] {3,4,5,6,7};
            animFrame = auxData[distance];
            // The values in soundIds are added to prevY, so the last two attack frames are drawn 4
            // and 3 px lower.
            soundIds = new byte[] {0,0,0,4,3};
            if (visible)
              frames = new byte[] {12,12,-2,-10,-9};
            else
              frames = new byte[] {0,1,0,0,0};
            prevX+=frames[distance];
            prevY+=soundIds[distance];
            moveWithCollision(this,0,1);
            distance++;
            if (distance>= auxData.length)
              setState((byte)5);
            break;
           }
          case 24  : //Hit player
           {
             // For type 1 the marker sits at player.x and player.y on both sides; only the source
             // region changes.
             if (game.player.visible)
                 SpriteDrawer.addSpriteRegion(45,game.player.x,game.player.y,18,0,18,18,20,(byte)0,200);
             else
                 SpriteDrawer.addSpriteRegion(45,game.player.x,game.player.y,0,0,18,18,20,(byte)0,200);
             animFrame = 0;
             moveWithCollision(this,0,1);
            distance++;
            if (distance>= 10)
            {
              game.ready = false;
              setState((byte)9);
            }
            break;
           }
        }
        break;
       }
      case 2    :
       {
        switch (facing)
        {
          case 0  : //Walk
          case 22 : //Chase player
           {
            auxData = new byte[] {0,0,1,1,2,2};
            animFrame = auxData[distance];
            // Each walk frame lifts the drawn body by a fresh game.random(1) or game.random(2)
            // value.
            soundIds = new byte[] {(byte)game.random(1),(byte)game.random(2),(byte)game.random(1),(byte)game.random(2),(byte)game.random(1),(byte)game.random(2)};
            prevY-=soundIds[distance];
            // The enemy moves 4 px on even distance values only. The vertical argument 8 lowers
            // the two ladder probes in moveWithCollision by 8 px instead of 1.
            moveWithCollision(this, distance%2==0?visible?-4:4:0,8);
            distance++;
            if (distance>= auxData.length)
              distance = 0;
            break;
           }
          case 5  : //Stand
           {
            auxData = new byte[] {0,0,1,1,2,2};
            animFrame = auxData[distance];
            moveWithCollision(this,0,1);
            distance++;
            if (distance>= auxData.length)
              distance = 0;
            break;
           }
          case 6  : //Die
           {
            // Type 2 slides 2 px per update for three updates, toward larger x when visible, and
            // vanishes at distance 3.
            if (distance<3)
            {
              animFrame = 0;
              x+= visible?2:-2;
            }
            if (distance==3)
             {
 		         	game.addAnimation(x,y,10,0,0,0,100);
           	 onDeath();
             }
            else
              distance++;
            break;
           }
          case 8  : //Knocked back
           {
            auxData = new byte[] {5,5,5};
            animFrame = auxData[distance];
            soundIds = new byte[] {-3,-5,-2};
            prevY+=soundIds[distance];
            moveWithCollision(this,visible?5:-5,1);
            distance++;
            if (distance>= auxData.length)
              setState((byte)5);
            break;
           }
          case 9  : //Shoot
           {
            auxData = new byte[] {0,0,1,1,2,2};
            animFrame = auxData[distance];
            moveWithCollision(this,0,8);
            // A single shot leaves on frame 4, aimed at the player's x and y plus 20,
            // then post-attack follows.
            if (distance==4)
             {
            	game.addSprite(prevX+7,prevY-33,(byte)23,visible,2,0,11,15,0,GameScreen.particles,terrainClass,10,300,game.player.x,game.player.y+20,-1);
             }
            distance++;
            if (distance>= auxData.length)
              setState((byte)25);
            break;
           }
          case 18 : //Multi-shot
           {
            auxData = new byte[] {0,0,1,1,2,2};
            animFrame = auxData[distance];
            moveWithCollision(this,0,8);
            // Five projectiles leave together on frame 4, each given its loop index as the last
            // argument; afterwards the enemy stands rather than entering post-attack.
            if (distance==4)
              for (int i = 0; i<5; i++)
              {
            	  game.addSprite(prevX+7,prevY-33,(byte)23,visible,4,4,11,15,0,GameScreen.particles,terrainClass,10,300,game.player.x,game.player.y+20,i);
              }
            distance++;
            if (distance>= auxData.length)
              setState((byte)5);
            break;
           }
          case 25 : //Post-attack
           {
            auxData = new byte[] {0,0,1,1,2,2};
            animFrame = auxData[distance];
            moveWithCollision(this,0,1);
            distance++;
            // When random(10) returns 9 the post-attack cycle repeats; otherwise the enemy
            // stands.
            if (distance>= auxData.length)
              if (game.random(10)==9)
                distance = 0;
              else
                setState((byte)5);
            break;
           }
        }
        break;
       }
      case 3    :
       {
        switch (facing)
        {
          case 0  : //Walk
          case 22 : //Chase player
           {
            // Type 3 moves 4 px on every frame of its six-frame walk, with the vertical probe
            // offset 8.
            auxData = new byte[] {0,1,2,3,4,5};
            animFrame = auxData[distance];
            moveWithCollision(this,visible?-4:4,8);
            distance++;
            if (distance>= auxData.length)
              distance = 0;
            break;
           }
          case 6  : //Die
           {
        	  // Type 3 switches from frame 11 to 12 with lifts of 3, 5 and 2 px, slides 2 px per
        	  // update, and vanishes at distance 3.
        	  if (distance<3)
                 {
              auxData = new byte[] {11,11,12};
              animFrame = auxData[distance];
              soundIds = new byte[] {-3,-5,-2};
              prevY+=soundIds[distance];
              x+= visible?2:-2;
                 }
            if  (distance==3)
             {
    		         	game.addAnimation(x,y,10,0,0,0,100);
            	onDeath();               
            }
            else
              distance++;
            break;
           }
          case 8  : //Knocked back
           {
            auxData = new byte[] {10,10,10};
            animFrame = auxData[distance];
            soundIds = new byte[] {-3,-5,-2};
            prevY+=soundIds[distance];
            moveWithCollision(this,visible?5:-5,1);
            distance++;
            if (distance>= auxData.length)
              setState((byte)5);
            break;
           }
          case 9  : //Attack
           {
            // The eight-frame attack lunges 4 px on even frames, 16 px in all, and then enters
            // post-attack.
            auxData = new byte[] {6,6,7,7,8,8,9,9};
            animFrame = auxData[distance];
            if (distance%2==0)
              moveWithCollision(this,visible?-4:4,8);
            distance++;
            if (distance>= auxData.length)
              setState((byte)25);
            break;
           }
          case 24  : //Hit player
           {
             if (game.player.visible)
                 SpriteDrawer.addSpriteRegion(45,game.player.x+15,game.player.y-20,18,0,18,18,20,(byte)0,200);
             else
                 SpriteDrawer.addSpriteRegion(45,game.player.x-20,game.player.y-20,0,0,18,18,20,(byte)0,200);
             animFrame = 0;
             moveWithCollision(this,0,1);
            distance++;
            if (distance>= 10)
            {
              game.ready = false;
              setState((byte)9);
            }
            break;
           }
          case 25 : //Post-attack
           {
                // Post-attack hands straight over to walking. Type 3 also has no stand case, so in
                // state 5 it neither animates nor moves until reactToPlayer requests another
                // state.
                setState((byte)0);
            break;
           }
        }
        break;
       }
        case 4    :
       {
        switch (facing)
        {
          case 0  : //Walk
          case 22 : //Chase player
           {
            // An eight-frame walk cycle moving 4 px on even frames, 16 px per cycle.
            auxData = new byte[] {0,0,1,1,0,0,2,2};
            animFrame = auxData[distance];
            moveWithCollision(this, distance%2==0?visible?-4:4:0,8);
            distance++;
            if (distance>= auxData.length)
              distance = 0;
            break;
           }
          case 5  : //Stand
           {
            // Type 4 never stays standing: state 5 becomes walking at the next update.
            setState((byte)0);
            break;
           }
          case 6  : //Die
           {
            // Type 4 dies in place over eight updates and vanishes after the last one.
            auxData = new byte[] {5,5,6,6,7,8,7,8};
            animFrame = auxData[distance];
            moveWithCollision(this,0,1);
            distance++;
            if (distance>= auxData.length)
             {
    		         	game.addAnimation(x,y,10,0,0,0,100);
            	onDeath();
           }
            break;
           }
          case 8  : //Knocked back
           {
            auxData = new byte[] {5,5,5};
            animFrame = auxData[distance];
            soundIds = new byte[] {-3,-5,-2};
            prevY+=soundIds[distance];
            moveWithCollision(this,visible?5:-5,1);
            distance++;
            if (distance>= auxData.length)
            {
              // Types 4 to 7 reverse visible after knockback, unlike types 0 to 3, so they come
              // out facing away from the player who hit them.
              visible = !visible;
              setState((byte)5);
            }
            break;
           }
          case 9  : //Attack
           {
            // The attack holds frames 3 and 4 for two updates each without moving, then enters
            // post-attack.
            auxData = new byte[] {3,3,4,4};
            animFrame = auxData[distance];
            moveWithCollision(this,0,8);
            distance++;
            if (distance>= auxData.length)
              setState((byte)25);
            break;
           }
          case 24  : //Hit player
           {
             if (game.player.visible)
                 SpriteDrawer.addSpriteRegion(45,game.player.x+15,game.player.y-20,18,0,18,18,20,(byte)0,200);
             else
                 SpriteDrawer.addSpriteRegion(45,game.player.x-20,game.player.y-20,0,0,18,18,20,(byte)0,200);
             animFrame = 3;
             moveWithCollision(this,0,1);
            distance++;
            if (distance>= 10)
            {
              game.ready = false;
              setState((byte)9);
            }
            break;
           }
          case 25 : //Post-attack
           {
            auxData = new byte[] {0,0,1,1,2,2};
            animFrame = auxData[distance];
            moveWithCollision(this,0,1);
            distance++;
            // Both outcomes end in stand; nine times in ten visible is reversed first.
            if (distance>= auxData.length)
              if (game.random(10)==9)
                setState((byte)5);
              else
              {
                if (visible)
                  visible = false;
                else
                  visible = true;
                setState((byte)5);
              }
            break;
           }
        }
        break;
       }
        case 5    :
       {
        switch (facing)
        {
          case 0  : //Walk
          case 22 : //Chase player
           {
            // Type 5 plays its eight-frame cycle in place and only then covers 40 px in a single
            // move, so the ground probe looks 50 px ahead; it then requests stand.
            auxData = new byte[] {3,2,3,1,3,2,3,1};
            animFrame = auxData[distance];
            distance++;
            if (distance>= auxData.length)
            {
              moveWithCollision(this,visible?-40:40,8);
              setState((byte)5);
            }
            break;
           }
          case 5  : //Stand
           {
            animFrame = 0;
            moveWithCollision(this,0,8);
            break;
           }
          case 6  : //Die
           {
            auxData = new byte[] {9,10,9,10,9,10,9,10};
            animFrame = auxData[distance];
            moveWithCollision(this,0,1);
            distance++;
            if (distance>= auxData.length)
             {
 		         	game.addAnimation(x,y,10,0,0,0,100);
            	onDeath();
             }
            break;
           }
          case 8  : //Knocked back
           {
            auxData = new byte[] {9,9,9};
            animFrame = auxData[distance];
            soundIds = new byte[] {-3,-5,-2};
            prevY+=soundIds[distance];
            moveWithCollision(this,visible?5:-5,1);
            distance++;
            if (distance>= auxData.length)
            {
              visible = !visible;
              setState((byte)5);
            }
            break;
           }
          case 9  : //Attack
           {
            auxData = new byte[] {4,4,5,5,6,6};
            animFrame = auxData[distance];
            moveWithCollision(this,0,8);
            if (visible)
            {
              // When visible, the attack frames from distance 2 on are drawn 18 and then 12 px
              // toward smaller x.
              frames = new byte[] {0,0,-18,-18,-12,-12};
              prevX+= frames[distance];
            }
            distance++;
            if (distance>= auxData.length)
              setState((byte)5);
            break;
           }
          case 18 : //Ranged attack
           {
            auxData = new byte[] {7,7,8,8,8,8,8,8};
            animFrame = auxData[distance];
            if (visible)
              frames = new byte[] {0,0,-14,-14,-14,-14,-14,-14};
            else
              frames = new byte[] {0,0,0,0,0,0,0,0};
            // The projectile leaves at distance 2: 32 px to the smaller-x side of prevX when
            // visible, and 27 px to the other side otherwise.
            if (distance==2)
         	game.addSprite(this.prevX+(visible?-32:27),this.prevY,(byte)10,visible,8,0,38,15,0,GameScreen.particles,terrainClass,20,300,game.player.x,game.player.y+20,0);
            prevX+= frames[distance];
            moveWithCollision(this,0,8);
            distance++;
            if (distance>= auxData.length)
              setState((byte)5);
            break;
           }
          case 24  : //Hit player
           {
             if (game.player.visible)
                 SpriteDrawer.addSpriteRegion(45,game.player.x+15,game.player.y-20,18,0,18,18,20,(byte)0,200);
             else
                 SpriteDrawer.addSpriteRegion(45,game.player.x-20,game.player.y-20,0,0,18,18,20,(byte)0,200);
             animFrame = 3;
             moveWithCollision(this,0,1);
            distance++;
            if (distance>= 10)
            {
              game.ready = false;
              setState((byte)9);
            }
            break;
           }
          case 25 : //Post-attack
           {
            auxData = new byte[] {0,0,1,1,2,2};
            animFrame = auxData[distance];
            moveWithCollision(this,0,1);
            distance++;
            if (distance>= auxData.length)
              if (game.random(10)==9)
                setState((byte)5);
              else
              {
                if (visible)
                  visible = false;
                else
                  visible = true;
                // Unless random(10) returns 9, type 5 turns and repeats post-attack, so it can
                // flip back and forth several times before standing.
                setState((byte)25);
              }
            break;
           }
        }
        break;
       }
        case 6    :
       {
        switch (facing)
        {
          case 0  : //Walk
          case 22 : //Chase player; same as regular walk
           {
            // Type 6 walks 6 px every update over a two-frame cycle.
            auxData = new byte[] {0,1};
            animFrame = auxData[distance];
            moveWithCollision(this,visible?-6:6,8);
            distance++;
            if (distance>= auxData.length)
              distance = 0;
            break;
           }
          case 6  : //Die
           {
            auxData = new byte[] {0,2,1,2,0,1,0,2};
            animFrame = auxData[distance];
            moveWithCollision(this,0,1);
            distance++;
            if (distance>= auxData.length)
             {
        		         	game.addAnimation(x,y,10,0,0,0,100);
            	onDeath();
             }
            break;
           }
          case 8  : //Knocked back
           {
            auxData = new byte[] {0,1,0};
            animFrame = auxData[distance];
            soundIds = new byte[] {-3,-5,-2};
            prevY+=soundIds[distance];
            moveWithCollision(this,visible?5:-5,1);
            distance++;
            if (distance>= auxData.length)
            {
              visible = !visible;
              setState((byte)5);
            }
            break;
           }
          case 9  : //Attack
           {
            auxData = new byte[] {0,1};
            animFrame = auxData[distance];
            // A single projectile leaves on the first attack frame; unlike the type 2 and type 5
            // shots, its last three arguments are 0 rather than the player's position.
            if (distance==0)
         	game.addSprite(prevX+7,prevY-33,(byte)0,visible,4,2,6,5,0,GameScreen.particles,terrainClass,10,300,0,0,0);
            moveWithCollision(this,0,1);
            distance++;
            if (distance>= auxData.length)
              setState((byte)25);
            break;
           }
          case 18 :
           {
            // State 18, which reactToPlayer picks for types 2 and 6, only sends type 6 back to
            // walking.
            setState((byte)0);
            break;
           }
          case 24  : //Hit player
           {
             if (game.player.visible)
                 SpriteDrawer.addSpriteRegion(45,game.player.x+15,game.player.y-20,18,0,18,18,20,(byte)0,200);
             else
                 SpriteDrawer.addSpriteRegion(45,game.player.x-20,game.player.y-20,0,0,18,18,20,(byte)0,200);
             animFrame = 3;
             moveWithCollision(this,0,1);
            distance++;
            if (distance>= 10)
            {
              game.ready = false;
              setState((byte)9);
            }
            break;
           }
          case 25 : //Post-attack
           {
            auxData = new byte[] {0,1};
            animFrame = auxData[distance];
            moveWithCollision(this,0,1);
            distance++;
            // One time in ten the enemy stands; otherwise state 26 moves it ten updates, 60 px if
            // unblocked, before normal walking resumes.
            if (distance>= auxData.length)
              if (game.random(10)==9)
                setState((byte)5);
              else
              setState((byte)26);
            break;
           }
          case 26 : //Move after attack
           {
            auxData = new byte[] {0,1,0,1,0,1,0,1,0,1};
            animFrame = auxData[distance];
            moveWithCollision(this,visible?-6:6,8);
            distance++;
            if (distance>= auxData.length)
              setState((byte)0);
            break;
           }
        }
        break;
       }
      case 7    :
       {
        switch (facing)
        {
          case 0  : //Walk
           {
            auxData = new byte[] {0,0,1,1};
            animFrame = auxData[distance];
            // Six lift values are drawn, but the four-entry walk table means only the first four
            // are ever indexed.
            soundIds = new byte[] {(byte)game.random(1),(byte)game.random(2),(byte)game.random(1),(byte)game.random(2),(byte)game.random(1),(byte)game.random(2)};
            prevY-=soundIds[distance];
            moveWithCollision(this,distance%2==0?visible?-4:4:0,8);
            distance++;
            if (distance>= auxData.length)
              distance = 0;
            break;
           }
          case 6  : //Die
           {
            auxData = new byte[] {3,3,4,4,3,3,4,4};
            animFrame = auxData[distance];
            moveWithCollision(this,0,1);
            distance++;
            if (distance>= auxData.length)
             {
		         	game.addAnimation(x,y,10,0,0,0,100);
            	onDeath();
             }
            break;
           }
          case 8  : //Knocked back
           {
            auxData = new byte[] {2,2,2};
            animFrame = auxData[distance];
            soundIds = new byte[] {-3,-5,-2};
            prevY+=soundIds[distance];
            moveWithCollision(this,visible?5:-5,1);
            distance++;
            if (distance>= auxData.length)
            {
              visible = !visible;
              setState((byte)5);
            }
            break;
           }
          case 9  : //Move towards player
           {
            // State 9 for type 7 is four updates moving 4 px on even frames, ending in
            // post-attack, which sends it back to walking.
            auxData = new byte[] {0,0,1,1};
            animFrame = auxData[distance];
            moveWithCollision(this, distance%2==0?visible?-4:4:0,8);
            distance++;
            if (distance>= auxData.length)
              setState((byte)25);
            break;
           }
          case 18 :
          case 22 :
          case 24 :
          // Type 7 has no chase, shooting or wind-up behaviour: states 18, 22, 24 and 25 all
          // return it to walking. State 5 has no case, so the enemy stays put until reactToPlayer
          // changes it.
          case 25 : //Back to walking
           {
            if (facing!=0)
              setState((byte)0);
            break;
           }
        }
        break;
       }
    }
    //Set frame for animating the enemy
    setTypeFrame(armor,animFrame);

	// Types 3, 4 and 5 draw from prevX minus level when visible and minus cooldown otherwise.
	// setTypeFrame has just run with this frame's animFrame, so the shift matches the frame drawn.
	switch(armor){
		case 3:
		case 4:
		case 5:
	//Shift enemy x to draw at correct place
	{	prevX+=(visible?-level:-cooldown);
	break;}
		default:break;
	}

  }

  //=====Reward the player, maybe drop an item, and start vanishing=====
  public void onDeath()
  {
    // The shared hit-player turn is cleared in case this enemy held it when it died.
    game.ready = false;
    // Restores a tenth of the player's maxHp to player.hp, capped at maxHp: a maxHp of 1000
    // gives 100.
    game.player.hp+=game.player.maxHp/10;
    // A player at 950 of 1000 gains 100, reaches 1050, and is cut back to 1000.
    if (game.player.hp>=game.player.maxHp)
      game.player.hp = game.player.maxHp;
    // The reward grows by 20 per speed step; type 0 with speed 2 adds 120. If chance(20) passes, a
    // drop follows. Its value is speed/5, plus 1 on a chance(15) roll when speed is below 40, plus
    // randomBelow(5)*10. Its type comes from ten entries: seven 0, two 1, one 2.
    switch (armor)
    {
      // At speed 1, type 1 adds 140, type 2 adds 120, and every type from 3 up adds 150. A drop at
      // speed 10 with a chance(15) pass and a randomBelow(5) of 3 is worth 2+1+30 = 33 and is
      // placed 20 px above y+actionCode.
      case 0  :
       {
    	  game.player.experience+=(80+speed*20);
        break;
       }
      case 1  :
       {
        game.player.experience+=(120+speed*20);
        break;
       }
      case 2  :
       {
        game.player.experience+=(100+speed*20);
        break;
       }
      default : //All others
       {
    	      game.player.experience+=(130+speed*20);
    	      break;
       }
    }
    //Randomly drop an item
    if (game.chance(20))
      game.addEffect(x,y+actionCode-20,(speed/5)+(game.chance(15)&&speed<40?1:0)+game.randomBelow(5)*10         ,new byte[] {0,0,0,0,0,0,0,1,1,2}[game.randomBelow(10)],terrainClass);

    // State 23 is final. update has no case for it and its death test skips it, reset draws
    // nothing, and nothing in this class moves the enemy out of it.
    setState((byte)23);
  }


  //=====Draw the enemy and its shadow=====
  public void reset()
  {
    if (facing==23)
      return;
    // temp is the shadow's x offset from x, chosen per type below; type 6, and any enemy whose
    // drawIndex is -1 or -2, keeps 0.
    byte temp = 0;
    //Draw priority from the vertical layer
    int drawPriority = 49-(terrainClass+1)*10;
    // The body is skipped when drawIndex is -1 or -2. The priority above gives layer 0 39, layer 1
    // 29 and layer 2 19, and the shadow uses one step less.
    if (drawIndex!=-1&&drawIndex!=-2)
    switch (armor)
    {
      case 0    :
        {
          // Type 0 passes !visible as the mirror flag to addFrames, the reverse of types 1, 3, 4
          // and 5, which pass visible.
          temp = (byte)(visible?0:-10);
      	  // An animFrame past the table end returns early, shadow included, rather than indexing out
      	  // of range.
      	  if (animFrame>=typeFrames[armor].length)
              return;
        	  SpriteDrawer.addFrames(typeFrames[armor][animFrame],clips[armor],(byte)21,prevX,prevY,visible?false:true,drawPriority);

          break;
        }
      case 1    :
        {
          temp = (byte)(visible?10:-10);
      	  if (animFrame>=typeFrames[armor].length)
              return;

          SpriteDrawer.addFrames(typeFrames[armor][animFrame],clips[armor],(byte)22,prevX,prevY,visible?true:false,drawPriority);

          break;
        }
      case 2    :
       {
    	  temp = 0;
    	  // Types 2, 6 and 7 check animFrame against clips rather than typeFrames, since they have
    	  // no typeFrames rows.
    	  if (animFrame>=clips[armor].length)
              return;

          // Types 2 and 6 draw a single clip chosen by animFrame, raised 30 px; type 7 is raised 5
          // px and mirrors the other way round.
          SpriteDrawer.addSpriteShorts(23,prevX,prevY-30,clips[armor][animFrame],36,visible?(byte)0:1,drawPriority);
          break;
       }
      case 3    :
       {
    	  temp = 0;
    	  if (animFrame>=typeFrames[armor].length)
              return;

        	  SpriteDrawer.addFrames(typeFrames[armor][animFrame],clips[armor],(byte)24,prevX,prevY,visible?true:false,drawPriority);

          break;
       }
      case 4    :
       {
          temp = (byte)(visible?-10:-20);
      	  if (animFrame>=typeFrames[armor].length)
              return;

          SpriteDrawer.addFrames(typeFrames[armor][animFrame],clips[armor],(byte)25,prevX,prevY,visible?true:false,drawPriority);
          break;
       }
      case 5    :
       {
    	  temp = 0;
    	  if (animFrame>=typeFrames[armor].length)
              return;

        	  SpriteDrawer.addFrames(typeFrames[armor][animFrame],clips[armor],(byte)9,prevX,prevY,visible?true:false,drawPriority);

          break;
       }
      case 6    :
       {
    	  if (animFrame>=clips[armor].length)
              return;

          SpriteDrawer.addSpriteShorts(0,prevX,prevY-30,clips[armor][animFrame],36,visible?(byte)0:1,drawPriority);
          break;
       }
      case 7    :
       {
    	  if (animFrame>=clips[armor].length)
              return;
    	  temp=(byte)(visible?-5:-10);
          SpriteDrawer.addSpriteShorts(26,prevX,prevY-5,clips[armor][animFrame],36,visible?(byte)1:0,drawPriority);
          break;
       }
    }
    //Add shadow
    short temp2 = 0;
    // Shadow y follows the layer rule from configure, starting from the base line kept in sprite:
    // sprite 200, terrainClass 2 and actionCode 0 give 152, and the ellipse sits 5 px below that.
    // A terrainClass above 2 leaves it at 0.
    if (terrainClass==0)
      temp2 = (short)(sprite+actionCode);
    else if (terrainClass==1)
      temp2 = (short)(sprite-24+actionCode);//row-1
    else if (terrainClass==2)
      temp2 = (short)(sprite-48+actionCode);

    if (facing == 10 && !MapScreen.checkSpecialCollision(x+(visible?-15:boxWidth+15),temp2-boxHeight,terrainClass,this))
    {
    }

    // In knockback an extra region from image 8 is drawn beside the body and lifted by bob. For
    // distance 0 and 3 to 7 it goes to the smaller-x side when visible and past boxWidth
    // otherwise; for distance 1 and 2 this side test is reversed.
    if (facing == 8)
    {
      // bob uses integer division: boxHeight 62 gives 15, and boxHeight 28 gives |-2| = 2.
      byte bob = (byte)Math.abs((boxHeight-32)/2);
      // distance 1 and 2 select wider regions placed from prevX; every other frame uses the base
      // region placed from x. All draw 27 priority steps above the body.
      switch (distance)
      {
        case 0 : case 3 : case 4 : case 5 : case 6 : case 7:
          SpriteDrawer.addSpriteRegion(8,x+(visible?-39:boxWidth),y+actionCode-bob,0,0,39,30,36,visible?(byte)0:1,27+drawPriority);
          break;
        case 1 :
          SpriteDrawer.addSpriteRegion(8,prevX+(!visible?-50:boxWidth),y+actionCode-bob,75,0,50,32,36,visible?(byte)0:1,27+drawPriority);
          break;
        case 2 :
          SpriteDrawer.addSpriteRegion(8,prevX+(!visible?-36:boxWidth),y+actionCode-bob,39,0,36,27,36,visible?(byte)0:1,27+drawPriority);
          break;
      }
    }
    // Type 7 gets a smaller 25 by 5 ellipse placed 5 px to either side of x instead of the 45 by
    // 15 one.
    if (armor != 7)
      SpriteDrawer.addShape((byte)2,x+temp,temp2+5,45,15,0,360,true,36,0x504B45,drawPriority-1);
    else
      SpriteDrawer.addShape((byte)2,x+(visible?5:-5),temp2+5,25,5,0,360,true,36,0x504B45,drawPriority-1);
  }

  //=====Set boxWidth, boxHeight and draw offsets for an enemy type and frame=====
  public void setTypeFrame(int behavior, short fractionPosition)
  {
    // The offsets are reset to 0 first, so types without an offset table (0, 1, 2, 6 and 7) and
    // frames past a table's end are drawn unshifted.
    cooldown = 0;
    level = 0;
    byte[][] temp = null;
    // Both calls in this class pass armor. A value outside 0 to 7 keeps the previous box size.
    switch (behavior)
    {
      case 0  :
       {
        boxWidth = 14;
        boxHeight = 62;
        break;
       }
      case 1  :
       {
        boxWidth = 40;
        boxHeight = 33;
        break;
       }
      case 2  :
       {
        boxWidth = 27;
        boxHeight = 31;
        break;
       }
      case 3  :
       {
        boxWidth = 41;
        boxHeight = 28;
    	  temp = new byte[][]   {{0,0,0,0},{1,1,0,0},{0,3,0,0},{-3,6,0,0},{-5,8,1,0},{-2,4,2,0},{-8,10,10,0},{-9,17,0,0},{-9,7,19,0},{-5,9,-3,0},{-6,4,-3,1},{3,0,2,0},{9,0,-9,1}};
        break;
       }
      case 4  :
       {
        boxWidth = 17;
        boxHeight = 48;
           temp = new byte[][] {{3,3,0,0},{6,7,0,0},{6,7,0,0},{3,3,0,0},{4,24,2,0},{6,9,-6,0},{19,2,-4,-3},{26,0,-24,0}};
        break;
       }
      case 5  :
       {
        boxWidth = 18;
        boxHeight = 52;
           temp = new byte[][] {{6,2,0,0},{13,13,1,0},{17,2,-5,0},{7,9,0,0},{7,9,0,0},{0,14,-7,0},{1,32,-8,0},{1,26,-8,0},{4,7,-4,-2},{6,18,0,-16},{16,3,-5,0}};
        break;
       }
      case 6  :
       {
        boxWidth = 25;
        boxHeight = 23;
        break;
       }
      case 7  :
       {
        boxWidth = 35;
        boxHeight = 45;
        break;
       }
    }
    if (temp == null)
      return;
    if (fractionPosition >= temp.length)
      return;
    // Column 0 goes to cooldown, the draw shift used when not visible, and column 1 to level, used
    // when visible. Type 3 frame 6 ({-8,10,...}) shifts the body by -10 when visible and by +8
    // otherwise; columns 2 and 3 are not read here.
    cooldown = temp[fractionPosition][0];
    level = temp[fractionPosition][1];
  }

  //=====React to the player's position=====
  public void reactToPlayer(Actor other)
  {
    // Knockback runs uninterrupted; nearPlayer and boxWidth are not refreshed in that state.
    if (facing==8)
      return;

    nearPlayer = false;
    // Sets boxWidth and boxHeight before the distance tests below use boxWidth. The offsets come
    // from the previous frame's animFrame and are replaced when update calls setTypeFrame again.
    setTypeFrame(armor,animFrame);
    // Only behaviorType 0 and 1 have branches, and each looks at just a few states, so any other
    // state carries on unchanged from here.
    switch (behaviorType)
    {
      case 0  :
       {

        int temp = x+boxWidth/2;
        int temp2 = other.x+other.boxWidth/2;
        switch (facing)
        {
          case 0  : //Walk
           {
        	// Type 7 attacks from the walk when prevX is within 30 px of the player's x, shifted
        	// 30 when heading toward larger x. prevX 100, player x 120 and visible false give
        	// |100-120+30| = 10, so state 9 follows.
        	if (armor==7&&Math.abs(prevX-other.x+(visible?0:30))<30)
                setState((byte)9);

            if (returning == true)
             {
            	visible = true;

            	if  (prevX<=animSpeed)
            		returning = false;
             }

            else
             {
            // Patrol turns at animSpeed-170 on the left and when the right edge passes
            // animSpeed+220. With animSpeed 500, it turns at prevX 330 and when prevX+boxWidth
            // exceeds 720.
            if (prevX<=animSpeed-240+70&&visible == true)
            	visible = false;
            if (prevX+boxWidth>animSpeed+240-20&&visible == false)
            	visible = true;
             }
            //Follow the player to its layer
            if (speed>=2&&(visible&&other.x+other.boxWidth<x||!visible&&other.x>x+boxWidth)&&Math.abs(x-other.x)<80&&terrainClass!=other.terrainClass)
            {
            	// Switching layers plays one effect at the drawn position and a second placed by
            	// the layer being left: 40 px, 60 px or 0 px above y+actionCode+4. The enemy then
            	// moves to the player's layer and recomputes y the way configure does.
            	game.addAnimation(prevX+(visible?3:0),prevY+actionCode+4-40,11,visible?0:1,0,0,100);

            	if(terrainClass==0)
                {game.addAnimation(x+(visible?3:0),y+actionCode+4-40,11,visible?0:1,0,0,100);}

                else if(terrainClass==1)
              	{game.addAnimation(x+(visible?3:0),y+actionCode+4-60,11,visible?0:1,0,0,100);}

                else if(terrainClass==2)
             	{game.addAnimation(x+(visible?0:-10),y+actionCode+4,11,visible?0:1,0,0,100);}
            
            terrainClass = other.terrainClass;
            y = game.spawnTimer-terrainClass*24;
              
           }

            else if (terrainClass == other.terrainClass&&(visible&&other.x+other.boxWidth<prevX||!visible&&other.x>prevX+boxWidth)&&Math.abs(prevX-other.x)<(armor==2?MapScreen.viewWidth:120)&&facing != 22)
            {
              // Chasing starts when the player is on the same layer, wholly ahead in the heading
              // direction, and within 120 px (viewWidth for type 2).
              setState((byte)22);
            }
            break;
           }
          case 5  : //Stand
           {
            // Nine times in ten standing gives way to walking; otherwise setState(5) restarts
            // distance and the enemy keeps standing.
            if (game.random(10)==9)
              setState((byte)5);
            else
              setState((byte)0);
            break;
           }
          case 22 : //Chase player
          case 24 : //Hit player
           {
        	  switch(armor){
        	  // Reach for the hit-player wind-up is 30 px from prevX for types 0, 4 and 5; type 1
        	  // adds 46 and type 3 adds 30 when heading toward larger x. With type 1 at prevX 100
        	  // heading that way and the player at 160, |146-160| = 14 sets nearPlayer.
        	  case 0:
        	  case 4:
        	  case 5: 
              if(Math.abs(prevX-other.x)<30)
            	  nearPlayer = true;
              break;
              
        	  case 1:{
              if(Math.abs(prevX+(visible?0:46)-other.x)<30)
            	  nearPlayer = true;
            break; }
        	    
        	  case 2:
        	  case 6:
                // Within 100 px this picks state 18 when random(30) returns 1 and state 9
                // otherwise. The else pairs with the random check, not the distance check, so
                // beyond 100 px nothing changes. States 9 and 26 are not restarted.
                if (Math.abs(prevX-other.x)<100)
                  if (game.random(30)==1)
                    {if (facing != 18)
                      setState((byte)18);
                    }
                  else if (facing != 9&&facing != 26)
                    setState((byte)9);
                break;

        	  case 3:
              if(Math.abs(prevX+(visible?0:30)-other.x)<30)
            	  nearPlayer = true;
              break;
              default:break;
        	  }
            
            // The wind-up starts only if the player is on the same layer, on the heading side and
            // within reach, is not in states 15 to 20, and game.ready is free. Taking ready makes
            // every other enemy wait until it is cleared.
            if (terrainClass == other.terrainClass&&(visible&&other.x<prevX||!visible&&other.x>prevX)&&nearPlayer)
                {
            if (other.facing != 18&&other.facing != 19&&other.facing != 20&& other.facing!= 15&&other.facing != 16&&other.facing != 17
            		&&facing != 24){
            	if (!game.ready)
                {
                  game.ready = true;
            	  setState((byte)24);
                }
              }
            }
            else if (Math.abs(x-other.x)>(armor!=2 ? MapScreen.viewWidth:120)||terrainClass!=other.terrainClass)
            	setState((byte)0);
            break;
           }
        }
        break;
       }
      case 1  :
       {
        switch (facing)
        {
          case 0  : //Walk
           {
            // behaviorType 1 walks and patrols like behaviorType 0, but it follows the player
            // between layers at any speed and has no type 7 attack check.
            if (returning == true)
            {
           	visible = true;
           	 
           	if  (prevX<=animSpeed)
           		returning = false;
            }
           	 
            else
            {
           if (prevX<=animSpeed-240+70&&visible == true)
           	visible = false;
           if (prevX+boxWidth>animSpeed+240-20&&visible == false)
           	visible = true;
            }

            //Follow the player to its layer
            if ((visible&&other.x+other.boxWidth<x||!visible&&other.x>x+boxWidth)&&Math.abs(x-other.x)<80&&terrainClass!=other.terrainClass)
            {
            	game.addAnimation(prevX+(visible?3:0),prevY+actionCode+4-40,11,visible?0:1,0,0,100);

            	if(terrainClass==0)
              {game.addAnimation(x+(visible?3:0),y+actionCode+4-40,11,visible?0:1,0,0,100);}

              else if(terrainClass==1)
            	{game.addAnimation(x+(visible?3:0),y+actionCode+4-60,11,visible?0:1,0,0,100);}

              else if(terrainClass==2)
           	{game.addAnimation(x+(visible?0:-10),y+actionCode+4,11,visible?0:1,0,0,100);}

            terrainClass = other.terrainClass;
	        y = game.spawnTimer-terrainClass*24;
            }

          else if (terrainClass == other.terrainClass&&(visible&&other.x+other.boxWidth<prevX||!visible&&other.x>prevX+boxWidth)&&Math.abs(prevX-other.x)<(armor==2?MapScreen.viewWidth:120)&&facing != 22)
              setState((byte)22);
            break;
           }
          case 5  : //Stand
           {
            // Standing turns the enemy to face the player, and the second test wins when player.x
            // lies inside the enemy's box: prevX 100, boxWidth 18 and player x 110 first set
            // visible false and then true.
            if (prevX<=other.x)
             visible = false;
            if (prevX+boxWidth>other.x)
             visible = true;
            if (terrainClass == other.terrainClass&&(visible&&other.x+other.boxWidth<prevX||!visible&&other.x>prevX+boxWidth)&&Math.abs(prevX-other.x)<(armor==2?MapScreen.viewWidth:120)&&facing != 22)
              setState((byte)22);
            //Sometimes follow the player to its layer
            if (terrainClass!=other.terrainClass&&game.random(10)==0&&facing!=0)
            {
            	// One update in ten while the player is on another layer, the enemy jumps to the
            	// player's layer; only the departure effect plays, not the first effect that the
            	// walk branch adds.
            	if(terrainClass==0)
                {game.addAnimation(x+(visible?3:0),y+actionCode+4-40,11,visible?0:1,0,0,100);}

                else if(terrainClass==1)
              	{game.addAnimation(x+(visible?3:0),y+actionCode+4-60,11,visible?0:1,0,0,100);}

                else if(terrainClass==2)
             	{game.addAnimation(x+(visible?0:-10),y+actionCode+4,11,visible?0:1,0,0,100);}

            	terrainClass = other.terrainClass;
                y = game.spawnTimer-terrainClass*24;
            }
            if (facing!=0&&facing != 18)
            {
              // A ranged attack happens only at mid range: on the same layer, between half and
              // full viewWidth away, and when random(6) returns 1.
              if (game.random(6)==1&&terrainClass==other.terrainClass&&Math.abs(prevX-other.x)<MapScreen.viewWidth&&Math.abs(prevX-other.x+(visible?0:30))>MapScreen.viewWidth/2)
                setState((byte)18);
              // This test runs after the ranged one, and setState keeps only the last request in
              // ammo, so a walk request here overrides a state 18 requested in the same update.
              if (game.random(15)==8&&terrainClass==other.terrainClass)
                setState((byte)0);
            }
            break;
           }
          case 22  : //Chase player
           {
            // behaviorType 1 starts the wind-up when the player is within 40 px on the heading
            // side, and unlike behaviorType 0 it neither checks nor takes game.ready.
            if (Math.abs(prevX-other.x)<40)
            {
              nearPlayer = true;
              if (terrainClass == other.terrainClass&&(visible&&other.x<prevX||!visible&&other.x>prevX)&&nearPlayer
                &&other.facing != 18&&other.facing != 19&&other.facing != 20&&other.facing!= 15&&other.facing != 16&&other.facing != 17
                &&facing != 24)
              {
                  setState((byte)24);
              }
            }
            break;
           }
        }
        break;
       }
    }
  }
}
