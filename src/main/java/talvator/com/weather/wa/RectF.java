/*
 * Float rectangle stored as an origin plus a size, with containment and corner-based overlap tests
 * and conversion to Android's edge-based RectF.
 */
package talvator.com.weather.wa;

public class RectF {
	public float x, y;
	public float width, height;
	
	/**
	 * Converts origin and size to edges, so x = 10 with width = 5 gives left 10 and right 15.
	 */
	static void toGraphicsRectF(float x, float y, float width, float height, android.graphics.RectF r) {
		r.left = x;
		r.top = y;
		r.right = x + width;
		r.bottom = y + height;
	}
		
	public RectF(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	@Override
	public String toString() {
		return "[x = " + x + ", y = " + y + ", width = " + width + ", height = " + height; 
	}
	
	public boolean contains(RectF r) {
		if (r == null) {
			return false;
		}

		// Edges are inclusive, so a rect equal to this one counts as contained.
		if (x <= r.x && (x + width >= r.x + r.width)) {
			if (y <= r.y && (y + height >= r.y + r.height)) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean contains(double x, double y) {
		if (this.x <= x && (this.x + width >= x)) {
			if (this.y <= y && (this.y + height >= y)) {
				return true;
			}
		}
				
		return false;
	}
	
	
	/**
	 * True when any corner of either rect lies inside or on an edge of the other; r's corners are
	 * checked first, then this rect's.
	 */
	public boolean intersects(RectF r) {
		if (r == null) {
			return false;
		}
		
		if (contains(r.x, r.y) || contains(r.x + r.width, r.y) || 
				contains(r.x, r.y + r.height) || contains(r.x + r.width, r.y + r.height)) {
			return true;
		}
		if (r.contains(x, y) || r.contains(x + width, y) || r.contains(x, y + height) || r.contains(x + width, y + height)) {
			return true;
		}
				
		return false;
	}
	
	/**
	 * Compares all four floats exactly.
	 */
	public boolean isEquals(RectF other) {
		return other.x == x && other.y == y && other.width == width && other.height == height;
	}
	
	public DimensionF getSize() {
		return new DimensionF(width, height);
	}
	
	public void setSize(DimensionF dim) {
		width = dim.width;
		height = dim.height;
	}
	
	public void toGraphicsRectF(android.graphics.RectF r) {
		r.left = x;
		r.top = y;
		r.right = x + width;
		r.bottom = y + height;
	}
	
	public float getCenterX() {
		return x + width / 2.0F;
	}
	
	public float getCenterY() {
		return y + height / 2.0F;
	}
}
