package app.state;

import app.internal.NamedMarker;
import app.state.internal.NullMarker;

/**
 * Static factory for mutable states, with two named marker instances created once when the class
 * loads.
 */
public abstract class StateHolders {
   private static final NamedMarker noneSentinel;
   private static final NamedMarker pendingSentinel;

   static {
      noneSentinel = new NamedMarker("NONE");
      pendingSentinel = new NamedMarker("PENDING");
   }

   /**
    * Never stores a Java null, so readers can tell a stored null from a missing value by checking
    * for the marker.
    */
   public static final MutableState create(Object value) {
      // A null value is stored as a marker object
      if (value == null) {
         value = NullMarker.INSTANCE;
      }

      return new MutableStateImpl(value);
   }
}
