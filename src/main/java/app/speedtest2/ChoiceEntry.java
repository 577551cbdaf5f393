/*
 * Pairs a saved name with the position chosen for it.
 */
package app.speedtest2;

public class ChoiceEntry {
   public String name;
   public int position;

   public ChoiceEntry(String name, int position) {
      this.name = name;
      this.position = position;
   }
}
