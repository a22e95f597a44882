/*
 * Holds one contact constraint between two bodies, with a normal, its perpendicular tangent and
 * one or two contact points, and resolves it with fixed-point sequential impulses whose products
 * are shifted down by 12 bits. setPhaseA and setPhaseB place the points and lever arms.
 * updateCoefficients turns them into effective masses, a restitution target and a depth bias;
 * integrateAll reapplies stored impulses, and solveContacts adds clamped normal impulses and, on
 * some iterations, friction. applyPositionCorrection and computeCorrection run a separate pass on
 * pseudo-velocities, and flagNearContact marks penetrating pairs whose shapes barely overlap
 * across their relative motion so that solveContacts skips them. All scratch vectors are static
 * and shared by every pair.
 */
package at.rennevik.collision;

import at.rennevik.collision.util.Applier;
import at.rennevik.collision.util.Point2;

public final class ContactPair {
    /**
     * The scratch vectors from here through tmpPoints are static, so every pair overwrites the
     * same objects. No value survives from one call to the next, and calls on different pairs must
     * not run at the same time.
     */
    private static Point2 tmpSum = new Point2();
    private static Point2 tmpShift = new Point2();
    private static Point2 tmpDelta = new Point2();
    private static Point2 relA = new Point2();
    private static Point2 relB = new Point2();
    private static Point2 velDotA = new Point2();
    private static Point2 velDotB = new Point2();
    private static Point2 tmpCoordA = new Point2();
    private static Point2 tmpCoordB = new Point2();
    private static Point2 sumDiff = new Point2();
    private static Point2 tmpL = new Point2();
    private static Point2 tmpM = new Point2();
    private static Point2 tmpN = new Point2();
    private static Point2 tmpO = new Point2();
    private static Point2 tmpP = new Point2();
    private static Point2 tmpQ = new Point2();
    /**
     * Holds the two points the tracker fills in flagNearContact; they stand in for the vertices of
     * the anchor body.
     */
    private static Point2[] tmpPoints = new Point2[2];
    /**
     * Contact normal. Every constructor and reinit copy it into tangent and rotate that a quarter
     * turn, so friction acts across the normal.
     */
    private Point2 normal = new Point2();
    private Point2 tangent = new Point2();
    /**
     * World contact points of the first and second point on A's side; B's matching points lie
     * phaseA or phaseB back along the normal.
     */
    Point2 endA = new Point2();
    Point2 endB = new Point2();
    /**
     * Signed separations of the first and second point. A negative value is treated as
     * penetration: it enables the depth bias, suppresses bounce and lets flagNearContact inspect
     * the pair.
     */
    private int phaseA = 0;
    private int phaseB = 0;
    /**
     * Accumulated normal impulses (accumA) and friction impulses (accumB), with x for the first
     * point and y for the second. They persist across steps for warm starting until clearHistory
     * zeroes them.
     */
    private Point2 accumA = new Point2();
    private Point2 accumB = new Point2();
    /**
     * bounce is the restitution velocity target per point. storedBounce keeps the value computed
     * when penetration began, so it can be used once the point separates.
     */
    private Point2 bounce = new Point2();
    private Point2 storedBounce = new Point2();
    /**
     * Per-point velocity bias, written by updateCoefficients and applyPositionCorrection. carryK
     * accumulates the pseudo-impulses of computeCorrection and is zeroed by
     * applyPositionCorrection.
     */
    private Point2 bias = new Point2();
    private Point2 carryK = new Point2();
    boolean active = true;
    /**
     * singlePoint stays true until setPhaseB runs, and updateCoefficients can set it back when the
     * two points are nearly dependent. clamped is set by flagNearContact and makes solveContacts
     * do nothing until reset.
     */
    private boolean singlePoint = true;
    private boolean clamped = false;
    /**
     * Lever arms from each body's position to its contact point, for the first and the second
     * point.
     */
    private Point2 leverA = new Point2();
    private Point2 leverB = new Point2();
    private Point2 secondLeverA = new Point2();
    private Point2 secondLeverB = new Point2();
    /**
     * The 2x2 effective normal mass (m00, m01, m10, m11) and its inverse, both filled by
     * updateCoefficients.
     */
    private Applier massMatrix = new Applier(24);
    private Applier inverseMassMatrix = new Applier(24);
    /**
     * Effective tangential mass per point, with x for the first point and y for the second.
     */
    private Point2 tangentMass = new Point2();
    /**
     * Combined friction: the two shapes' values are multiplied and shifted down 12 bits, so 4096
     * acts as one; for example, 2048 and 2048 give 1024.
     */
    private int friction = 0;
    Node bodyA;
    Node bodyB;
    int indexA;
    int indexB;

