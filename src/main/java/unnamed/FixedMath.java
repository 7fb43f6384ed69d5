/*
 * Integer fixed-point arithmetic in which 4096 stands for 1.0. normalizeDelta shifts coordinates
 * into fixed point, gets the squared distance with mulFix and a Newton square root built on
 * divFix, divides each axis by the length, scales by speed, and rounds back to whole pixels with
 * roundFix. divideByTen is the only other public entry. mulFix and divFix work on magnitudes and
 * put the sign back afterwards, shifting large inputs down to keep intermediate products inside
 * int.
 */
package unnamed;

// Fixed-point helpers with 12 fractional bits.
public abstract class FixedMath {

   // Sine of 0..90 degrees in fixed point.
   private static final int[] SINE_TABLE = new int[]{0, 71, 142, 214, 285, 357, 428, 499, 570, 641, 711, 781, 851, 921, 990, 1060, 1128, 1197, 1265, 1333, 1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985, 2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577, 2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 3473, 3510, 3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823, 3849, 3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020, 4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095, 4096};


   private FixedMath() {}

   /**
    * Rounds to the nearest whole number, with halves going away from zero: 6144 (1.5) gives 2 and
    * -6144 gives -2, because the negative branch rounds the magnitude and then negates it.
    */
   private static int roundFix(int value) {
      if(value >= 0) {
         value += 2048;
      } else {
         return -(2048 - value >> 12);
      }

      return value >> 12;
   }

   /**
    * A divisor of exactly 1.0 returns the dividend, and a whole-number divisor divides by its
    * integer part, e.g. 12288 over 20480 (5.0) gives 2457 (0.6); a zero divisor takes that branch
    * and throws ArithmeticException.
    */
   private static int divFix(int dividend, int divisor) {
      if(divisor == 4096) {
         return dividend;
      } else if((divisor & 4095) == 0) {
         return dividend / (divisor >> 12);
      } else {
         boolean negative = false;
         if(dividend < 0) {
            negative = true;
            dividend = -dividend;
         }

         if(divisor < 0) {
            divisor = -divisor;
            if(negative) {
               negative = false;
            } else {
               negative = true;
            }
         }

         // Large dividends are scaled down to avoid overflow.
         byte shift = 0;
         if(dividend > 413695) {
            shift = 3;
         }

         if(dividend > 4100095) {
            shift = 4;
         }

         if(dividend > 8257535) {
            shift = 6;
         }

         if(dividend > 32833535) {
            shift = 8;
         }

         if(dividend > 132120575) {
            shift = 10;
         }

         if(shift > 0) {
            // 2 << (shift - 1) equals 1 << shift, and it is added to both operands before their
            // low bits are shifted away.
            int rounding = 2 << shift - 1;
            dividend += rounding;
            divisor += rounding;
         }

         // The dividend is pre-shifted by 12 - shift and the divisor shifted down by shift, which
         // keeps the quotient scaled by 4096: 8192 (2.0) over 2048 (0.5) gives 16384 (4.0).
         dividend = (dividend << 12 - shift) / (divisor >> shift);
         if(negative) {
            return -dividend;
         } else {
            return dividend;
         }
      }
   }

   /**
    * When either factor has no fractional bits, the other is simply multiplied by its integer
    * part, so 12288 (3.0) squared gives 36864 (9.0).
    */
   private static int mulFix(int left, int right) {
      if((left & 4095) == 0) {
         return (left >> 12) * right;
      } else if((right & 4095) == 0) {
         return left * (right >> 12);
      } else {
         boolean negative = left < 0 && right > 0 || left > 0 && right < 0;
         if(left < 0) {
            left = -left;
         }

         if(right < 0) {
            right = -right;
         }

         // Large factors are scaled down to avoid overflow.
         byte shift = 0;
         if(left > 413695 || right > 413695) {
            shift = 2;
         }

         if(left > 4100095 || right > 4100095) {
            shift = 4;
         }

         if(left > 41025535 || right > 41025535) {
            shift = 6;
         }

         if(shift > 0) {
            int rounding = 2 << shift - 1;
            left += rounding;
            right += rounding;
         }

         // The product is rebuilt from integer times integer, fraction times fraction and the two
         // cross terms; for 6144 (1.5) squared that is 4096 + 1024 + 2048 + 2048 = 9216 (2.25),
         // and a negative sum means the magnitude wrapped, so it throws.
         right = ((left >> 12) * (right >> 12) << 12) + ((left & 4095) * (right & 4095) >> 12) + (((left & -4096) >> shift) * ((right & 4095) >> shift) >> 12 - (shift << 1)) + (((left & 4095) >> shift) * ((right & -4096) >> shift) >> 12 - (shift << 1));
         if(right < 0) {
            throw new ArithmeticException("Overflow");
         } else {
            if(negative) {
               right = -right;
            }

            return right;
         }
      }
   }

   /**
    * A tenth of a whole number, in fixed point: divFix takes both as raw fixed point, so their
    * quotient is value / 10, e.g. 40 gives 16384 (4.0).
    */
   public static int divideByTen(int value) {
      value = divFix(value, 10);
      return value;
   }

   // Step of the given fixed-point length from (fromX, fromY) towards (toX, toY), in whole pixels.
   public static int[] normalizeDelta(int toX, int toY, int fromX, int fromY, int speed) {
      // Whole-pixel coordinates become fixed point, while speed is used as given, already in fixed
      // point; from (0,0) to (3,4) at speed 8192 (2.0) the result is {1, 2}.
      int fromFx = fromX << 12;
      int fromFy = fromY << 12;
      int toFx = toX << 12;
      int toFy = toY << 12;
      int zeroX = 0 << 12;
      int zeroY = 0 << 12;
      if(fromFx == toFx && fromFy == toFy) {
         return new int[]{zeroX, zeroY};
      } else {
         int dx = toFx - fromFx;
         int dy = toFy - fromFy;
         if(dx != 0 || dy != 0) {
            // In that example this is 36864 + 65536 = 102400 (25.0), small enough for 8
            // iterations.
            int lengthSquared = mulFix(dx, dx) + mulFix(dy, dy);
            byte iterations = 8;
            if(lengthSquared > 409600) {
               iterations = 12;
            }

            if(lengthSquared > 4096000) {
               iterations = 16;
            }

            int length;
            if(lengthSquared < 0) {
               length = 0;
            } else if(lengthSquared == 0) {
               length = 0;
            } else {
               // Newton iteration for the square root
               int estimate = lengthSquared + 4096 >> 1;

               // Each pass replaces the estimate with the mean of itself and lengthSquared /
               // estimate; the example goes 53248, 30562, 22143, 20542, 20480 (5.0) and then stays
               // there.
               for(int i = 0; i < iterations; ++i) {
                  estimate = (estimate + divFix(lengthSquared, estimate)) >> 1;
               }

               length = estimate;
               if(estimate < 0) {
                  length = estimate + Integer.MAX_VALUE;
               }
            }

            // Unit vector times speed: 12288 and 16384 divided by 5.0 give 2457 and 3276, doubled
            // to 4914 and 6552, which round to 1 and 2.
            int unitX = divFix(dx, length);
            int unitY = divFix(dy, length);
            int stepX = mulFix(unitX, speed);
            int stepY = mulFix(unitY, speed);
            stepX = roundFix(stepX);
            stepY = roundFix(stepY);
            return new int[]{stepX, stepY};
         } else {
            return new int[]{zeroX, zeroY};
         }
      }
   }
}
