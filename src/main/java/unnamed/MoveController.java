/*
 * Drives monster movement and attack decisions on a grid of 24-pixel tiles, keyed on each
 * monster's behavior code: 5 reaches only along a straight row or column, 2 and 3 fail canReach
 * and most inRange checks while pauseTicks is zero, and 1 takes its step from moveSteps in
 * prepare. think is the per-monster decision: when inRange holds, the monster takes its turn
 * against the target; otherwise canReach decides between chasing linkedTarget with findPath and
 * planning a fresh path. findStrikeTiles lists passable tiles within step tiles of the target from
 * which a strike could land, cheapest first. Every method is static except think, which callers
 * reach through the shared instance that of returns.
 */
package unnamed;

public final class MoveController implements Tables {
   private static MoveController instance = null;

   /**
    * Types 1 to 6 all get the same lazily created instance, so a controller holds no per-monster
    * state; any other type gets null.
    */
   public static MoveController of(byte controllerType) {
      switch(controllerType) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
         if (instance == null) {
            instance = new MoveController();
         }

         return instance;
      default:
         return null;
      }
   }

   /**
    * A null monster is ignored, and the walk happens only on calls where tickCooldown returns
    * true, so the cooldown paces movement rather than the caller.
    */
   public static void applyTo(Monster2 monster, Combatant target) {
      if (monster == null) {
         return;
      }

      if (monster.tickCooldown()) {
         monster.walk(target);
      }

   }

   /**
    * Depleted monsters are skipped. Behavior 2 restarts its 600-tick pause, which keeps canReach
    * and inRange from rejecting it, and behavior 3 alerts its pack; elites also get their HP
    * threshold checked.
    */
   public static void updateState(Monster2 monster) {
      if (monster != null && !monster.isDepleted()) {
         switch(monster.behavior) {
         case 2:
            monster.pauseTicks = 600;
            break;
         case 3:
            Game.alertPack(monster);
         }

         if (monster.isElite()) {
            monster.checkHpThreshold();
         }

      }
   }

   /**
    * A target in range always gets the turn; only out of range does the monster consider moving,
    * and a monster idle for more than 72 ticks since lastMoveTick has its move state reset first.
    */
   public final void think(Monster2 monster, Combatant target) {
      if (monster != null) {
         if (inRange(monster, target)) {
            monster.takeTurn(target);
         } else {
            if (Game.tick - monster.lastMoveTick > 72) {
               monster.updateMoveState(false);
            }

            if (monster.linkedTarget == null) {
               if (canReach(monster, monster.linkedTarget)) {
                  monster.findPath(monster.linkedTarget);
                  if (monster.getStat(24) == 0) {
                     monster.targetNearestPlayer();
                     monster.setTarget(monster.linkedTarget);
                     return;
                  }
               } else {
                  monster.planPath();
               }

            } else {
               // A chase target is re-evaluated only once the monster is far from it, retreating
               // or idle; the shared fled flag is cleared before that check.
               if (monster.isFarFromTarget() || monster.isRetreating() || monster.isIdle()) {
                  Monster2.fled = false;
                  // While still reachable the monster keeps chasing; otherwise it drops the target
                  // and plans a new path on its own.
                  if (canReach(monster, monster.linkedTarget)) {
                     monster.findPath(monster.linkedTarget);
                     return;
                  }

                  monster.setTarget(null);
                  monster.planPath();
               }

            }
         }
      }
   }

   /**
    * Paused monsters of behavior 2 or 3 lose their target here, as a side effect of the reach
    * test.
    */
   public static boolean canReach(Monster2 monster, Combatant target) {
      switch(monster.behavior) {
      case 2:
      case 3:
         if (monster.pauseTicks == 0) {
            monster.setTarget(null);
            return false;
         }
      }

      // Reach is a circle of moveSteps + 1 tiles compared on squared distance, avoiding a square
      // root: moveSteps 2 gives 72 pixels, so a target counts as reachable up to a squared
      // distance of 5184. A monster with moveSteps 0, a null target or a depleted target is never
      // reachable.
      if (target != null && monster.moveSteps != 0 && !target.isDepleted()) {
         int dist = (monster.moveSteps + 1) * 24;
         return monster.squaredDistanceTo(target) <= dist * dist;
      }

      return false;
   }

   public static boolean inRange(Monster2 monster, Combatant target) {
      if (monster != null && !monster.isDepleted() && target != null && !target.isDepleted()) {
         // Records of variant 1 or 2 skip every behavior rule and use the plain radius of step
         // tiles plus 21 pixels.
         if (monster.getTemplate().getRecord().getVariant() != 1 && monster.getTemplate().getRecord().getVariant() != 2) {
            int dr;
            if (isFlyer(monster)) {
               // flyers only reach along a straight row or column
               dr = target.posX - monster.posX;
               int dc = target.posY - monster.posY;
               // Integer division truncates toward zero, so an offset of 30 pixels counts as one
               // tile and 20 pixels as none.
               dr /= 24;
               dc /= 24;
               // A zero product means the two share a tile row or column; the other delta's
               // absolute value is then the distance, checked against step.
               if (dr * dc == 0) {
                  if (Math.abs(dr + dc) > monster.step) {
                     return false;
                  } else {
                     // Facing is set as a side effect: level 2 when dc is positive, 3 when
                     // negative or when both deltas are zero, 0 when dr is positive, 1 when
                     // negative.
                     if (dr == 0) {
                        if (dc > 0) {
                           monster.setLevel(2);
                        } else {
                           monster.setLevel(3);
                        }
                     } else if (dr > 0) {
                        monster.setLevel(0);
                     } else {
                        monster.setLevel(1);
                     }

                     return true;
                  }
               } else {
                  return false;
               }
            } else if (monster.behavior != 2 && monster.behavior != 3 || monster.pauseTicks != 0) {
               // Elites get a 48-pixel margin instead of 21: a non-elite with step 2 reaches 2 *
               // 24 + 21 = 69 pixels, an elite 96.
               dr = monster.isElite() ? 48 : 21;
               return GameUtil.withinRadius(monster.posX, monster.posY, target.posX, target.posY, monster.step * 24 + dr);
            } else {
               return false;
            }
         } else {
            return GameUtil.withinRadius(monster.posX, monster.posY, target.posX, target.posY, monster.step * 24 + 21);
         }
      } else {
         return false;
      }
   }

   /**
    * Works in tile coordinates from getNearestTileX and getNearestTileY and returns an array of x,
    * y pairs, or null when either argument is null or no candidate tile is passable.
    */
   public static int[][] findStrikeTiles(Monster2 monster, Combatant target) {
      if (target != null && monster != null) {
         int targetX = target.getNearestTileX();
         int targetY = target.getNearestTileY();
         int monsterX = monster.getNearestTileX();
         int monsterY = monster.getNearestTileY();
         int index = 0;
         TileMap map = Game.instance.stage;
         byte enemyStep = monster.step;
         int[][] tiles;
         // The target tile itself is never included in any case, since s starts at 1 and the other
         // scans skip the target row or cell.
         if (isFlyer(monster)) {
            // Four cross arms of step tiles each, 1 to step tiles from the target, fill the array
            // exactly, up to step * 4 entries.
            tiles = new int[enemyStep * 4][2];

            for(int s = 1; s <= enemyStep; ++s) {
               int cell = targetX - s;
               if (map.isPassable(cell, targetY)) {
                  tiles[index][0] = cell;
                  tiles[index][1] = targetY;
                  ++index;
               }

               cell = targetX + s;
               if (map.isPassable(cell, targetY)) {
                  tiles[index][0] = cell;
                  tiles[index][1] = targetY;
                  ++index;
               }

               cell = targetY - s;
               if (map.isPassable(targetX, cell)) {
                  tiles[index][0] = targetX;
                  tiles[index][1] = cell;
                  ++index;
               }

               cell = targetY + s;
               if (map.isPassable(targetX, cell)) {
                  tiles[index][0] = targetX;
                  tiles[index][1] = cell;
                  ++index;
               }
            }
         } else {
            // A diamond of radius step holds 2 * step * step + 2 * step + 1 tiles, so for step 2
            // the array has 8 + 5 = 13 rows, enough for every tile the scans below can add.
            int reserve = enemyStep * enemyStep;
            reserve += reserve;
            tiles = new int[reserve + (enemyStep * 2 + 1)][2];
            int offset;
            int line;
            int i;
            int max;
            // When target and monster share a column, rows are scanned from step rows on the
            // monster's side to step rows beyond, each row adding its centre tile and pairs at
            // plus and minus step minus the row's distance from the target, which traces the
            // diamond.
            if (targetX == monsterX) {
               offset = targetY < monsterY ? -1 : 1;
               line = targetY + (targetY < monsterY ? 1 : -1) * enemyStep;

               for(i = (enemyStep << 1) + 1; i > 0; --i) {
                  if (line != targetY && map.isPassable(targetX, line)) {
                     tiles[index][0] = targetX;
                     tiles[index][1] = line;
                     ++index;
                  }

                  for(max = enemyStep - Math.abs(line - targetY); max > 0; --max) {
                     if (map.isPassable(targetX + max, line)) {
                        tiles[index][0] = targetX + max;
                        tiles[index][1] = line;
                        ++index;
                     }

                     if (map.isPassable(targetX - max, line)) {
                        tiles[index][0] = targetX - max;
                        tiles[index][1] = line;
                        ++index;
                     }
                  }

                  line += offset;
               }
            } else if (targetY == monsterY) {
               offset = targetX < monsterX ? -1 : 1;
               line = targetX + (targetX < monsterX ? 1 : -1) * enemyStep;

               for(i = (enemyStep << 1) + 1; i > 0; --i) {
                  if (line != targetX && map.isPassable(line, targetY)) {
                     tiles[index][0] = line;
                     tiles[index][1] = targetY;
                     ++index;
                  }

                  for(max = enemyStep - Math.abs(line - targetX); max > 0; --max) {
                     if (map.isPassable(line, targetY + max)) {
                        tiles[index][0] = line;
                        tiles[index][1] = targetY + max;
                        ++index;
                     }

                     if (map.isPassable(line, targetY - max)) {
                        tiles[index][0] = line;
                        tiles[index][1] = targetY - max;
                        ++index;
                     }
                  }

                  line += offset;
               }
            } else {
               // In the diagonal case i points toward the monster in x and max points away from it
               // in y, and the scan starts step rows toward the monster.
               offset = monsterX - targetX;
               line = monsterY - targetY;
               i = offset > 0 ? 1 : -1;
               max = line > 0 ? -1 : 1;
               int rowStartX = targetX;
               int rowStartY = targetY + (line > 0 ? 1 : -1) * enemyStep;
               // The same diamond is swept as 2 * step + 1 diagonal strips alternating between
               // step + 1 and step tiles: with step 1 that is 2 + 1 + 2 = 5 tiles.
               int count = enemyStep + 1 + enemyStep;

               while(count > 0) {
                  int rowX = rowStartX;
                  int rowY = rowStartY;
                  int remaining = count % 2 == 1 ? enemyStep + 1 : (int)enemyStep;

                  while(remaining > 0) {
                     if ((rowX != targetX || rowY != targetY) && map.isPassable(rowX, rowY)) {
                        tiles[index][0] = rowX;
                        tiles[index][1] = rowY;
                        ++index;
                     }

                     --remaining;
                     rowX += i;
                     rowY += max;
                  }

                  // After an odd strip the start moves one tile in y, after an even strip one tile
                  // back in x, so successive strips interleave to cover the diamond.
                  rowStartX -= count % 2 == 0 ? i : 0;
                  rowStartY += count % 2 == 0 ? 0 : max;
                  --count;
               }
            }
         }

         if (index == 0) {
            return null;
         } else {
            // sort by cost; free tiles fill from the front, occupied ones from the back
            int[][] sorted = new int[index][2];
            int front = 0;
            int back = 0;

            for(int start = 0; start < index; ++start) {
               int nearest = start;
               // Selection sort on distanceCost: each pass finds the cheapest remaining tile and
               // swaps it to position start.
               int bestCost = distanceCost(targetX, targetY, monsterX, monsterY, tiles[start][0], tiles[start][1]);

               for(int other = start + 1; other < index; ++other) {
                  int cost;
                  if ((cost = distanceCost(targetX, targetY, monsterX, monsterY, tiles[other][0], tiles[other][1])) < bestCost) {
                     nearest = other;
                     bestCost = cost;
                  }
               }

               int bestX = tiles[nearest][0];
               int bestY = tiles[nearest][1];
               // Free tiles are appended from the front in rising cost; occupied ones are written
               // from the end backwards, so the cheapest occupied tile ends up last.
               if (map.getOccupancy(bestX, bestY) == 0) {
                  sorted[front][0] = bestX;
                  sorted[front][1] = bestY;
                  ++front;
               } else {
                  sorted[index - back - 1][0] = bestX;
                  sorted[index - back - 1][1] = bestY;
                  ++back;
               }

               if (nearest != start) {
                  tiles[nearest][0] = tiles[start][0];
                  tiles[nearest][1] = tiles[start][1];
                  tiles[start][0] = bestX;
                  tiles[start][1] = bestY;
               }
            }

            int tmp = back / 2;

            for(int i2 = 0; i2 < tmp; ++i2) {
               int cellX = tiles[i2][0];
               int cellY = tiles[i2][1];
               if (map.getOccupancy(cellX, cellY) != 0) {
                  sorted[index - 1 - i2][0] = sorted[front + i2][0];
                  sorted[index - 1 - i2][1] = sorted[front + i2][1];
                  sorted[front + i2][0] = cellX;
                  sorted[front + i2][1] = cellY;
                  ++front;
               }
            }

            return sorted;
         }
      } else {
         return null;
      }
   }

   private static boolean isFlyer(Monster2 monster) {
      return monster.behavior == 5;
   }

   /**
    * Distance from the monster weighs double: with the target at (5,5), the monster at (8,5) and a
    * tile at (6,5), the cost is 1 + 2 * 2 = 5.
    */
   private static int distanceCost(int x1, int y1, int x2, int y2, int targetX, int targetY) {
      return GameUtil.manhattanDistance(x1, y1, targetX, targetY) + (GameUtil.manhattanDistance(x2, y2, targetX, targetY) << 1);
   }

   /**
    * Behavior 1 copies moveSteps into step, and one with no move steps becomes type 11 and is
    * enabled only if visible; every other behavior is left unchanged.
    */
   public static void prepare(Monster2 monster) {
      switch(monster.behavior) {
      case 1:
         if (monster.moveSteps == 0) {
            monster.type = 11;
            monster.enabled = monster.visible;
         }

         monster.step = monster.moveSteps;
         break;
      case 5:
         return;
      }

   }
}