    /**
     * The distance from dir to point becomes phaseA and the normalized difference the normal;
     * point is taken as B's contact point.
     */
    protected ContactPair(Point2 point, Point2 dir, Node nA, Node nB) {
        this.bodyA = nA;
        this.bodyB = nB;
        this.normal.set(point);
        this.normal.subtract(dir);
        // A length is never negative, so a pair built this way starts as separated until setPhaseA
        // gives it another distance.
        this.phaseA = this.normal.length();
        this.normal.divide(this.phaseA);
        this.setPhaseA(point, this.phaseA, true);
        this.tangent.set(this.normal);
        this.tangent.perpendicular();
        this.friction = nA.shape.friction * nB.shape.friction >> 12;
    }

    /**
     * Phases and lever arms keep their zero defaults here, so the levers stay zero until setPhaseA
     * places a point.
     */
    protected ContactPair(Point2 normal, Node nA, int iA, Node nB, int iB) {
        this.bodyA = nA;
        this.bodyB = nB;
        this.indexA = iA;
        this.indexB = iB;
        this.normal.set(normal);
        this.tangent.set(this.normal);
        this.tangent.perpendicular();
        this.friction = nA.shape.friction * nB.shape.friction >> 12;
    }

    /**
     * Projects each point onto the axis across dir (its cross product with dir) and compares that
     * interval with the circle's, which is comp's projection plus or minus thickness. When the two
     * overlap it returns the smaller of the two overlaps, otherwise -1; a count of 0 also gives
     * -1. Example: points projecting to [0, 10] and a circle at 12 with thickness 3 give gapA =
     * -15 and gapMax = -1, so the result is 1.
     */
    private static long computeGap(Point2[] pts, int count, Point2 comp, int thickness, Point2 dir) {
        long result;
        if (count == 0) {
            result = -1L;
        } else {
            long min;
            long max = min = pts[0].cross(dir);
            for (int i = 1; i < count; ++i) {
                long proj = pts[i].cross(dir);
                if (proj < min) {
                    min = proj;
                    continue;
                }
                if (proj <= max) continue;
                max = proj;
            }
            long gapB = comp.cross(dir) - thickness;
            long gapA = min - (comp.cross(dir) + thickness);
            long gapMax = gapB - max;
            result = gapA <= 0L && gapMax <= 0L ? (gapA > gapMax ? -gapA : -gapMax) : -1L;
        }
        return result;
    }

    /**
     * offset.x is the first point's impulse along target and offset.y the second's, used only
     * while singlePoint is false; A receives it, B the reverse, static bodies nothing.
     */
    private final void applyOffset(Point2 offset, Point2 target) {
        Point2 delta = ContactPair.tmpDelta;
        delta.setScaled(target, offset.x);
        if (this.bodyA.dynamic) {
            this.bodyA.applyImpulse(delta, this.leverA);
        }
        if (this.bodyB.dynamic) {
            this.bodyB.applyReverseImpulse(delta, this.leverB);
        }
        if (!this.singlePoint) {
            delta.setScaled(target, offset.y);
            if (this.bodyA.dynamic) {
                this.bodyA.applyImpulse(delta, this.secondLeverA);
            }
            if (this.bodyB.dynamic) {
                this.bodyB.applyReverseImpulse(delta, this.secondLeverB);
            }
        }
    }

