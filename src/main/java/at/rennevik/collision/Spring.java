package at.rennevik.collision;

import at.rennevik.collision.util.Applier;
import at.rennevik.collision.util.DataReader;
import at.rennevik.collision.util.Point2;

import java.util.Vector;

/**
 * A {@link Constraint} that pulls a single {@link Node} towards a rest offset.
 * <p>
 * An active spring works on the node's rotation and keeps its internal state within {@link #bound}. An inactive spring pushes the node towards the offset
 * ({@link #phase}, {@link #limit}), which is taken in the node's own coordinate system if the spring is {@link #mirrored}.
 * <p>
 * Record, tag 3 in {@link World2#createConstraint}: {@code byte node, int phase, int limit, int bound, byte flags} (bit 0 active, bit 1 mirrored)
 * and, for a version above 0x700, {@code string resource} (looked up with type 4); the node an index into the loaded nodes.
 */
public class Spring implements Constraint
{
	/**
	 * Shared scratch-pad {@link Point2} holding the rest offset.
	 */
	private static Point2 restOffset = new Point2();

	/**
	 * Shared scratch-pad {@link Point2} holding the change of the {@link #state}.
	 */
	private static Point2 stateDelta = new Point2();

	/**
	 * Shared scratch-pad {@link Point2} holding the previous {@link #state}.
	 */
	private static Point2 previousState = new Point2();

	/**
	 * Instance-local {@link Point2} holding the correction applied to the {@link #state}.
	 */
	private Point2 correction = new Point2();

	/**
	 * Instance-local {@link Point2} holding the rest offset, transformed if the spring is {@link #mirrored}.
	 */
	private Point2 target = new Point2();

	/**
	 * Instance-local {@link Point2} derived from the {@link #target}.
	 */
	private Point2 axis = new Point2();

	/**
	 * The state maintained between physics ticks.
	 */
	private Point2 state = new Point2();

	/**
	 * The {@link Context2}-managed resource of this spring.
	 */
	protected Context2 resource = null;

	/**
	 * The node this spring controls.
	 */
	private Node particle;

	/**
	 * The x part of the rest offset; an active spring compares the node's rotation against it.
	 */
	private int phase;

	/**
	 * Specifies whether this spring is currently active or not.
	 * An active spring works on the rotation of it's node, an inactive one pushes the node towards the rest offset.
	 */
	private boolean active;

	/**
	 * Specifies whether the rest offset is transformed by the inverted transform of the {@link #particle}.
	 */
	private boolean mirrored;

	/**
	 * The bound the {@link #state} is clamped to, in both directions.
	 */
	private int bound;

	/**
	 * The y part of the rest offset.
	 */
	private int limit;

	/**
	 * Creates an empty {@link Spring}. Used internally for loading.
	 */
	private Spring()
	{
	}

	/**
	 * Creates a new active, non-mirrored {@link Spring}.
	 *
	 * @param particle
	 *            the {@link #particle} to spring.
	 * @param phase
	 *            the {@link #phase} of the spring.
	 * @param bound
	 *            the {@link #bound} of the spring.
	 */
	public Spring(Node particle, int phase, int bound)
	{
		this.particle = particle;
		this.phase = phase;
		this.active = true;
		this.mirrored = false;
		this.bound = bound;
	}

	/**
	 * Creates a {@link Spring} from a template.
	 *
	 * @param spring
	 *            the template {@link Spring} to clone.
	 * @param map
	 *            the nodes of the new instance, indexed by the {@link Node#index} of the template's node; if <tt>null</tt>, the template's node is reused.
	 */
	public Spring(Spring spring, Node[] map)
	{
		if (map != null)
		{
			// map is indexed by the template node's index, so it must have an entry at that index.
			particle = map[spring.particle.index];
		}
		else
		{
			particle = spring.particle;
		}
		phase = spring.phase;
		limit = spring.limit;
		// State is not taken from the template; the new spring starts from a zero state.
		active = spring.active;
		mirrored = spring.mirrored;
		bound = spring.bound;

		if (spring.resource != null)
		{
			resource = spring.resource.copy();
		}
	}

