/*
 * Value object holding its own copy of a list, together with an int value and a flag.
 */
package norrivo;

import java.util.ArrayList;
import java.util.List;

final class Block {
   private final List items;
   private final int value;
   private final boolean flag;

   Block(List items, int value, boolean flag) {
      this.items = new ArrayList(items);
      this.value = value;
      this.flag = flag;
   }

   List getItems() {
      return this.items;
   }

   int getValue() {
      return this.value;
   }

   boolean hasItems(List other) {
      return this.items.equals(other);
   }

   @Override
   public boolean equals(Object other) {
      if(!(other instanceof Block)) {
         return false;
      } else {
         Block block = (Block)other;
         // Equality and the hash use only the items and the flag, so blocks that differ only in
         // value are equal; hasItems compares the items alone.
         return this.items.equals(block.getItems()) && this.flag == block.flag;
      }
   }

   @Override
   public int hashCode() {
      return this.items.hashCode() ^ Boolean.valueOf(this.flag).hashCode();
   }

   @Override
   public String toString() {
      return "{ " + this.items + " }";
   }
}