    /**
     * Warm start for the first count pairs: each stored total is applied again before the
     * iterations, so solveContacts only has to add corrections on top of it.
     */
    static void integrateAll(ContactPair[] pairs, int count) {
        for (int i = 0; i < count; ++i) {
            ContactPair pair = pairs[i];
            // Warm start: reapplies the stored normal (accumA along normal) and friction (accumB
            // along tangent) totals; clearHistory zeroes them.
            pair.applyOffset(pair.accumA, pair.normal);
            pair.applyOffset(pair.accumB, pair.tangent);
        }
    }

    /**
     * Only pairs with a negative phaseA are examined. The relative velocity at the first contact
     * points is normalized into a direction; a single-point shape uses its body velocity. The
     * overlap of both shapes across that direction is then measured as in computeGap, and two
     * single-point shapes are never flagged. An overlap below 512 marks the pair clamped, and this
     * includes -1 for no overlap or an empty point list.
     */
    static void flagNearContact(ContactPair[] pairs, int count, Tracker tracker) {
        Node anchor = tracker.getAnchor();
        for (int i = 0; i < count; ++i) {
            ContactPair pair = pairs[i];
            if (pair.phaseA >= 0) continue;
            Node nA = pair.bodyA;
            Node nB = pair.bodyB;
            if (nA.shape.points.length == 1) {
                tmpCoordA.set(nA.velocity);
            } else {
                nA.velocityAt(pair.leverA, tmpCoordA);
            }
            if (nB.shape.points.length == 1) {
                tmpCoordB.set(nB.velocity);
            } else {
                nB.velocityAt(pair.leverB, tmpCoordB);
            }
            sumDiff.setDifference(tmpCoordA, tmpCoordB);
            sumDiff.normalize();
            long gap = -1L;
            if (nA.shape.points.length == 1) {
                if (nB.shape.points.length == 1) continue;
                Point2[] others = nB.getVertices();
                // The anchor body's vertices are replaced by the two points the tracker supplies
                // for this pair.
                if (nB == anchor) {
                    others = tmpPoints;
                    tracker.fillContactPoints(others, pair);
                }
                gap = ContactPair.computeGap(others, others.length, nA.position, nA.shape.radius, sumDiff);
            } else if (nB.shape.points.length == 1) {
                Point2[] others = nA.getVertices();
                if (nA == anchor) {
                    others = tmpPoints;
                    tracker.fillContactPoints(others, pair);
                }
                gap = ContactPair.computeGap(others, others.length, nB.position, nB.shape.radius, sumDiff);
            } else {
                Point2[] ptsA = nA.getVertices();
                Point2[] ptsB = nB.getVertices();
                if (nA == anchor) {
                    ptsA = tmpPoints;
                    tracker.fillContactPoints(ptsA, pair);
                } else if (nB == anchor) {
                    ptsB = tmpPoints;
                    tracker.fillContactPoints(ptsB, pair);
                }
                int lenA = ptsA.length;
                int lenB = ptsB.length;
                Point2 dir = sumDiff;
                if (lenA != 0 && lenB != 0) {
                    long maxA;
                    long minA = maxA = ptsA[0].cross(dir);
                    for (int j = 1; j < lenA; ++j) {
                        long proj = ptsA[j].cross(dir);
                        if (proj < minA) {
                            minA = proj;
                            continue;
                        }
                        if (proj <= maxA) continue;
                        maxA = proj;
                    }
                    long maxB;
                    long minB = maxB = ptsB[0].cross(dir);
                    for (int j = 1; j < lenB; ++j) {
                        long proj = ptsB[j].cross(dir);
                        if (proj < minB) {
                            minB = proj;
                            continue;
                        }
                        if (proj <= maxB) continue;
                        maxB = proj;
                    }
                    // gapO and gapIn are both non-positive only when the intervals overlap, and
                    // gap becomes the smaller overlap. Example: A on [0, 10] and B on [8, 20] give
                    // -20 and -2, so gap is 2 and the pair is clamped.
                    long gapO = minA - maxB;
                    long gapIn = minB - maxA;
                    gap = gapO <= 0L && gapIn <= 0L ? (gapO > gapIn ? -gapO : -gapIn) : -1L;
                }
            }
            if (gap >= 512L) continue;
            // The flag holds until reset, so solveContacts skips this pair until then.
            pair.clamped = true;
        }
    }

