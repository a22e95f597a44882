/*
 * Five loops of default methods let an implementation override just one name per loop, as
 * LinearConstraint does with copyWith, prepare, step, involves, matches and getTotal. Calling a
 * name whose loop has no override recurses until a StackOverflowError. World2 calls copyWith with
 * an array of the new world's nodes indexed by the old node ids.
 */
package at.rennevik.collision;

/**
 * A constraint that World2 copies, prepares once and steps several times in each solve.
 * <p>
 * Each of World2's names has other names that implementations use; the default methods join every chain of
 * names into one, so an implementation overrides one name of each chain (or the chain calls itself round).
 */
public interface Constraint {

    default Constraint copyWith(Node[] map) {
        return instantiate(map);
    }

    default Constraint instantiate(Node[] map) {
        return copyWith(map);
    }

    default void prepare() {
        advance();
    }

    default void advance() {
        prepare();
    }

    /**
     * step, integrate and applyCorrection form a ring of three, so overriding any one of them
     * serves all three names.
     */
    default void step() {
        integrate();
    }

    default void integrate() {
        applyCorrection();
    }

    default void applyCorrection() {
        step();
    }

    default boolean involves(Node n) {
        return hasNode(n);
    }

    default boolean hasNode(Node n) {
        return isAttachedTo(n);
    }

    default boolean isAttachedTo(Node n) {
        return involves(n);
    }

    default boolean matches(Constraint c) {
        return sameState(c);
    }

    default boolean sameState(Constraint c) {
        return matches(c);
    }

    /**
     * @return the size of the impulse this constraint has applied
     */
    default int getTotal() {
        // getTotal and getPosition are one value under two names; LinearConstraint answers with
        // the length of the impulse summed since its prepare.
        return getPosition();
    }

    default int getPosition() {
        return getTotal();
    }
}
