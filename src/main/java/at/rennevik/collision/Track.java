package at.rennevik.collision;

import at.rennevik.collision.util.DataReader;

import java.awt.Color;
import java.util.Vector;

/**
 * A track of {@link Keyframe}s for node attachments.
 *
 * @see World2#anchors
 */
public class Track
{
	/**
	 * The track's {@link Keyframe}s.
	 */
	protected Vector keyframes;

	/**
	 * Holds whether the attachment should loop it's track or not.
	 */
	protected boolean looping = false;

	/**
	 * Creates an empty {@link Track} without a keyframe list.
	 */
	public Track()
	{
	}

	/**
	 * Copies a track.
	 */
	public Track(Track track)
	{
		keyframes = new Vector();
		looping = track.looping;

		for (int i = 0; i < track.keyframes.size(); i++)
		{
			Keyframe keyframe = (Keyframe) track.keyframes.elementAt(i);
			// Each keyframe is rebuilt so that the copy can be edited without changing the source
			// track.
			keyframes.addElement(new Keyframe(this, keyframe));
		}
	}

	/**
	 * Creates a track from it's {@link #looping} parameter.
	 */
	public Track(boolean loop)
	{
		keyframes = new Vector();
		looping = loop;
	}

	/**
	 * Reads a {@link Track} from a file.
	 *
	 * @param in
	 *            the {@link DataReader} to read from.
	 * @return a new {@link Track}.
	 */
	public static Track read(DataReader in)
	{
		boolean looping = (in.readByte() > 0);
		Track track = new Track(looping);

		int keyframeCount = in.readByte();

		for (int i = 0; i < keyframeCount; i++)
		{
			// Record layout: type byte, x int, y int, duration byte.
			Keyframe keyframe = new Keyframe(track, in.readByte(), in.readInt(), in.readInt(), in.readByte());
			track.keyframes.addElement(keyframe);
		}
		return track;
	}

	/**
	 * Blends a {@link Color} with a light grey background.
	 *
	 * @param src
	 *            the source {@link Color} to blend.
	 * @return an opaque {@link Color} with the source alpha blended against the background.
	 */
	public static Color blendWithBackground(Color src)
	{
		Color dst = new Color(200, 200, 200);
		// out = src·a/255 + 200·(255 − a)/255 per channel. Example: red 100 with alpha 128 gives
		// about 50.2 + 99.6, truncated to 149.
		return new Color((int) (src.getRed() * src.getAlpha() / 255D + dst.getRed() * (255D - src.getAlpha()) / 255D), (int) (src.getGreen() * src.getAlpha() / 255D + dst.getGreen() * (255D - src.getAlpha()) / 255D), (int) (src.getBlue() * src.getAlpha() / 255D + dst.getBlue() * (255D - src.getAlpha()) / 255D));
	}

	/**
	 * Appends a keyframe of the given type to the end of the track. Types 1 to 6 are accepted; the keyframe gets zero values and a duration of 20.
	 *
	 * @param type
	 *            the type of the {@link Keyframe}.
	 * @param dx
	 *            not used.
	 * @param dy
	 *            not used.
	 * @param duration
	 *            not used.
	 * @see Keyframe#duration
	 */
	public final void addKeyframe(int type, int dx, int dy, int duration)
	{
		switch (type)
		{
			case 1:
			case 2:
			case 3:
				keyframes.addElement(new Keyframe(this, type, 0, 0, 20));
				break;
			case 4:
			case 5:
			case 6:
				keyframes.addElement(new Keyframe(this, type, 0, 0, 20));
				break;
			// Types outside 1 to 6 are ignored without adding anything.
			default:
				break;
		}
	}

	/**
	 * Applies a {@link Keyframe}'s effect on a node. Advances the attachment to the next {@link Keyframe} if the current one's duration has expired.
	 *
	 * @param i
	 *            the attachment id to update.
	 * @param world
	 *            the {@link World2} holding the attachment.
	 */
	protected final void applyKeyframe(int i, World2 world)
	{
		// attachKeyframes holds the keyframe index. attachTicks counts updates spent on that
		// keyframe.
		if (world.attachKeyframes[i] < keyframes.size())
		{
			Keyframe keyframe = (Keyframe) keyframes.elementAt(world.attachKeyframes[i]);

			if (keyframe.duration > 0)
			{
				world.attachTicks[i]++;

				// The slot advances in the call where the counter exceeds the duration, and the
				// next keyframe is applied in that same call.
				if (world.attachTicks[i] > keyframe.duration)
				{
					world.attachKeyframes[i]++;
					world.attachTicks[i] = 0;
				}
			}
		}
		else if (looping)
		{
			// Looping restarts at keyframe 0 and applies it in the same call. An empty looping
			// track has no effect.
			world.attachKeyframes[i] = 0;
		}
		else
		{
			// A non-looping track has no effect once it has run past its last keyframe. The
			// attachment stays, so that the world's four attachment rows stay in step.
			return;
		}

		if (world.attachKeyframes[i] < keyframes.size())
		{
			Keyframe keyframe = (Keyframe) keyframes.elementAt(world.attachKeyframes[i]);
			Node node = world.attachedNodes[i];

			switch (keyframe.type)
			{
				case 1:
					node.position.x = keyframe.x;
					node.position.y = keyframe.y;
					break;
				case 2:
					node.velocity.set(keyframe.x, keyframe.y);
					break;
				case 3:
					node.velocity.setScaled(keyframe.x, keyframe.y, World2.SCALE);
					break;
				case 4:
					node.setAngle(keyframe.x);
					break;
				case 5:
					node.rotation = (keyframe.x);
					break;
				case 6:
					// The long product avoids overflow before the 12-bit shift.
					node.rotation += (int) ((long) keyframe.x * World2.SCALE >> 12);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Attaches a node to this track.
	 */
	public final void registerParticle(Node particle, World2 world)
	{
		// add the particle to the animation system
		world.growAttachments();
		world.attachedNodes[world.attachCount] = particle;
		// If this track is not among the world's anchors, attachAnchors for the new entry is left
		// unchanged.
		for (int t = 0; t < world.anchorCount; t++)
		{
			if (world.anchors[t] == this)
			{
				world.attachAnchors[world.attachCount] = t;
				break;
			}
		}

		world.attachKeyframes[world.attachCount] = 0;
		world.attachTicks[world.attachCount] = 0;
		world.attachCount++;
	}
}