    /**
     * Returns the pair to one point and unclamped but keeps the accumulated impulses, so warm
     * starting still uses them; clearHistory also zeroes those.
     */
    public final void reset() {
        this.active = true;
        this.singlePoint = true;
        this.clamped = false;
    }

    /**
     * Predicts each point's separation after dT as its phase minus dT times the normal part of the
     * current relative velocity. Above a slop of 256, half of the excess is scaled by World2.STEP.
     * Example: a predicted 1280 leaves 1024, which is halved to 512 and then multiplied by STEP
     * and shifted down 12 bits. Otherwise the bias is 0, and computeCorrection skips the pair when
     * no active point has a bias.
     */
    protected final void applyPositionCorrection(int dT) {
        Point2 tmpA = ContactPair.tmpCoordA;
        Point2 tmpB = ContactPair.tmpCoordB;
        Point2 sum = ContactPair.sumDiff;
        this.bodyA.velocityAt(this.leverA, tmpA);
        this.bodyB.velocityAt(this.leverB, tmpB);
        sum.setDifference(tmpA, tmpB);
        sum.scale(dT);
        int posErrA = this.phaseA - (int)sum.dot(this.normal);
        this.bias.x = posErrA > 256 ? (int)(((long)(posErrA - 256) << 11 >> 12) * World2.STEP >> 12) : 0;
        if (!this.singlePoint) {
            this.bodyA.velocityAt(this.secondLeverA, tmpA);
            this.bodyB.velocityAt(this.secondLeverB, tmpB);
            sum.setDifference(tmpA, tmpB);
            sum.scale(dT);
            int posErrB = this.phaseB - (int)sum.dot(this.normal);
            this.bias.y = posErrB > 256 ? (int)(((long)(posErrB - 256) << 11 >> 12) * World2.STEP >> 12) : 0;
        }
        // Starts the pseudo-impulse total afresh, so computeCorrection clamps against this pass
        // only.
        this.carryK.set(0, 0);
    }

    /**
     * relative true: o is B's point and A's end lies phaseA along normal from it; false: o is A's
     * point and B's lies phaseA back. leverA and leverB hold lever arms from each body's
     * position.
     */
    public final void setPhaseA(Point2 o, int signedDist, boolean relative) {
        this.phaseA = signedDist;
        if (!relative) {
            this.endA.set(o);
            this.leverA.setDifference(this.endA, this.bodyA.position);
            ContactPair.tmpShift.set(this.endA);
            ContactPair.tmpShift.addScaled(this.normal, -this.phaseA);
            this.leverB.setDifference(ContactPair.tmpShift, this.bodyB.position);
        } else {
            ContactPair.tmpShift.set(o);
            ContactPair.tmpShift.addScaled(this.normal, this.phaseA);
            this.endA.set(ContactPair.tmpShift);
            this.leverA.setDifference(ContactPair.tmpShift, this.bodyA.position);
            this.leverB.setDifference(o, this.bodyB.position);
        }
    }

    /**
     * Reuses the pair for a new normal and new bodies. Accumulators, phases, points, clamped and
     * singlePoint are all kept, so reset or clearHistory must be called when fresh state is
     * needed.
     */
    public final void reinit(Point2 dir, Node nA, int iA, Node nB, int iB) {
        this.normal.set(dir);
        this.tangent.set(this.normal);
        this.tangent.perpendicular();
        this.bodyA = nA;
        this.bodyB = nB;
        this.indexA = iA;
        this.indexB = iB;
        this.friction = this.bodyA.shape.friction * this.bodyB.shape.friction >> 12;
    }

