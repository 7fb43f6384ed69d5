/*
 * Contract for objects that report whether they are active, a direction and a kind, and accept a
 * Creature through setMission.
 */
package unnamed;

public interface Interactable {
    boolean isActive();
    byte getDirection();
	byte getKind();
    void setMission( Creature creature );
}
