/*
 * Ranks ratings from best to worst, with getValue giving 0 for AWESOME up to 3 for POOR.
 */
package app.speedtest.core.result;

public enum Rating {

   AWESOME(0),
   VERY_GOOD(1),
   OK(2),
   POOR(3);

   public int mValue;

   private Rating(int mValue) {
      this.mValue = mValue;
   }

   public int getValue() {
      return mValue;
   }
}