    /**
     * Compares the bodies by identity only.
     */
    public final boolean involves(Node n) {
        return this.bodyA == n || this.bodyB == n;
    }

    public final void clearHistory() {
        this.reset();
        this.accumA.set(0, 0);
        this.accumB.set(0, 0);
    }

    /**
     * Mirrors setPhaseA for the second point; calling it is the only way a pair becomes two-point.
     */
    public final void setPhaseB(Point2 o, int signedDist, boolean relative) {
        this.phaseB = signedDist;
        if (!relative) {
            this.endB.set(o);
            this.secondLeverA.setDifference(this.endB, this.bodyA.position);
            ContactPair.tmpShift.set(this.endB);
            ContactPair.tmpShift.addScaled(this.normal, -this.phaseB);
            this.secondLeverB.setDifference(ContactPair.tmpShift, this.bodyB.position);
        } else {
            ContactPair.tmpShift.set(o);
            ContactPair.tmpShift.addScaled(this.normal, this.phaseB);
            this.endB.set(ContactPair.tmpShift);
            this.secondLeverA.setDifference(ContactPair.tmpShift, this.bodyA.position);
            this.secondLeverB.setDifference(o, this.bodyB.position);
        }
        this.singlePoint = false;
    }

    public final boolean isSinglePoint() {
        return this.singlePoint;
    }

    public final Point2 getEndA() {
        return this.endA;
    }

    public final Point2 getEndB() {
        return this.endB;
    }

    public final Point2 getNormal() {
        return this.normal;
    }

    public final int getPhaseA() {
        return this.phaseA;
    }

    public final int getPhaseB() {
        return this.phaseB;
    }