	/**
	 * Reads a {@link Spring} from a file.
	 *
	 * @param in
	 *            the {@link DataReader} to read from.
	 * @param nodes
	 *            the {@link Node}s the stored node index refers to.
	 * @param res
	 *            the {@link Context2} to load resources from.
	 * @return a new {@link Spring} instance.
	 */
	public static Spring read(DataReader in, Vector nodes, Context2 res)
	{
		Spring spring = new Spring();
		spring.particle = (Node) nodes.elementAt(in.readByte());
		spring.phase = in.readInt();
		spring.limit = in.readInt();
		spring.bound = in.readInt();

		// Bit 0 of the flags sets active and bit 1 sets mirrored; other bits are ignored.
		int flags = in.readByte();
		spring.active = (flags & 0x01) > 0;
		spring.mirrored = (flags & 0x02) > 0;

		// Only files with a version above 1792 carry a resource ID. The ID is read even when res
		// is null so that the reader stays aligned.
		if (in.getVersion() > 1792)
		{
			String resourceID = in.readString();

			if (res != null)
			{
				spring.resource = res.lookup(resourceID, 4);
			}
		}
		return spring;
	}

	/**
	 * Creates a new {@link Spring} instance from this template.
	 */
	@Override
	public Constraint instantiate(Node[] map)
	{
		return new Spring(this, map);
	}

	/**
	 * Applies the spring's current {@link #state} to it's {@link #particle}.
	 */
	@Override
	public final void advance()
	{
		if (active)
		{
			// advance applies the whole accumulated state.x each call, while integrate applies
			// only its change.
			particle.rotate(state.x);
		}
		else
		{
			// restOffset is shared by all springs, so it holds this offset only until the call
			// returns.
			restOffset.set(phase, limit);

			if (mirrored)
			{
				Applier applier = new Applier(particle.getTransform());
				applier.invert();
				applier.transform(restOffset, target);
			}
			else
			{
				target.set(restOffset);
			}

			axis.set(target);
			axis.perpendicular();
			particle.applyImpulse(state);
		}
	}

	protected final void setPhase(int phase)
	{
		this.phase = phase;
	}

	protected final void setActive(boolean active)
	{
		this.active = active;
	}

	@Override
	public final boolean isAttachedTo(Node n)
	{
		return n.matches(particle);
	}

	@Override
	public final boolean sameState(Constraint c)
	{
		// Only configuration is compared. State, target, axis and resource are ignored, and nodes
		// are compared with matches() rather than by reference.
		return ((c instanceof Spring) && particle.matches(((Spring) c).particle) && phase == ((Spring) c).phase && limit == ((Spring) c).limit && active == ((Spring) c).active && mirrored == ((Spring) c).mirrored && bound == ((Spring) c).bound);
	}

	/**
	 * Integrates this spring's effect on it's {@link #particle} and updates it's internal {@link #state}.
	 */
	@Override
	public final void integrate()
	{
		if (active)
		{
			// The rotation error from phase is scaled by the shape's inertia, shifted down 24 bits,
			// and added to the accumulated state as this tick's step.
			int p = (int) (((particle.rotation - phase) * particle.shape.inertia) >> 24);
			previousState.x = state.x;
			// State stays within [-bound, bound], and only its change is applied as rotation.
			// Example: bound 100, state 90 and a step of 30 give state 100 and a rotation of 10.
			state.x = Math.max(Math.min(p + state.x, bound), -bound);
			particle.rotate(state.x - previousState.x);
		}
		else
		{
			// target and axis are written by advance(), so advance must run first for the current
			// offset to be used. Before the first advance both are zero.
			correction.set(target);
			long s = axis.dot(particle.velocity);
			correction.addScaled(axis, -s);

			correction.scale(particle.shape.mass);
			previousState.set(state);

			// As in the active branch, the state is clamped by bound in both directions and only
			// its difference from the previous state is applied as an impulse.
			state.add(correction);
			state.clampMax(bound);
			state.clampMin(-bound);

			stateDelta.setDifference(state, previousState);
			particle.applyImpulse(stateDelta);
		}
	}

	protected final void setLimit(int limit)
	{
		this.limit = limit;
	}

	protected final void setMirrored(boolean mirrored)
	{
		this.mirrored = mirrored;
	}

	@Override
	public final int getPosition()
	{
		// The magnitude of the accumulated state.
		return state.length();
	}

	public final void setBound(int bound)
	{
		this.bound = bound;
	}

	public final Node getParticle()
	{
		return particle;
	}

	public final boolean isActive()
	{
		return active;
	}

	public final boolean isMirrored()
	{
		return mirrored;
	}

	public final int getBound()
	{
		return bound;
	}

	protected final int getPhase()
	{
		return phase;
	}

	protected final int getLimit()
	{
		return limit;
	}

	public final Context2 getResource()
	{
		return resource;
	}
}
