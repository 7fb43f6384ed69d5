/*
 * A companion combatant that stays tied to the player it is created beside, takes its stats from a
 * creature template's record and chases targets across the tile map. Callers drive it through
 * dispatchCommand with an event and a stage. Events route to handlers that move it toward a target
 * or back to its base, attack, or react to state changes. Movement uses a byte path buffer that is
 * filled from a top index downward and consumed by followPath, and a pathIndex of -2 means no
 * path. Two deadlines on Game.tick, 12 and 36 ticks long, pace retargeting and attacks.
 */
package unnamed;

import game.GameScreen;

public final class Worker
  extends Monster2
{
  /**
   * The player this unit follows; its distance from the base decides leashing, returning home and
   * retargeting.
   */
  private PlayerCharacter base = null;
  
  /**
   * The tick after which the 36-tick long timer counts as expired.
   */
  private int cooldownEnd;
  
  /**
   * The constructor replaces this with the smaller view dimension before any other setup, so the
   * initial value never survives construction.
   */
  private int maxRange = 176;
  
  /**
   * Each primary stat is a percentage of the record's base HP: base 200 at 30 percent gives 60.
   * Variants 10, 11 and 12 then add the template's power and bonus to strength, agility or
   * intellect respectively.
   */
  private Worker(Creature creature)
  {
    super((byte)9);
    this.maxRange = Math.min(GameScreen.viewWidth, GameScreen.viewHeight);
    this.template = creature;
    if (this.template != null) {
      this.base = Game.instance.player;
      StageInfo record = this.template.getRecord();
      short baseHp = record.getMaxHp();
      byte attackPercent = record.getStrengthPercent();
      byte defensePercent = record.getAgilityPercent();
      byte magicPercent = record.getIntellectPercent();
      this.strength = ((short)(baseHp * attackPercent / 100));
      this.agility = ((short)(baseHp * defensePercent / 100));
      this.intellect = ((short)(baseHp * magicPercent / 100));
      switch (this.template.getVariant())
      {
      case 10: 
        this.strength += this.template.getPower();
        this.strength += this.template.getBonus();
        break;
      case 11: 
        this.agility += this.template.getPower();
        this.agility += this.template.getBonus();
        break;
      case 12: 
        this.intellect += this.template.getPower();
        this.intellect += this.template.getBonus();
        break;
      default:
        break;
      }
      // Each derived stat uses the same code that getStat reports it under. They are computed from
      // the unclamped primaries, because clamping happens afterwards.
      this.maxHp = (this.hp = Combatant.deriveStat(4, this.strength));
      this.attack = Combatant.deriveStat(15, this.strength);
      this.defense = record.scale;
      this.precision = Combatant.deriveStat(17, this.agility);
      this.reflex = Combatant.deriveStat(18, this.agility);
      this.aim = Combatant.deriveStat(19, this.intellect);
      this.dodge = Combatant.deriveStat(20, this.intellect);
      this.critChance = 7;
      this.hitRate = this.evadeRate = record.getFrames();
      this.money = record.getChecksum();
      
      resetSkill();
      this.strength = ((short)GameUtil.clamp(this.strength, 999, 0));
      this.agility = (short)GameUtil.clamp(this.agility, 999, 0);
      this.intellect = (short)GameUtil.clamp(this.intellect, 999, 0);
      this.attack = (short)GameUtil.clamp(this.attack, 9999, 0);
      this.defense = (short)GameUtil.clamp(this.defense, 9999, 0);
      this.precision = (short)GameUtil.clamp(this.precision, 9999, 0);
      this.reflex = (short)GameUtil.clamp(this.reflex, 9999, 0);
      this.aim = (short)GameUtil.clamp(this.aim, 999, 0);
      this.dodge = (short)GameUtil.clamp(this.dodge, 999, 0);
      this.critChance = ((byte)Math.min(this.critChance, 99));
      this.label = record.getName();
      byte resourceLevel;
      // The resource key is r plus the seed, with _level appended when the level is positive: seed
      // 5 and level 2 give r5_2.
      if ((resourceLevel = record.getLevel()) > 0) {
        setText(new StringBuffer().append("r").append(record.getSeed()).append("_").append(resourceLevel).toString());
      } else {
        setText(new StringBuffer().append("r").append(record.getSeed()).toString());
      }
      this.baseStat = record.getDelay();
      this.speed = record.getWidth();
      // The record's width is overwritten at once, so speed is always 8 here and the branch below
      // always allocates a path buffer.
      this.speed = 8;
      this.moveSteps = record.getHeight();
      this.behavior = record.getCols();
      this.exp = record.getOffsetY();
      this.ai = MoveController.of(this.behavior);
      this.money = record.getChecksum();
      if (this.speed == 0)
      {
        this.step = ((byte)(this.moveSteps / 2));
      }
      else
      {
        // The buffer holds two entries per movement step, so moveSteps 6 gives 12 slots; this also
        // caps route length in moveToward.
        this.path = new byte[this.moveSteps << 1];
      }
      this.cooldown = GameUtil.randomRange(24, 48);
      if (this.ai != null) {
        MoveController.prepare(this);
      }
      loadResource();
      // The unit starts on top of its base in state 11. Setting nextNotifyTick to the current tick
      // makes the short timer expire on the next later tick.
      setPosition(this.base.posX, this.base.posY);
      changeState(11, true);
      this.nextNotifyTick = Game.tick;
      this.template.refreshPassive();
    }
  }
  
  /**
   * A null creature yields null rather than a Worker whose constructor would skip all stat setup.
   */
  public static Worker create(Creature creature)
  {
    if (creature == null) {
      return null;
    }
    return new Worker(creature);
  }
  
  public final int getStat(int index)
  {
    byte value;
    switch (index)
    {
    case 10: 
      return this.strength;
    case 11: 
      return this.agility;
    case 12: 
      return this.intellect;
    case 0: 
      return this.baseStat;
    case 1: 
      return this.exp;
    case 2: 
      return this.expToNext;
    case 3: 
      return 0;
    case 4: 
      return this.hp;
    case 5: 
      return 0;
    case 8: 
      // HP as a percentage of maximum, using integer division: 30 of 120 gives 25.
      return this.hp * 100 / this.maxHp;
    case 6: 
      return this.maxHp;
    case 7: 
      return 0;
    case 9: 
      return 0;
    case 22: 
      return this.money;
    case 15: 
      return this.attack;
    case 16: 
      return this.defense;
    case 17: 
      return this.precision;
    case 18: 
      return this.reflex;
    case 19: 
      return this.aim;
    case 20: 
      return this.dodge;
    case 21: 
      return this.critChance;
    case 23: 
      return this.status;
    case 24: 
      // Skill 90 is checked last, so it wins over skill 92 and gives speed 0.
      value = this.speed;
      if (isUsingSkill((byte)92)) {
        value = 1;
      }
      if (isUsingSkill((byte)90)) {
        value = 0;
      }
      return value;
    case 25: 
      return this.hitRate;
    case 26: 
      return this.evadeRate;
    case 27: 
      return 0;
    case 28: 
      return 0;
    case 29: 
      return 0;
    case 30: 
      return 0;
    case 31: 
      return 0;
    case 32: 
      return 0;
    }
    return 0;
  }
  
  public final void setStat(int stat, int value) {}
  
  public final void addStat(int stat, int delta) {}
  
  public final Creature getTemplate()
  {
    return this.template;
  }
  
  /**
   * In stage 1 the unit waits for any running animation to finish. Template variants 1 and 2 then
   * launch a projectile, which is both added to and registered with the game. After that the
   * attack resolves and the state returns to 0.
   */
  public final void onAttackHit(int arg, int stage)
  {
    switch (stage)
    {
    case 0: 
      retaliate(this.linkedTarget);
      clearPath();
      break;
    case 1: 
      if ((this.animation == null) || (this.animation.isFinished()))
      {
        if ((this.template.getRecord().getVariant() == 1) || (this.template.getRecord().getVariant() == 2))
        {
          Projectile projectile = new Projectile(this, this.linkedTarget, this.template
            .getRecord().getVariant(), this.template
            .getRecord().getHeight());
          
          Game.instance.addProjectile(projectile);
          Game.instance.registerProjectile(projectile);
        }
        attackFrom(this.linkedTarget);
        setState(0);
      }
      break;
    case 2: 
      // Stage 2 looks for a new target on the short timer, resets the landed-swing marker and
      // pushes the next action ahead by 12 ticks per cooldown unit.
      seekTarget(false);
      this.landedSwing = -1;
      scheduleNextAction();
      break;
    }
  }
  
  /**
   * A passive task that is ready and finished is reset only once its index reaches 100.
   */
  public final void updateTimers()
  {
    if (this.template.getPassive() == null) {
      return;
    }
    Task passive;
    if (!(passive = this.template.getPassive()).isReady()) {
      return;
    }
    if (!passive.isFinished()) {
      return;
    }
    if (passive.getIndex() >= 100) {
      passive.reset();
    }
  }
  
  /**
   * Uses direction 24 when the sprite has that animation, otherwise 15; the equipment argument is
   * not consulted.
   */
  public final void applyItem(Equipment equipment)
  {
    if (hasAnimation(24))
    {
      setDirection(24);
      return;
    }
    setDirection(15);
  }
  
  /**
   * Teleports rather than walks back. clearPath leaves the claimed tile at -1, and the next line
   * overwrites both coordinates with 0.
   */
  public final void returnToBase()
  {
    setPosition(this.base.posX, this.base.posY);
    setState(0);
    setTarget(null);
    clearPath();
    this.claimedTileY = (this.claimedTileX = 0);
    changeState(0, true);
  }
  
  public final void dispatchCommand(int cmd, int param, int event, int stage)
  {
    // The leash check runs before any event, so a unit farther than maxRange from its base is
    // moved back first and then handles the event from there.
    if (Actor.distance(this, this.base) > this.maxRange) {
      returnToBase();
    }
    switch (event)
    {
    case 0: 
      handleDirection(cmd, param, stage);
      break;
    case 2: 
      onAttackHit(cmd, stage);
      break;
    case 3: 
      onAction(stage);
      break;
    case 4: 
      onStateChanged(stage);
      break;
    case 5: 
      onMove(stage);
      break;
    case 6: 
      onWait(stage);
      break;
    case 12: 
      // Event 12 is the chase. Stage 0 plans a route to the target. Stage 1 replaces a missing or
      // depleted target with getLinked, falls back to state 11 when none is found, attacks when in
      // range, and otherwise walks, replanning when the path ends or every 12 ticks.
      switch (stage) {
      case 0: 
        moveToward(this.linkedTarget);
        break;
      case 1: 
        if ((this.linkedTarget == null) || (this.linkedTarget.isDepleted())) {
          this.linkedTarget = getLinked();
        }
        if (this.linkedTarget == null)
        {
          setState(11);
          break;
        }
        if (MoveController.inRange(this, this.linkedTarget))
        {
          takeTurn(this.linkedTarget);
        }
        else
        {
          boolean arrived = followPath(this.linkedTarget);
          boolean timerDone;
          if (timerDone = isShortTimerDone()) {
            startShortTimer();
          }
          if ((arrived) || (timerDone)) {
            moveToward(this.linkedTarget);
          }
        }
        break;
      }
      break;
    case 11: 
      onSkillEnd(stage);
    }
  }
  
  public final void handleDirection(int cmd, int param, int stage)
  {
    switch (stage)
    {
    case 0: 
      setFacing(false);
      break;
    case 1: 
      seekTarget(false);
    }
  }
  
  /**
   * The return-to-base counterpart of the event 12 chase. The path step runs before the distance
   * test, and a distance of exactly 50 neither idles nor replans.
   */
  public final void onSkillEnd(int stage)
  {
    switch (stage)
    {
    case 0: 
      moveToward(this.base);
      break;
    case 1: 
      int distance = Actor.distance(this, this.base);
      boolean arrived = followPath(this.base);
      if (distance < 50)
      {
        setState(0);
        return;
      }
      if (distance > 50)
      {
        boolean timerDone;
        if (timerDone = isShortTimerDone()) {
          startShortTimer();
        }
        if ((arrived) || (timerDone)) {
          moveToward(this.base);
        }
      }
    }
  }
  
  /**
   * power is passed as the event code, so a value of 4 routes to onStateChanged with stage 1.
   */
  protected final void onDefeated()
  {
    if (this.power == 4) {
      dispatchCommand(0, 0, this.power, 1);
    }
  }
  
  /**
   * -2 is the no-path marker that isIdle and followPath test; -1 after loading a run means the
   * final run is being walked.
   */
  private void clearPath()
  {
    this.claimedTileX = -1;
    this.claimedTileY = -1;
    this.pathIndex = -2;
    this.hasPath = false;
  }
  
  /**
   * Walks the path one run at a time. While hasPath is set, the next run is loaded: each
   * consecutive equal direction from pathIndex down adds TileMap.TILE of credit, and pathIndex
   * drops to the first differing slot. For example, directions 0, 0, 1 from slot 3 give two tiles
   * of credit and leave pathIndex at 1. Returns true with no target or once the path is finished.
   */
  private boolean followPath(Combatant target)
  {
    if (target == null) {
      return true;
    }
    if (this.hasPath)
    {
      if (this.pathIndex == -1)
      {
        seekTarget(true);
        return true;
      }
      this.moveCredit = 0;
      byte direction = this.path[this.pathIndex];
      // each further step in the same direction adds one tile of movement
      for (int index = this.pathIndex; index >= -1; index--)
      {
        if ((index == -1) || (this.path[index] != direction))
        {
          this.pathIndex = index;
          break;
        }
        this.moveCredit += TileMap.TILE;
      }
      // Turning is skipped only when the direction is unchanged and a walk animation (id 3 or
      // above) is already playing.
      if ((direction != this.level) || (this.animId < 3))
      {
        setDirection(direction);
        setFacing(true);
      }
      int offset = 0;
      // After a turn step inserted by moveToward, the credit is reduced by an offset based on the
      // position within a 12-unit cell, instead of by directionOffset. Level 0 at posX 30 gives 24
      // - 6 = 18.
      if (this.needsTurn)
      {
        switch (this.level)
        {
        case 0: 
          offset = 24 - this.posX % 12;
          break;
        case 1: 
          offset = 12 + this.posX % 12;
          break;
        case 2: 
          offset = 24 - this.posY % 12;
          break;
        case 3: 
          offset = 12 + this.posY % 12;
        }
        this.needsTurn = false;
      }
      else
      {
        offset = Combatant.directionOffset(this, true);
      }
      this.moveCredit -= offset;
      this.hasPath = false;
    }
    if (this.pathIndex > -2)
    {
      // Each call moves at most the current speed. When the credit is below speed plus 2, the
      // whole remainder is used, so speed 8 and credit 9 finish the run in a single step.
      int stepLength = getStat(24);
      if (this.moveCredit < stepLength + 2) {
        stepLength = this.moveCredit;
      }
      this.moveCredit -= stepLength;
      if (this.pathIndex > -2)
      {
        // A move that is blocked or overlaps the target is undone, but its credit is still spent,
        // so a run can end short.
        int savedX = this.posX;
        int savedY = this.posY;
        move(this.level, stepLength);
        if ((!Game.instance.stage.isAreaFree(this.posX, this.posY, this.targetX, this.targetY)) || ((!target
          .isDepleted()) && 
          (GameUtil.rectsOverlap(this.posX, this.posY, this.targetX, this.targetY, target.posX, target.posY, target.targetX, target.targetY))))
        {
          this.posX = savedX;
          this.posY = savedY;
        }
      }
      if (this.moveCredit <= 0)
      {
        this.moveCredit = 0;
        // When the credit is used up and pathIndex is -1, the final run is done and the path is
        // dropped. Otherwise hasPath makes the next call load the following run.
        if (this.pathIndex < 0)
        {
          setFacing(false);
          this.pathIndex = -2;
          return true;
        }
        this.hasPath = true;
      }
    }
    if (this.pathIndex == -2) {
      return true;
    }
    return false;
  }
  
  /**
   * The short timer expires strictly after nextNotifyTick; startShortTimer pushes it 12 ticks
   * ahead.
   */
  private boolean isShortTimerDone()
  {
    if (Game.tick > this.nextNotifyTick) {
      return true;
    }
    return false;
  }
  
  private void startShortTimer()
  {
    this.nextNotifyTick = (Game.tick + 12);
  }
  
  private boolean isLongTimerDone()
  {
    if (Game.tick > this.cooldownEnd) {
      return true;
    }
    return false;
  }
  
  private void startLongTimer()
  {
    this.cooldownEnd = (Game.tick + 36);
  }
  
  /**
   * Unless forced, this runs at most once per short-timer period. Its order of choice: the gate
   * nearest the base first, then the current ground target on the long timer, then a fresh target
   * from the game when within 50 of the base and power is not 0. Beyond 50 the unit heads home; at
   * exactly 50 nothing changes.
   */
  private void seekTarget(boolean force)
  {
    if ((this.base == null) && (this.linkedTarget == null)) {
      return;
    }
    boolean timerDone;
    if (timerDone = isShortTimerDone()) {
      startShortTimer();
    }
    if ((!force) && (!timerDone)) {
      return;
    }
    boolean gateFound = false;
    // without a target, head for the visible gate closest to the base
    if ((this.linkedTarget == null) && (this.base != null) && (!this.base.isDepleted()) && (Game.instance.stage != null) && (Game.instance.stage.monsters != null))
    {
      int baseX = this.base.posX;
      int baseY = this.base.posY;
      // 9216 is 96 squared, so only gates within 96 units of the base qualify.
      int nearest = 9216;
      
      TileMap tileMap = Game.instance.stage;
      Monster2[] gates = tileMap.monsters;
      Monster2 closest = null;
      for (int index = 0; index < gates.length; index++) {
        int distance;
        if ((gates[index] != null) && (gates[index].visible) && (!gates[index].isDepleted()) && (gates[index].enabled) && ((distance = GameUtil.squaredDistance(gates[index].posX, gates[index].posY, baseX, baseY)) < nearest))
        {
          nearest = distance;
          closest = gates[index];
        }
      }
      if (closest != null)
      {
        approachTarget(closest);
        gateFound = true;
      }
    }
    if (gateFound) {
      return;
    }
    // A flying target is dropped, and the unit falls through to the search below.
    if ((this.linkedTarget != null) && (!this.linkedTarget.isDepleted()) && (this.linkedTarget.enabled) && (!this.linkedTarget.canFly()))
    {
      if (isLongTimerDone())
      {
        startLongTimer();
        chooseAction();
        setState(12);
      }
      return;
    }
    this.linkedTarget = null;
    int distance;
    if (((distance = Actor.distance(this, this.base)) < 50) && (this.power != 0))
    {
      setState(0);
      Combatant found;
      if ((found = Game.instance.findTarget()) == null)
      {
        changeState(11, true);
        return;
      }
      this.linkedTarget = found;
      setState(12);
    }
    else if (distance > 50) {
      setState(11);
    }
  }
  
  public final boolean isIdle()
  {
    if (this.pathIndex == -2) {
      return true;
    }
    return false;
  }
  
  public final boolean isRetreating()
  {
    if ((aggressive) && (this.pathIndex < 0)) {
      return true;
    }
    return false;
  }
  
  /**
   * True when the target has moved more than 2 tiles on either axis from where setTarget recorded
   * it.
   */
  public final boolean isFarFromTarget()
  {
    if (this.linkedTarget == null) {
      return false;
    }
    int deltaX = Math.abs(this.linkedTarget.getNearestTileX() - this.lastTargetX);
    int deltaY = Math.abs(this.linkedTarget.getNearestTileY() - this.lastTargetY);
    if ((deltaX > 2) || (deltaY > 2)) {
      return true;
    }
    return false;
  }
  
  /**
   * Always returns true; it only records the latest tick.
   */
  public final boolean cooldownReady(boolean force)
  {
    if (Game.tick > this.lastActTick) {
      this.lastActTick = Game.tick;
    }
    return true;
  }
  
  /**
   * Builds a random walk of maxSteps tiles into the path, writing downward from slot 3. Each step
   * draws a random direction, then tries all four in turn with the drawn one last, so a draw of 2
   * tries 3, 0, 1, then 2. A dead end abandons the whole path.
   */
  public final void planPath()
  {
    if (this.speed == 0) {
      return;
    }
    if (!cooldownReady(false)) {
      return;
    }
    this.pathIndex = 3;
    int[] tile = { getTileX(), getTileY() };
    int count = 0;
    nextStep:
    while (count < this.maxSteps)
    {
      int direction = GameUtil.randomInt(4);
      for (int attempt = 0; attempt < 4; attempt++)
      {
        direction = (direction + 1) % 4;
        int[] neighbour = TileMap.neighbourAt(tile[0], tile[1], direction);
        if (Game.instance.stage.isTileFree(neighbour[0], neighbour[1]))
        {
          tile = neighbour;
          this.path[(this.pathIndex - count)] = ((byte)direction);
          count++;
          continue nextStep;
        }
      }
      clearPath();
      return;
    }
    this.hasPath = true;
  }
  
  /**
   * Plans a route to the first free strike tile that findDirectionPath can reach, and claims that
   * tile. The route is copied in reverse so that followPath, reading from the top slot down, walks
   * it in order. When no route fits the buffer, the target is dropped.
   */
  private void moveToward(Combatant target)
  {
    if (target == null) {
      return;
    }
    int stepLength = getStat(24);
    if (stepLength == 0) {
      return;
    }
    if (!cooldownReady(true)) {
      return;
    }
    clearPath();
    int[][] candidates = MoveController.findStrikeTiles(this, target);
    byte[] route = null;
    if (candidates != null)
    {
      TileMap tileMap = Game.instance.stage;
      for (int index = 0; index < candidates.length; index++) {
        if (tileMap.isTileFree(candidates[index][0], candidates[index][1]))
        {
          byte[] found = tileMap.findDirectionPath(getNearestTileX(), getNearestTileY(), candidates[index][0], candidates[index][1]);
          if (found != null)
          {
            this.claimedTileX = (candidates[index][0]);
            this.claimedTileY = (candidates[index][1]);
            route = found;
            break;
          }
        }
      }
    }
    if ((route != null) && (route.length <= this.path.length))
    {
      this.pathIndex = (route.length - 1);
      this.needsTurn = false;
      // If the unit is off the grid line across its first move, one perpendicular step is pushed
      // above the route to line it up first. That step needs a spare slot, so a route that fills
      // the buffer is abandoned.
      int turn = 8;
      if (route.length > 0) {
        switch (route[0])
        {
        case 0: 
        case 1: 
        {
          int snapY = getNearestTileY() * TileMap.TILE;
          if (snapY != this.posY)
          {
            this.needsTurn = true;
            if (snapY > this.posY) {
              turn = 2;
            } else {
              turn = 3;
            }
          }
          break;
        }
        case 2: 
        case 3: 
        {
          int snapX = getNearestTileX() * TileMap.TILE;
          if (snapX != this.posX)
          {
            this.needsTurn = true;
            if (snapX > this.posX) {
              turn = 0;
            }
            if (snapX < this.posX) {
              turn = 1;
            }
          }
          break;
        }
        }
      }
      if ((this.needsTurn) && (route.length == this.path.length))
      {
        clearPath();
        return;
      }
      for (int m = 0; m < route.length; m++) {
        this.path[(this.pathIndex - m)] = route[m];
      }
      if (this.needsTurn)
      {
        this.pathIndex += 1;
        this.path[this.pathIndex] = ((byte)turn);
      }
      this.hasPath = true;
      return;
    }
    setTarget(null);
  }
  
  protected final void scheduleNextAction()
  {
    this.nextActionTick = (Game.tick + 12 * template.getRecord().getCooldown());
  }
  
  private void chooseAction()
  {
    this.pendingSkill = null;
    this.lastMoveTick = Game.tick;
    // The 25 percent roll is taken on every call. A pending skill uses the full step count, and
    // behaviour 5 uses two thirds of it, so 6 gives 4. Templates other than variants 1 and 2 use
    // one step, while variants 1 and 2 use the full count.
    boolean roll = GameUtil.randomInt(100) < 25;
    boolean passiveActive = (this.template != null) && (this.template.getPassive() != null) && (!this.template.getPassive().isFinished());
    if ((passiveActive) && (roll))
    {
      this.pendingSkill = this.template;
      this.step = this.moveSteps;
    }
    else if (this.behavior == 5)
    {
      this.step = ((byte)((this.moveSteps << 1) / 3));
    }
    else if ((this.template.getRecord().getVariant() != 1) && (this.template.getRecord().getVariant() != 2))
    {
      this.step = 1;
    }
    else
    {
      this.step = this.moveSteps;
    }
  }
  
  /**
   * Stage 1 plays the animation to its end, then hides the unit and returns to state 0. Stage 2
   * snaps the unit to the grid and clears the game's pending action.
   */
  public final void onStateChanged(int stage)
  {
    switch (stage)
    {
    case 0: 
      resetSkill();
      if (this.animation != null) {
        playDirection(9, this.level, 0);
      }
      this.actionDelay = -1;
      this.active = true;
      break;
    case 1: 
      if (isAnimationDone())
      {
        this.visible = false;
        changeState(0, true);
        return;
      }
      advanceAnimation();
      break;
    case 2: 
      snapToGrid();
      Game.instance.pendingAction = null;
    }
  }
  
  /**
   * Enters state 4 before zeroing HP and dropping the target, path and skill.
   */
  protected final void onDefeat()
  {
    changeState(4, true);
    this.hp = 0;
    setTarget(null);
    clearPath();
    resetSkill();
    this.actionDelay = -1;
  }
  
  public final void takeHit(AnimatedSprite source, int value, boolean option, int extra)
  {
    super.takeHit(source, value, option, extra);
    if (isDepleted()) {
      return;
    }
    // Retargets only when the hit left the unit alive and came from a type 3 Monster2; setTarget
    // can still refuse an attacker that is invisible or disabled.
    if ((source.type == 3) && 
      ((source instanceof Monster2))) {
      setTarget((Monster2)source);
    }
  }
  
  public final void onMove(int stage)
  {
    switch (stage)
    {
    case 0: 
      defend();
      break;
    case 1: 
      if (isAnimationDone()) {
        if ((this.linkedTarget != null) && (!this.linkedTarget.isDepleted()) && (this.linkedTarget.enabled) && (this.linkedTarget.visible))
        {
          chooseAction();
          setState(12);
        }
        else
        {
          setState(0);
        }
      }
      break;
    }
  }
  
  /**
   * Never idles on ticks where waitTicks is a multiple of 10, including 0.
   */
  protected final boolean shouldIdle()
  {
    if ((!super.shouldIdle()) || (this.waitTicks % 10 == 0)) {
      return false;
    }
    return true;
  }
  
  /**
   * pauseTicks counts down on its own. While idleTicks is positive, each call consumes one and
   * returns false.
   */
  public final boolean tickCooldown()
  {
    if (this.pauseTicks > 0) {
      this.pauseTicks -= 1;
    }
    if (this.idleTicks > 0)
    {
      this.idleTicks -= 1;
      return false;
    }
    return true;
  }
  
  /**
   * When the long timer has expired, the unit switches to state 2, or, with a pending skill,
   * attacks and enters state 3. Between timers it attacks directly. The path is cleared either
   * way, so the chase replans on its next step.
   */
  public final void takeTurn(Combatant target)
  {
    if (target == null) {
      return;
    }
    if (isLongTimerDone())
    {
      startLongTimer();
      if (this.pendingSkill == null) {
        setState(2);
      } else {
        attackFrom(target);
        setState(3);
      }
    }
    else
    {
      attackFrom(target);
      setFacing(false);
    }
    clearPath();
  }
  
  public final boolean isTimeToAct()
  {
    return true;
  }
  
  protected final boolean hasStatusIcon()
  {
    if ((super.hasStatusIcon()) || (this.enraged)) {
      return true;
    }
    return false;
  }
  
  /**
   * Keeps only a live, visible and enabled target, and saves its tile for isFarFromTarget.
   * Anything else leaves no target and sends the unit to state 11, unless power is already 11.
   */
  public final void setTarget(Combatant target)
  {
    this.linkedTarget = null;
    if ((target != null) && (!target.isDepleted()) && (target.visible) && 
      (target.enabled))
    {
      this.linkedTarget = target;
      this.lastTargetX = target.getNearestTileX();
      this.lastTargetY = target.getNearestTileY();
      return;
    }
    if (this.power != 11) {
      setState(11);
    }
  }
  
  /**
   * Passing the base means going home. Any other target is taken only when none is held, so a
   * current target is never replaced here.
   */
  public final void approachTarget(Combatant target)
  {
    if (target == null) {
      return;
    }
    if (target == this.base)
    {
      setState(11);
    }
    else if (this.linkedTarget == null)
    {
      setTarget(target);
      chooseAction();
      setState(12);
    }
  }
  
  /**
   * Checks only the single candidate from Game.instance.findTarget, and requires that it be
   * reachable.
   */
  public final Combatant getLinked()
  {
    Combatant candidate;
    if (((candidate = Game.instance.findTarget()) != null) && (!candidate.isDepleted()) && (candidate.visible) && (candidate.enabled) && (MoveController.canReach(this, candidate))) {
      return candidate;
    }
    return null;
  }
  
  public final void setPosition(int x, int y)
  {
    this.posX = x;
    this.posY = y;
  }
  
  public final void setBase(PlayerCharacter base)
  {
    this.base = base;
  }
}