    /**
     * Builds the effective normal mass for each point, invMassA + invMassB + (rA x n)^2
     * invInertiaA + (rB x n)^2 invInertiaB, plus a cross term, with each product shifted down 12
     * bits. It then sets the restitution target from the approach speed -(vA - vB)·n times the
     * combined elasticity, and the depth bias for penetrating points. It reads the lever arms, so
     * the points must be placed first, and solveContacts reads what it writes.
     */
    protected final void updateCoefficients() {
        long invMassA = this.bodyA.inverseMass();
        long invMassB = this.bodyB.inverseMass();
        long invInertiaA = this.bodyA.inverseInertia();
        long invInertiaB = this.bodyB.inverseInertia();
        int k = (int)(invMassA + invMassB);
        long dpA = this.leverA.cross(this.normal);
        long dpB = this.leverB.cross(this.normal);
        this.massMatrix.m00 = k + ((dpA * dpA >> 12) * invInertiaA + (dpB * dpB >> 12) * invInertiaB >> 12);
        this.tangentMass.x = k;
        // Tangential effective mass: for a unit normal, |r|^2 - (r x n)^2 equals the squared cross
        // of r with the tangent, so tangentMass plays for friction the role m00 plays for the
        // normal solve.
        this.tangentMass.x = (int)(this.tangentMass.x + ((this.leverA.dot(this.leverA) - (dpA * dpA >> 12)) * invInertiaA >> 12) + ((this.leverB.dot(this.leverB) - (dpB * dpB >> 12)) * invInertiaB >> 12));
        if (!this.singlePoint) {
            long dpSecondA = this.secondLeverA.cross(this.normal);
            long dpSecondB = this.secondLeverB.cross(this.normal);
            // m01 couples the two points through each body's rotation; the matrix is symmetric, so
            // m10 copies it.
            this.massMatrix.m01 = k + ((dpA * dpSecondA >> 12) * invInertiaA + (dpB * dpSecondB >> 12) * invInertiaB >> 12);
            this.massMatrix.m10 = this.massMatrix.m01;
            this.massMatrix.m11 = k + ((dpSecondA * dpSecondA >> 12) * invInertiaA + (dpSecondB * dpSecondB >> 12) * invInertiaB >> 12);
            // badly conditioned 2x2 system: fall back to a single contact point
            if (this.massMatrix.m00 * this.massMatrix.m00 >> 24 > ((this.massMatrix.m00 * this.massMatrix.m11 >> 24) - (this.massMatrix.m10 * this.massMatrix.m10 >> 24)) * 30L) {
                // The second point is dropped when 30 * det(A) < m00^2; inverseMassMatrix then keeps
                // older contents but is only read while singlePoint is false.
                this.singlePoint = true;
            } else {
                // In solveContacts, inverseMassMatrix maps a right-hand side directly to total
                // impulses.
                this.inverseMassMatrix.set(this.massMatrix);
                this.inverseMassMatrix.invert();
            }
            this.tangentMass.y = k;
            this.tangentMass.y = (int)(this.tangentMass.y + ((this.secondLeverA.dot(this.secondLeverA) - (dpSecondA * dpSecondA >> 12)) * invInertiaA >> 12) + ((this.secondLeverB.dot(this.secondLeverB) - (dpSecondB * dpSecondB >> 12)) * invInertiaB >> 12));
        }
        // Elasticity combines the same way as friction, as a product shifted down 12 bits.
        int elasticity = this.bodyA.shape.elasticity * this.bodyB.shape.elasticity >> 12;
        this.bodyA.velocityAt(this.leverA, tmpCoordA);
        this.bodyB.velocityAt(this.leverB, tmpCoordB);
        ContactPair.relA.setDifference(tmpCoordA, tmpCoordB);
        long la = - ContactPair.relA.dot(this.normal);
        // While storedBounce is nonzero it replaces the fresh value. Example: the first call with
        // phaseA < 0 stores la*e and zeroes bounce, and later negative calls keep that stored
        // value. The first call with phaseA >= 0 then uses it once and clears storedBounce.
        if (this.storedBounce.x != 0) {
            this.bounce.x = this.storedBounce.x;
        } else {
            this.bounce.x = (int)(la * elasticity >> 12);
        }
        this.storedBounce.x = 0;
        if (this.phaseA < 0) {
            this.storedBounce.x = this.bounce.x;
        }
        // A bounce below 256 * STEP >> 12 is dropped, as is any bounce while penetrating.
        if (this.bounce.x < 256L * World2.STEP >> 12 || this.phaseA < 0) {
            this.bounce.x = 0;
        }
        if (!this.singlePoint) {
            this.bodyA.velocityAt(this.secondLeverA, tmpCoordA);
            this.bodyB.velocityAt(this.secondLeverB, tmpCoordB);
            relB.setDifference(tmpCoordA, tmpCoordB);
            long lb = - ContactPair.relB.dot(this.normal);
            if (this.storedBounce.y != 0) {
                this.bounce.y = this.storedBounce.y;
            } else {
                this.bounce.y = (int)(elasticity * lb >> 12);
            }
            this.storedBounce.y = 0;
            if (this.phaseB < 0) {
                this.storedBounce.y = this.bounce.y;
            }
            if (this.bounce.y < 256L * World2.STEP >> 12 || this.phaseB < 0) {
                this.bounce.y = 0;
            }
        }
        if (this.phaseA < 0) {
            // Depth plus a slop of 256, scaled by STEP. Example: a phaseA of -1000 gives a depth
            // of -1256, so bias.x = -1256 * STEP >> 12.
            long depth = this.phaseA - 256;
            this.bias.x = (int)(depth * World2.STEP >> 12);
        } else {
            this.bias.x = 0;
        }
        if (!this.singlePoint) {
            if (this.phaseB < 0) {
                long depthB = this.phaseB - 256;
                this.bias.y = (int)(depthB * World2.STEP >> 12);
            } else {
                this.bias.y = 0;
            }
        }
    }

