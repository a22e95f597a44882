/*
 * Mutable integer coordinate pair used for formation locations and route points.
 */
package ralravan.playbook.data;

public class Point{
	public int x;
	public int y;
	
	public Point(int x_in, int y_in)
	{
		x = x_in;
		y = y_in;
	}
}
