/*
 * Checks PathParser's path data parsing, its arc-to-cubic conversion through the bounds of the
 * drawn path, and the string helpers that fill and read selection clauses. Native graphics mode
 * makes Path.computeBounds measure real curves.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathParserTest {

    @Test
    public void pathDataParsesAndArcsBecomeCubics() {
        PathParser.PathSegment[] segments = PathParser.parsePathData("M0,0 L10,-2.5e1z");
        // Move, line and close give three segments, and the exponent form -2.5e1 is read as -25.
        assertEquals(3, segments.length);
        assertArrayEquals(new float[] {10f, -25f}, segments[1].params, 0f);

        // a half circle of radius 5 from (0,0) to (10,0) bulges 5 to one side only
        Path path = new Path();
        path.moveTo(0, 0);
        PathParser.PathSegment.arcTo(path, 0, 0, 10, 0, 5, 5, 0, false, true);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        assertEquals(10f, bounds.width(), 0.05f);
        assertEquals(5f, bounds.height(), 0.05f);
    }

    @Test
    public void selectionHelpersFillEachPlaceholderInTurnAndReadValues() {
        // Each question mark takes the next argument in order, so 7 fills the first placeholder
        // and 20 the second.
        String filled = PathParser.PathSegment.fillPlaceholders("category = '?' AND start = '?'", new String[] {"7", "20"});
        assertEquals("category = '7' AND start = '20'", filled);
        assertEquals("20", PathParser.PathSegment.extractValue("start", filled));
        // A key that is absent from the clause gives null.
        assertEquals(null, PathParser.PathSegment.extractValue("limit", filled));
        assertEquals("a = 1 AND b = 2", PathParser.PathSegment.joinConditions("a = 1", "b = 2"));
        // An empty first condition is dropped instead of leaving a leading AND.
        assertEquals("b = 2", PathParser.PathSegment.joinConditions("", "b = 2"));
    }
}