    /**
     * One sequential-impulse iteration. It skips clamped pairs, solves the normal impulse and, on
     * some iterations, the friction impulse. Each applied change is the difference between the new
     * and old accumulated totals.
     */
    protected final void solveContacts() {
        if (this.clamped) {
            return;
        }
        Point2 aA = relA;
        Point2 aB = relB;
        Node nA = this.bodyA;
        Node nB = this.bodyB;
        Point2 normal = this.normal;
        Point2 accum = this.accumA;
        Point2 oldAccum = tmpL;
        Point2 delta = tmpM;
        Point2 sum = tmpN;
        Point2 tmpA = tmpCoordA;
        Point2 tmpB = tmpCoordB;
        nA.velocityAt(this.leverA, tmpA);
        nB.velocityAt(this.leverB, tmpB);
        aA.setDifference(tmpA, tmpB);
        if (!this.singlePoint) {
            nA.velocityAt(this.secondLeverA, tmpA);
            nB.velocityAt(this.secondLeverB, tmpB);
            aB.setDifference(tmpA, tmpB);
        }
        if (this.singlePoint) {
            oldAccum.x = accum.x;
            // The impulse change is (target velocity minus current normal velocity) divided by
            // m00. The running total is clamped at zero rather than each change, so later
            // iterations can remove impulse added earlier while the total never turns negative.
            accum.x += (int)(((long)(-aA.dot(normal) + this.bounce.x + this.bias.x) << 24) / this.massMatrix.m00);
            accum.x = Math.max(accum.x, 0);
            delta.x = accum.x - oldAccum.x;
            this.applyOffset(delta, normal);
        } else {
            // two contact points: solve the 2x2 system, then fall back to single-point solutions
            Point2 rhs = tmpSum;
            rhs.x = (int)(-aA.dot(normal));
            rhs.y = (int)(-aB.dot(normal));
            rhs.add(this.bounce);
            rhs.add(this.bias);
            // Adding M times the old totals turns the right-hand side into one for the new totals,
            // so delta holds totals rather than changes.
            this.massMatrix.transform(accum, tmpA);
            rhs.add(tmpA);
            this.inverseMassMatrix.transform(rhs, delta);
            // A negative total makes the 2x2 solution invalid. The first point is tried alone (y =
            // 0) and accepted if the second point's residual resB is non-negative; then the second
            // point alone; then neither.
            if (delta.x < 0 || delta.y < 0) {
                delta.x = (int)(((long)rhs.x << 24) / this.massMatrix.m00);
                delta.y = 0;
                int resB = (int)(delta.x * this.massMatrix.m01 >> 24) - rhs.y;
                if (delta.x < 0 || resB < 0) {
                    delta.x = 0;
                    delta.y = (int)(((long)rhs.y << 24) / this.massMatrix.m11);
                    int resA = (int)(delta.y * this.massMatrix.m10 >> 24) - rhs.x;
                    if (delta.y < 0 || resA < 0) {
                        delta.x = 0;
                        delta.y = 0;
                    }
                }
            }
            // Only the difference from the previous totals is applied, and then the totals are
            // replaced.
            sum.setDifference(delta, accum);
            this.applyOffset(sum, normal);
            accum.set(delta);
        }
        // Friction runs only when iteration & 3 is 2 (iterations 2, 6, 10 and so on), and only if
        // there is friction and a tangential mass to divide by. Each point's friction total is
        // clamped to plus or minus the combined friction scaled by that point's normal total.
        if ((World2.iteration & 3) == 2 && this.friction != 0 && this.tangentMass.x != 0) {
            long driftB;
            Point2 tangent = this.tangent;
            Point2 u = ContactPair.tmpQ;
            // A point with a gap changes no friction; u is shared, so it must not keep another call's value.
            u.set(0, 0);
            Point2 accumB = this.accumB;
            Point2 biasB = ContactPair.sumDiff;
            biasB.setScaled(accum, this.friction);
            oldAccum.set(accumB);
            if (this.phaseA >= 0) {
                nA.velocityAt(this.leverA, tmpA);
                nB.velocityAt(this.leverB, tmpB);
                aA.setDifference(tmpA, tmpB);
                driftB = aA.cross(normal);
                // Dividing the slip (the velocity's cross with the normal) by tangentMass gives the
                // tangential impulse change that would cancel it before the clamp.
                accumB.x = (int)(accumB.x - (driftB << 24) / this.tangentMass.x);
                if (accumB.x < - biasB.x) {
                    accumB.x = -biasB.x;
                }
                if (accumB.x > biasB.x) {
                    accumB.x = biasB.x;
                }
                u.x = accumB.x - oldAccum.x;
            }
            if (!this.singlePoint && this.phaseB >= 0) {
                nA.velocityAt(this.secondLeverA, tmpA);
                nB.velocityAt(this.secondLeverB, tmpB);
                aB.setDifference(tmpA, tmpB);
                driftB = aB.cross(normal);
                accumB.y = (int)(accumB.y - (driftB << 24) / this.tangentMass.y);
                if (accumB.y < - biasB.y) {
                    accumB.y = -biasB.y;
                }
                if (accumB.y > biasB.y) {
                    accumB.y = biasB.y;
                }
                u.y = accumB.y - oldAccum.y;
            }
            this.applyOffset(u, tangent);
        }
    }

