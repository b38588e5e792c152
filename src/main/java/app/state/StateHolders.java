/*
 * Creates MutableStateImpl holders and keeps two Symbol sentinels, named NONE and PENDING, created
 * once in the static block.
 */
package app.state;

import kotlinx.coroutines.flow.internal.NullSurrogateKt;
import kotlinx.coroutines.internal.Symbol;

public abstract class StateHolders {
   private static final Symbol noneSentinel;
   private static final Symbol pendingSentinel;

   static {
      noneSentinel = new Symbol("NONE");
      pendingSentinel = new Symbol("PENDING");
   }

   /**
    * create(null) and create(NullSurrogateKt.NULL) both store that same marker object.
    */
   public static final MutableState create(Object value) {
      // A null value is stored as a marker object
      if (value == null) {
         value = NullSurrogateKt.NULL;
      }

      return new MutableStateImpl(value);
   }
}
