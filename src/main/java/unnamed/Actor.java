/*
 * Holds the pixel position, tile conversions, direction helpers and owner link shared by every
 * actor, while subclasses supply paint and update. Direction codes 0 to 3 make move raise posX,
 * lower posX, raise posY and lower posY, and the static helpers translate or rotate such codes,
 * returning 8 when no code applies. An owner set through setOwner gets onSelect when notifyOwner
 * runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor implements Tables {
   private static byte turnRight = 1;
   private static byte turnLeft = 2;
   private static byte[] facingCycle = new byte[]{3, 0, 2, 1};
   public short targetId = -1;
   public byte type = -1;
   public int posX = 0;
   public int posY = 0;
   public int targetX = 0;
   public int targetY = 0;
   public String label = null;
   /**
    * Starts at 8, a value setLevel never accepts, because it takes only 0 to 7 and silently
    * ignores anything else.
    */
   protected int level = 8;
   public boolean visible = true;
   protected Callback owner = null;

   public Actor(byte type) {
      this.type = type;
   }

   public final void setLevel(int level) {
      if(level >= 0 && level <= 7) {
         this.level = level;
      }
   }

   public final int getLevel() {
      return this.level;
   }

   public final void move(int direction, int amount) {
      switch(direction) {
      case 0:
         this.posX += amount;
         break;
      case 1:
         this.posX -= amount;
         break;
      case 2:
         this.posY += amount;
         break;
      case 3:
         this.posY -= amount;
      }

   }

   /**
    * Truncating division: every posX from 0 up to one pixel short of a tile gives tile 0.
    */
   public final int getTileX() {
      return this.posX / TileMap.TILE;
   }

   public final int getTileY() {
      return this.posY / TileMap.TILE;
   }

   /**
    * Adding half a tile rounds to the closest tile, so a posX at or past a tile's midpoint counts
    * as the next tile.
    */
   public final int getNearestTileX() {
      return (this.posX + TileMap.TILE / 2) / TileMap.TILE;
   }

   public final int getNearestTileY() {
      return (this.posY + TileMap.TILE / 2) / TileMap.TILE;
   }

   public abstract void paint(Graphics g, int x, int y);

   public abstract void update(int x, int y);

   public static byte mapDirection(int direction) {
      switch(direction) {
      case 0:
         return 1;
      case 1:
         return 0;
      case 2:
      case 6:
      case 7:
         return 3;
      case 3:
      case 4:
      case 5:
         return 2;
      default:
         return 8;
      }
   }

   /**
    * Finds facing in the cycle 3, 0, 2, 1 and steps one place with wrap-around: right from 3 gives
    * 0, and left from 3 wraps to the last index and gives 1. An unknown facing, or a turn other
    * than 1 or 2, gives 8.
    */
   public static int rotateDirection(int facing, int turn) {
      int index = 0;

      while(index < facingCycle.length && facing != facingCycle[index]) {
         ++index;
      }

      if(index >= facingCycle.length) {
         return 8;
      } else if(turn == turnRight) {
         index = (index + 1) % facingCycle.length;
         return facingCycle[index];
      } else if(turn == turnLeft) {
         index = (index - 1 + facingCycle.length) % facingCycle.length;
         return facingCycle[index];
      } else {
         return 8;
      }
   }

   public static int distance(Actor first, Actor second) {
      if(first != null && second != null) {
         return GameUtil.manhattanDistance(first.posX, first.posY, second.posX, second.posY);
      } else {
         return 0;
      }
   }

   public final void setOwner(Callback owner) {
      this.owner = owner;
   }

   public void notifyOwner() {
      if(this.owner == null) {
         return;
      }

      this.owner.onSelect(this);
   }

   /**
    * Returns -1 for a null actor, so a caller can tell it from 0 for two actors on the same pixel;
    * distance gives 0 for null instead.
    */
   public final int squaredDistanceTo(Actor other) {
      if(other == null) {
         return -1;
      } else {
         int dx = other.posX - this.posX;
         int dy = other.posY - this.posY;
         return dx * dx + dy * dy;
      }
   }
}