    /**
     * Runs only while some active point has a bias. It accumulates non-negative pseudo-impulses in
     * carryK from the pseudo-velocities, dividing each point by its own diagonal of the mass
     * matrix rather than by the 2x2 inverse. The increments are applied as pseudo-impulses to
     * dynamic bodies, and their magnitude is returned; with no bias it returns 0.
     */
    protected final int computeCorrection() {
        if (this.bias.x != 0 || !this.singlePoint && this.bias.y != 0) {
            Point2 oldCarry = ContactPair.tmpO;
            Point2 alpha = ContactPair.tmpP;
            Point2 aA = ContactPair.velDotA;
            Point2 aB = ContactPair.velDotB;
            Point2 carryK = this.carryK;
            this.bodyA.pseudoVelocityAt(this.leverA, tmpCoordA);
            this.bodyB.pseudoVelocityAt(this.leverB, tmpCoordB);
            aA.setDifference(tmpCoordA, tmpCoordB);
            // alpha is shared, so a single point must not report another pair's second increment.
            alpha.set(0, 0);
            if (!this.singlePoint) {
                this.bodyA.pseudoVelocityAt(this.secondLeverA, tmpCoordA);
                this.bodyB.pseudoVelocityAt(this.secondLeverB, tmpCoordB);
                aB.setDifference(tmpCoordA, tmpCoordB);
            }
            oldCarry.x = carryK.x;
            carryK.x += (int)(((long)(-aA.dot(this.normal) + this.bias.x) << 24) / this.massMatrix.m00);
            carryK.x = Math.max(carryK.x, 0);
            alpha.x = carryK.x - oldCarry.x;
            if (!this.singlePoint) {
                oldCarry.y = carryK.y;
                carryK.y += (int)(((long)(-aB.dot(this.normal) + this.bias.y) << 24) / this.massMatrix.m11);
                carryK.y = Math.max(carryK.y, 0);
                alpha.y = carryK.y - oldCarry.y;
            }
            Point2 normal = this.normal;
            Point2 tmpDelta = ContactPair.tmpDelta;
            tmpDelta.setScaled(normal, alpha.x);
            if (this.bodyA.dynamic) {
                this.bodyA.applyPseudoImpulse(tmpDelta, this.leverA);
            }
            if (this.bodyB.dynamic) {
                this.bodyB.applyReversePseudoImpulse(tmpDelta, this.leverB);
            }
            if (!this.singlePoint) {
                tmpDelta.setScaled(normal, alpha.y);
                if (this.bodyA.dynamic) {
                    this.bodyA.applyPseudoImpulse(tmpDelta, this.secondLeverA);
                }
                if (this.bodyB.dynamic) {
                    this.bodyB.applyReversePseudoImpulse(tmpDelta, this.secondLeverB);
                }
            }
            return alpha.magnitude();
        }
        return 0;
    }

}
