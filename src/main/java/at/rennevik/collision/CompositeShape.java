package at.rennevik.collision;

import at.rennevik.collision.util.DataReader;
import at.rennevik.collision.util.Point2;

import java.util.Vector;

/**
 * Represents a composite {@link Contour}. A composite {@link Contour} groups a set of sub-{@link Contour}s in a single physics object. The parent holds the
 * vertices of all children and sums up their {@link Contour#area} and {@link Contour#inertia} values.
 */
public class CompositeShape extends Contour
{
	/**
	 * The sub-shapes that this composite shape consists of.
	 */
	protected Contour[] parts;

	/**
	 * The offset of each sub-{@link #parts shape}'s {@link #points} in the parent's {@link #points} array.
	 */
	protected int[] partOffsets;

	/**
	 * Start pair indices into {@link #pairIndices}.
	 */
	protected int[] partStarts;

	/**
	 * Creates a new composite shape instance from a template.
	 */
	public CompositeShape(CompositeShape s)
	{
		points = new Point2[s.points.length];
		// The arrays are new, but their elements are the template's own objects, so the copy
		// shares vertices and parts with it.
		System.arraycopy(s.points, 0, points, 0, points.length);

		parts = new Contour[s.parts.length];
		System.arraycopy(s.parts, 0, parts, 0, parts.length);

		partOffsets = new int[s.partOffsets.length];
		System.arraycopy(s.partOffsets, 0, partOffsets, 0, partOffsets.length);

		partStarts = new int[s.partStarts.length];
		System.arraycopy(s.partStarts, 0, partStarts, 0, partStarts.length);

		setElasticity(s.elasticity);
		setFriction(s.friction);
		updateBounds();
		setMass(s.mass);

		if (s.material != null)
		{
			material = s.material.copy();
		}
	}

	/**
	 * Creates a new composite shape from a set of sub-shapes.
	 *
	 * @param v
	 *            the sub-shapes to merge into one composite shape.
	 */
	public CompositeShape(Vector v)
	{
		initParts(v);
	}

	/**
	 * Reads a new composite shape from a file.
	 *
	 * @param in
	 *            the {@link DataReader} to read from.
	 * @param res
	 *            the {@link Context2} to load resources from.
	 * @param v
	 *            a {@link Vector} of {@link Contour}s.
	 * @return a new {@link CompositeShape} instance.
	 */
	public static CompositeShape read(DataReader in, Context2 res, Vector v)
	{
		int parts = in.readByte();
		Vector partVector = new Vector();

		for (int i = 0; i < parts; i++)
		{
			partVector.addElement(v.elementAt(in.readByte()));
		}
		CompositeShape shape = new CompositeShape(partVector);

		String materialID = in.readString();

		if (res != null)
		{
			shape.material = res.lookup(materialID, 2);
		}
		return shape;
	}

	/**
	 * Returns the number of shapes this shape encloses.
	 *
	 * @return {@link #parts}.length
	 */
	public final int getPartCount()
	{
		return parts.length;
	}

	/**
	 * Returns a particular child shape.
	 *
	 * @param i
	 *            the index of the child shape.
	 * @return {@link #parts}[i]
	 * @throws ArrayIndexOutOfBoundsException
	 *             if <tt>i</tt> is &lt; 0 or &ge; {@link #parts}.length
	 */
	public final Contour getPart(int i)
	{
		return parts[i];
	}

	/**
	 * Initializes the composite shape in the given shapes and prepares the vertex arrays.
	 */
	protected final void initParts(Vector s)
	{
		parts = new Contour[s.size()];
		// The extra entry holds the total vertex count, so part i owns points[partOffsets[i]] up
		// to, but not including, points[partOffsets[i+1]]. Example: parts of 4 and 3 points give
		// {0, 4, 7}.
		partOffsets = new int[s.size() + 1];
		partStarts = new int[s.size() + 1];
		int p = 0;
		int totalMass = 0;

		for (int i = 0; i < s.size(); i++)
		{
			parts[i] = (Contour) s.elementAt(i);
			partOffsets[i] = p;
			p += parts[i].points.length;
			totalMass += parts[i].mass;
		}
		partOffsets[s.size()] = p;

		points = new Point2[p];
		int j = 0;

		for (int i = 0; i < s.size(); i++)
		{
			for (int k = 0; k < parts[i].points.length; k++)
			{
				// The parent holds the children's Point2 objects themselves, so moving a child
				// vertex moves the parent's too.
				points[j++] = parts[i].points[k];
			}
		}
		updateBounds();
		setMass(totalMass);
	}

	@Override
	final void buildPairs()
	{
		int pc = 0;

		for (int i = 0; i < parts.length; i++)
		{
			pc += parts[i].pairCount;
		}
		pairCount = pc;
		pairIndices = new int[pc];
		pc = 0;

		// partStarts must already be sized parts.length + 1 by initParts or the copy constructor.
		for (int i = 0; i < parts.length; i++)
		{
			// partStarts counts pairs of two indices, hence pc / 2. Example: a first part with
			// pairCount 8 gives partStarts {0, 4, ...}.
			partStarts[i] = pc / 2;

			for (int j = 0; j < parts[i].pairCount; j++)
			{
				// Child indices are shifted by the part's offset so that they address the parent's
				// points array.
				pairIndices[pc++] = partOffsets[i] + parts[i].pairIndices[j];
			}
		}
		partStarts[parts.length] = pc / 2;
	}

	@Override
	final void updateInertia()
	{
		area = 0;
		inertia = 0;

		for (int i = 0; i < parts.length; i++)
		{
			area += parts[i].area;
			inertia += parts[i].inertia;
		}

		// Zero total inertia maps to the largest int instead of dividing by zero.
		if (inertia == 0)
		{
			inverseInertia = 0x7fffffff;
		}
		else
		{
			// This is 2^36 / inertia. An inertia of 4096 gives 16777216.
			inverseInertia = (0x1000000l << 12) / inertia;
		}
	}
}
