package at.rennevik.collision;

import at.rennevik.collision.util.Applier;
import at.rennevik.collision.util.DataReader;
import at.rennevik.collision.util.Fixed;
import at.rennevik.collision.util.Point2;

import java.util.Random;

/**
 * Represents a particle emitter in the simulation. The particles are stored in parallel arrays ({@link #xs}, {@link #ys}, {@link #prevXs}, {@link #prevYs} and
 * {@link #lifetimes}) whose size is {@link #count}; they are moved by Verlet integration.
 * <p>
 * New particles reuse dead slots. After each step the live particles are sorted by their x-coordinate with an insertion sort, dead ones are moved behind them.
 */
public class Emitter
{
	/**
	 * Scratch-pad transformation {@link Applier} for the spawn direction.
	 */
	private static Applier spawnTransform = new Applier();

	/**
	 * Scratch-pad {@link Point2}.
	 */
	private static Point2 tempVector = new Point2();

	/**
	 * Scratch-pad {@link Point2} receiving transformed vectors.
	 */
	private static Point2 tempTransformed = new Point2();

	/**
	 * The x-coordinates of the particles.
	 */
	protected int[] xs;

	/**
	 * The y-coordinates of the particles.
	 */
	protected int[] ys;

	/**
	 * The x-coordinates of the particles at the previous step.
	 */
	protected int[] prevXs;

	/**
	 * The y-coordinates of the particles at the previous step.
	 */
	protected int[] prevYs;

	/**
	 * The remaining lifetime of each particle in steps. A particle with a lifetime &le; 0 is dead.
	 */
	protected short[] lifetimes;

	/**
	 * The spawn rate; {@link #spawnBudget} is derived from it.
	 */
	private int spawnRate = 4096;

	/**
	 * The random variance of the spawn rate; {@link #spawnBudgetStep} is derived from it.
	 */
	private int spawnRateVariance = 0;

	/**
	 * A scaled version of {@link #spawnRate}.
	 */
	private int spawnBudget = Fixed.mul(World2.getScale(), spawnRate);

	/**
	 * A scaled version of the {@link #spawnRateVariance}.
	 */
	private int spawnBudgetStep = Fixed.mul(World2.getScale(), spawnRateVariance);

	/**
	 * Accumulates the particles spawned; spawning stops once it reaches {@link #spawnBudget}.
	 */
	private int spawnAccumulator = 0;

	/**
	 * The base lifetime of new particles.
	 */
	private int lifetime = 0;

	/**
	 * The random variance of the lifetime of new particles.
	 */
	private int lifetimeVariance = 0;

	/**
	 * The number of particle slots.
	 */
	protected int count = 0;

	/**
	 * The factor applied to the correction vector when a particle is {@link #dampen(Point2, int) dampened}.
	 */
	private int elasticity = 2048;

	/**
	 * The factor of the force applied by {@link #applyForce(Point2, int)}.
	 */
	private int forceFactor = 4096;

	/**
	 * The drag of the particles. Drag is subtracted from 4096, so drag == 4096 stops the particles, drag == 0 means no drag.
	 */
	private int drag = 0;

	/**
	 * The base launch speed of new particles.
	 */
	private int launchSpeed = 4096;

	/**
	 * The random variance of the launch speed.
	 */
	private int launchSpeedVariance = 0;

	/**
	 * The base launch angle of new particles.
	 */
	private int launchAngle = 0;

	/**
	 * The random variance of the launch angle.
	 */
	private int launchAngleVariance = 0;

	/**
	 * Specifies whether the emitter is currently emitting particles.
	 */
	boolean alive = true;

	/**
	 * Random number generator used to randomize particle properties.
	 */
	private Random random = new Random();

	/**
	 * The particular {@link Context2}-managed resource that this emitter is bound to.
	 */
	protected Context2 resource = null;

	/**
	 * The {@link Node} that particles are spawned at.
	 */
	private Node node;

	/**
	 * One corner of the spawn area.
	 */
	private Point2 spawnStart;

	/**
	 * The other corner of the spawn area.
	 */
	private Point2 spawnEnd;

