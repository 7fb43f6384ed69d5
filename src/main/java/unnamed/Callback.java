/*
 * Single hook through which a chooser reports the selected Actor.
 */
package unnamed;

public abstract interface Callback {
  public abstract void onSelect(Actor actor);
}
