package at.rennevik.collision;

/**
 * This class represents a keyframe in an object's animation track.
 *
 * @see World2#anchors
 */
public final class Keyframe
{
	/**
	 * The type of the keyframe (1 to 6), which decides how {@link #x} and {@link #y} are applied to the node.
	 */
	public int type;

	/**
	 * The duration of the {@link Keyframe} in updates. A keyframe with a duration of 0 is never left.
	 */
	public int duration;

	/**
	 * The first value of the keyframe.
	 */
	public int x;

	/**
	 * The second value of the keyframe; only set for types 1 to 3.
	 */
	public int y;

	/**
	 * Creates a new {@link Keyframe}.
	 */
	protected Keyframe(Track t, int type, int x, int y, int duration)
	{
		this.type = type;

		switch (type)
		{
			case 1:
			case 2:
			case 3:
				this.x = x;
				this.y = y;
				break;
			case 4:
			case 5:
			case 6:
				this.x = x;
				break;
			// For other types, type is still stored but x and y stay 0. Types 4 to 6 leave y at 0.
			default:
				break;
		}
		this.duration = duration;
	}

	/**
	 * Creates a {@link Keyframe} from a template {@link Keyframe}.
	 */
	Keyframe(Track t, Keyframe k)
	{
		this.type = k.type;
		this.x = k.x;
		// y is copied for every type, even where the value constructor would leave it 0.
		this.y = k.y;
		this.duration = k.duration;
	}
}