	/**
	 * Specifies whether the spawn area is only offset by the node's position instead of being transformed by it, and whether the node's angle is ignored.
	 */
	private boolean relative;

	/**
	 * Creates a new emitter. Used internally for loading.
	 */
	private Emitter()
	{
	}

	/**
	 * Creates a new emitter. Used internally for copying.
	 */
	private Emitter(int count)
	{
		setCount(count);
	}

	/**
	 * Creates an emitter with the given number of particle slots, bound to a node and spawn area. The remaining parameters are not used; default values
	 * are set instead.
	 *
	 * @param count
	 *            the number of particle slots.
	 * @param node
	 *            the {@link Node} to spawn particles at.
	 * @param spawnStart
	 *            one corner of the spawn area.
	 * @param spawnEnd
	 *            the other corner of the spawn area.
	 */
	public Emitter(int count, int spawnRate, int lifetime, int lifetimeVariance, int spawnRateVariance, Node node, Point2 spawnStart, Point2 spawnEnd, int elasticity, int forceFactor, int launchAngle, int launchAngleVariance, boolean relative, int launchSpeed, int launchSpeedVariance, int drag)
	{
		this(count);
		this.spawnRate = 0x14000;
		this.spawnRateVariance = 0;
		// spawnBudget is derived together with spawnRate, in the same way as in setSpawnRate.
		this.spawnBudget = Fixed.mul(World2.getScale(), 0x14000);
		this.spawnBudgetStep = Fixed.mul(World2.getScale(), 0);
		this.lifetime = 0x2000;
		this.lifetimeVariance = 0;
		this.node = node;
		this.spawnStart = spawnStart;
		this.spawnEnd = spawnEnd;
		this.relative = false;
		this.launchSpeed = 0xa000;
		this.launchSpeedVariance = 0;
		this.launchAngle = 0;
		this.launchAngleVariance = 0;
		this.elasticity = 0x1000;
		this.forceFactor = 0x1000;
		this.drag = 0;
	}

	/**
	 * Creates a new emitter instance from a template {@link Emitter}.
	 */
	public Emitter(Emitter s)
	{
		// Particle arrays are freshly allocated and empty. The node and both corner
		// points are shared with the source emitter.
		this(s.count);
		spawnRate = s.spawnRate;
		spawnBudget = s.spawnBudget;
		spawnRateVariance = s.spawnRateVariance;
		spawnBudgetStep = s.spawnBudgetStep;
		lifetime = s.lifetime;
		lifetimeVariance = s.lifetimeVariance;
		node = s.node;
		spawnStart = s.spawnStart;
		spawnEnd = s.spawnEnd;
		relative = s.relative;
		launchSpeed = s.launchSpeed;
		launchSpeedVariance = s.launchSpeedVariance;
		launchAngle = s.launchAngle;
		launchAngleVariance = s.launchAngleVariance;
		elasticity = s.elasticity;
		forceFactor = s.forceFactor;
		drag = s.drag;

		if (s.resource != null)
		{
			resource = s.resource.copy();
		}
	}

	/**
	 * Reads an emitter from a file.
	 *
	 * @param in
	 *            the {@link DataReader} to read from.
	 * @param world
	 *            the parent {@link World2}.
	 * @param res
	 *            the {@link Context2} to load resources from.
	 * @return a new {@link Emitter} instance.
	 */
	public static Emitter read(DataReader in, World2 world, Context2 res)
	{
		Emitter emitter = new Emitter();
		emitter.node = world.getNode(in.readByte());
		emitter.relative = in.readByte() != 0;

		emitter.spawnStart = in.readPoint();
		emitter.spawnEnd = in.readPoint();

		emitter.setLaunchAngle(in.readInt(), in.readInt());
		emitter.setLaunchSpeed(in.readInt(), in.readInt());

		emitter.setSpawnRate(in.readInt(), in.readInt());
		emitter.setLifetime(in.readInt(), in.readInt());
		emitter.setCount(in.readShort());

		emitter.elasticity = in.readInt();
		emitter.forceFactor = in.readInt();
		emitter.drag = in.readInt();

		if (in.getVersion() > 1792)
		{
			String resourceID = in.readString();

			if (res != null)
			{
				emitter.resource = res.lookup(resourceID, 5);
			}
		}
		return emitter;
	}

	/**
	 * Returns the first particle index at or above <tt>index</tt> that {@link #lifetimes} indicates is inactive. If no such particle can be found, <tt>-1</tt> is
	 * returned.
	 *
	 * @param index
	 *            the index to search beyond.
	 * @return the first particle index at or above <tt>index</tt> that {@link #lifetimes} indicates is inactive.
	 */
	private final int findDeadSlot(int index)
	{
		for (int i = index; i < count; i++)
		{
			if (lifetimes[i] <= 0)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Creates a copy of this emitter, mapping its node through an array of nodes.
	 *
	 * @param map
	 *            the nodes of the new instance, indexed by the {@link Node#index} of this emitter's node; if <tt>null</tt>, the node is reused.
	 * @return a new emitter instance.
	 */
	public Emitter copyWith(Node[] map)
	{
		Emitter emitter = new Emitter(this);

		if (node != null)
		{
			if (map == null)
			{
				emitter.node = node;
			}
			else
			{
				// map is indexed by the node's index. A null node stays null.
				emitter.node = map[node.index];
			}
		}
		return emitter;
	}

	/**
	 * Spawns new particles into dead slots, then advances all live particles by one step.
	 */
	public final void update()
	{
		int i = findDeadSlot(0);

		// Each spawn adds 0x1000, so about spawnBudget / 0x1000 particles appear per update.
		// Spawning also stops early when no dead slot is left.
		while (spawnAccumulator < spawnBudget && i != -1)
		{
			// randomize particle lifetime
			int life = lifetime + Fixed.mul(((random.nextInt() & 0xfff) - 2048), lifetimeVariance);
			// The lifetime is truncated to a short. A result of 0 or less leaves the slot dead.
			lifetimes[i] = (short) (Fixed.mul(life, (int) World2.STEP) >> 12);

			// random position within the spawn area
			long alpha = (random.nextInt() & 0xfff);

			if (node == null)
			{
				// alpha in [0, 4095] picks a point along the segment between the two corners.
				// Example: corners at x 0 and 8192 with alpha 2048 give x 4096.
				xs[i] = spawnStart.x + ((int) (((spawnEnd.x - spawnStart.x) * alpha) >> 12));
				ys[i] = spawnStart.y + ((int) (((spawnEnd.y - spawnStart.y) * alpha) >> 12));
			}
			else if (relative)
			{
				xs[i] = node.position.x + spawnStart.x + ((int) (((spawnEnd.x - spawnStart.x) * alpha) >> 12));
				ys[i] = node.position.y + spawnStart.y + ((int) (((spawnEnd.y - spawnStart.y) * alpha) >> 12));
			}
			else
			{
				tempVector.set(spawnStart.x + (int) ((spawnEnd.x - spawnStart.x) * alpha >> 12), spawnStart.y + (int) ((spawnEnd.y - spawnStart.y) * alpha >> 12));
				node.getTransform().transform(tempVector, tempTransformed);
				xs[i] = tempTransformed.x + node.position.x;
				ys[i] = tempTransformed.y + node.position.y;
			}

			// randomize launch direction and speed
			int angleJitter = (random.nextInt() & 0xfff) - 2048;
			// The angle varies by up to half of launchAngleVariance to either side of launchAngle.
			int angle = (int) (this.launchAngle + (((long) launchAngleVariance * angleJitter) >> 12));

			if (!relative && node != null)
			{
				// The node's angle is added only when a node exists and the emitter is not
				// relative.
				angle += node.angle;
			}
			spawnTransform.setRotation(angle);
			long speedJitter = (random.nextInt() & 0xfff) - 2048;
			// The speed varies by up to half of launchSpeedVariance around launchSpeed.
			spawnTransform.transform((int) (this.launchSpeed + (speedJitter * this.launchSpeedVariance >> 12)), 0, tempVector);

			if (node != null)
			{
				tempVector.add(node.velocity);
			}
			tempVector.scale(World2.SCALE);

			// the previous position encodes the initial velocity
			prevXs[i] = xs[i] - tempVector.x;
			prevYs[i] = ys[i] - tempVector.y;
			spawnAccumulator += 0x1000;

			// If the new lifetime came out at 0 or less, the same slot is found again and
			// refilled. The loop still ends because the accumulator grows on every pass.
			i = findDeadSlot(i);
		}

		int budgetJitter = ((random.nextInt() & 0xfff) - 2048);
		// Any overshoot is carried into the next update, and a deficit from running out of slots
		// is dropped by the clamp. Example: a budget of 0x2800 spawns 3, carries 0x800, then
		// spawns 2, for an average of 2.5 per update.
		spawnAccumulator -= spawnBudget;
		// budgetJitter lies in [-2048, 2047], so spawnBudgetStep jitters the carried amount. The result
		// never goes below 0.
		spawnAccumulator = Math.max(0, spawnAccumulator - Fixed.mul(budgetJitter, spawnBudgetStep));

		int dragI = 0x1000 - drag;

		for (int j = 0; j < count; j++)
		{
			if (lifetimes[j] <= 0)
			{
				continue;
			}
			// The old position is saved so that it becomes the previous position after the step.
			int oldX = xs[j];
			int oldY = ys[j];

			// Verlet step, scaled by the drag
			if (dragI != 0x1000)
			{
				xs[j] += Fixed.mul(dragI, (xs[j] - prevXs[j]));
				ys[j] += Fixed.mul(dragI, (ys[j] - prevYs[j]));
			}
			else
			{
				xs[j] += (xs[j] - prevXs[j]);
				ys[j] += (ys[j] - prevYs[j]);
			}
			prevXs[j] = oldX;
			prevYs[j] = oldY;
			// The lifetime counts down after the move, so a particle with lifetime 1 moves once
			// more and is then dead.
			lifetimes[j]--;
		}

		for (int j = 1; j < count; j++)
		{
			if (lifetimes[j] > 0)
			{
				int x = xs[j];
				int y = ys[j];
				int life = lifetimes[j];
				int prevX = prevXs[j];
				int prevY = prevYs[j];
				int r = j - 1;

				// Insertion sort: an entry moves left past entries with a greater x and past dead
				// ones. Live particles end up in ascending x order, with equal x keeping their
				// order, and dead ones are pushed to the end.
				while (r >= 0 && (xs[r] > x || lifetimes[r] <= 0))
				{
					// All five arrays are shifted in lockstep, so any new per-particle array must
					// be moved here too.
					xs[r + 1] = xs[r];
					ys[r + 1] = ys[r];
					lifetimes[r + 1] = lifetimes[r];
					prevXs[r + 1] = prevXs[r];
					prevYs[r + 1] = prevYs[r];
					r--;
				}

				xs[r + 1] = x;
				ys[r + 1] = y;
				lifetimes[r + 1] = (short) life;
				prevXs[r + 1] = prevX;
				prevYs[r + 1] = prevY;
			}
		}
	}

	/**
	 * Sets the {@link #elasticity} of the {@link Emitter}.
	 *
	 * @param v
	 *            the new {@link #elasticity} of the {@link Emitter}.
	 */
	public final void setElasticity(int v)
	{
		elasticity = v;
	}

	/**
	 * Sets the {@link #spawnRate} and the {@link #spawnRateVariance} of the emitter.
	 *
	 * @param spawnRate
	 *            the new {@link #spawnRate} of the emitter.
	 * @param spawnRateVariance
	 *            the new {@link #spawnRateVariance} of the emitter.
	 */
	public final void setSpawnRate(int spawnRate, int spawnRateVariance)
	{
		this.spawnRate = spawnRate;
		this.spawnBudget = Fixed.mul(World2.getScale(), spawnRate);
		this.spawnRateVariance = spawnRateVariance;
		this.spawnBudgetStep = Fixed.mul(World2.getScale(), spawnRateVariance);
	}

	/**
	 * Sets the {@link #spawnStart} of the emitter.
	 *
	 * @param c
	 *            the new {@link #spawnStart} of the emitter.
	 */
	public final void setSpawnStart(Point2 c)
	{
		spawnStart = c;
	}

	/**
	 * Applies a force vector to all live particles, scaled by <tt>dt</tt> squared and {@link #forceFactor}.
	 *
	 * @param f
	 *            the vector to apply to all particles in the system.
	 * @param dt
	 *            the step, whose square scales the force.
	 */
	public final void applyForce(Point2 f, int dt)
	{
		// The long product keeps dt squared from overflowing. Example: dt 4096 and forceFactor
		// 4096 give l = 4096.
		int l = (int) ((((long) dt * dt) * forceFactor) >> 24);

		for (int i = 0; i < count; i++)
		{
			if (lifetimes[i] > 0)
			{
				// Only the current position moves, so the force also changes the Verlet velocity
				// by the same displacement.
				xs[i] += Fixed.mul(l, f.x);
				ys[i] += Fixed.mul(l, f.y);
			}
		}
	}

	/**
	 * Sets the {@link #node} of the emitter.
	 *
	 * @param t
	 *            the new {@link #node} of the emitter.
	 */
	public final void setNode(Node n)
	{
		node = n;
	}

	/**
	 * Sets the {@link #relative} flag of the emitter.
	 *
	 * @param m
	 *            the new value of the flag.
	 * @see #relative
	 */
	public final void setRelative(boolean m)
	{
		relative = m;
	}

	/**
	 * Returns the {@link #spawnRate} of this {@link Emitter}.
	 *
	 * @return the {@link #spawnRate} of this {@link Emitter}.
	 */
	public final int getSpawnRate()
	{
		return spawnRate;
	}

	/**
	 * Sets the {@link #forceFactor} of the {@link Emitter}.
	 *
	 * @param v
	 *            the new {@link #forceFactor} of the {@link Emitter}.
	 */
	public final void setForceFactor(int v)
	{
		forceFactor = v;
	}

	/**
	 * Sets the {@link #lifetime} and {@link #lifetimeVariance} of the {@link Emitter}.
	 *
	 * @param lifetime
	 *            the new {@link #lifetime} of the {@link Emitter}.
	 * @param lifetimeVariance
	 *            the new {@link #lifetimeVariance} of the {@link Emitter}.
	 */
	public final void setLifetime(int lifetime, int lifetimeVariance)
	{
		this.lifetime = lifetime;
		this.lifetimeVariance = lifetimeVariance;
	}

	/**
	 * Sets {@link #spawnEnd} of the {@link Emitter}.
	 *
	 * @param p
	 *            the new {@link #spawnEnd} of the {@link Emitter}.
	 */
	public final void setSpawnEnd(Point2 p)
	{
		spawnEnd = p;
	}

	/**
	 * Moves a particle by <tt>-dv</tt> and adjusts its velocity along the normalized <tt>dv</tt>, scaled by {@link #elasticity}.
	 */
	protected final void dampen(Point2 dv, int i)
	{
		xs[i] -= dv.x;
		ys[i] -= dv.y;

		// Moving the previous position by the same amount keeps the velocity unchanged.
		prevXs[i] -= dv.x;
		prevYs[i] -= dv.y;
		// This normalizes the caller's dv in place.
		dv.normalize();

		tempTransformed.set(xs[i] - prevXs[i], ys[i] - prevYs[i]);
		tempVector.set(dv);

		tempVector.scale(tempTransformed.dot(dv));
		// Moving prev by the velocity component along dv removes that component from the velocity.
		// The position is then pushed back by that component scaled by elasticity.
		prevXs[i] += tempVector.x;
		prevYs[i] += tempVector.y;

		tempVector.scale(elasticity);
		xs[i] -= tempVector.x;
		ys[i] -= tempVector.y;
	}

	/**
	 * Returns the current {@link #spawnRateVariance} of the {@link Emitter}.
	 *
	 * @return the current {@link #spawnRateVariance} of the {@link Emitter}.
	 */
	public final int getSpawnRateVariance()
	{
		return spawnRateVariance;
	}

	/**
	 * Sets the number of particle slots in the {@link Emitter}. Recreates the internal arrays if the number changes.
	 *
	 * @param v
	 *            the number of particle slots in the {@link Emitter}.
	 */
	public final void setCount(int v)
	{
		if (count != v)
		{
			count = v;
			// The new arrays are zeroed, so every slot starts dead. The same count keeps the
			// existing particles.
			xs = new int[count];
			ys = new int[count];
			prevXs = new int[count];
			prevYs = new int[count];
			lifetimes = new short[count];
		}
	}

	/**
	 * Sets the {@link #launchSpeed} and {@link #launchSpeedVariance} of the {@link Emitter}.
	 *
	 * @param launchSpeed
	 *            the new {@link #launchSpeed}.
	 * @param launchSpeedVariance
	 *            the new {@link #launchSpeedVariance}.
	 */
	public final void setLaunchSpeed(int launchSpeed, int launchSpeedVariance)
	{
		this.launchSpeed = launchSpeed;
		this.launchSpeedVariance = launchSpeedVariance;
	}

	/**
	 * @return the current {@link #lifetime} of the {@link Emitter}.
	 */
	public final int getLifetime()
	{
		return lifetime;
	}

	/**
	 * @see #drag
	 */
	public final void setDrag(int v)
	{
		drag = v;
	}

	/**
	 * Sets the {@link #launchAngle} and {@link #launchAngleVariance} of the emitter.
	 */
	public final void setLaunchAngle(int launchAngle, int launchAngleVariance)
	{
		this.launchAngle = launchAngle;
		this.launchAngleVariance = launchAngleVariance;
	}

	/**
	 * @return the current {@link #lifetimeVariance} of the {@link Emitter}.
	 */
	public final int getLifetimeVariance()
	{
		return lifetimeVariance;
	}

	/**
	 * Returns the current number of particle slots in the {@link Emitter}.
	 *
	 * @return the current {@link #count} of the {@link Emitter}.
	 */
	public final int getCount()
	{
		return count;
	}

	/**
	 * Returns {@link #elasticity}.
	 *
	 * @return {@link #elasticity}
	 */
	public final int getElasticity()
	{
		return elasticity;
	}

	/**
	 * Returns the {@link #forceFactor} of the {@link Emitter}.
	 *
	 * @return the current {@link #forceFactor} of the {@link Emitter}.
	 */
	public final int getForceFactor()
	{
		return forceFactor;
	}

	/**
	 * Returns {@link #node}.
	 *
	 * @return the {@link #node} this {@link Emitter} spawns particles at.
	 */
	public final Node getNode()
	{
		return node;
	}

	/**
	 * @return the {@link #spawnStart}.
	 */
	public final Point2 getSpawnStart()
	{
		return spawnStart;
	}

	/**
	 * @return the {@link #spawnEnd}.
	 */
	public final Point2 getSpawnEnd()
	{
		return spawnEnd;
	}

	/**
	 * @return {@link #relative}.
	 */
	public final boolean isRelative()
	{
		return relative;
	}

	/**
	 * @return the {@link #launchSpeed} parameter.
	 */
	public final int getLaunchSpeed()
	{
		return launchSpeed;
	}

	/**
	 * @return the {@link #launchSpeedVariance} parameter.
	 */
	public final int getLaunchSpeedVariance()
	{
		return launchSpeedVariance;
	}

	/**
	 * @return {@link #launchAngle}.
	 */
	public final int getLaunchAngle()
	{
		return launchAngle;
	}

	/**
	 * @return {@link #launchAngleVariance}.
	 */
	public final int getLaunchAngleVariance()
	{
		return launchAngleVariance;
	}

	/**
	 * @return the {@link #drag} parameter.
	 */
	public final int getDrag()
	{
		return drag;
	}

	/**
	 * Returns the {@link Context2}-managed resource that this emitter is bound to.
	 *
	 * @return the {@link Context2}-managed resource that this emitter is bound to.
	 */
	public final Context2 getResource()
	{
		return resource;
	}
}
