/*
 * Turns SVG-style path data into command segments and draws elliptical arcs onto an Android Path
 * as cubic curves. parsePathData cuts the string before each command letter and passes each piece
 * to parseFloats. parseFloats scans one number at a time and uses a ParseState to report where it
 * stopped. PathSegment also holds string helpers for selection clauses, and call forwards a
 * GetAdsResponse to AdsResponseHandler.handleResponse.
 */
package app.core;

import android.graphics.Path;

import cm.aptoide.pt.model.v2.GetAdsResponse;

import java.util.ArrayList;

public final class PathParser implements ResponseAction {
    private AdsResponseHandler handler;
    
    PathParser() {
    }
    
    /**
     * Returns a new array of length n holding the first min(n, array.length) values, zero-padded;
     * {1, 2, 3} with n 5 gives {1, 2, 3, 0, 0}. A negative n throws IllegalArgumentException.
     */
    static float[] copyOf(final float[] array, final int n) {
        if (n >= 0) {
            final int length = array.length;
            if (length >= 0) {
                final float[] copy = new float[n];
                System.arraycopy(array, 0, copy, 0, Math.min(n, length));
                return copy;
            }
            throw new ArrayIndexOutOfBoundsException();
        }
        throw new IllegalArgumentException();
    }
    
    public static PathSegment[] parsePathData(String pathData) {
        if (pathData == null) {
            return null;
        }
        int i = 0;
        int n = 1;
        final ArrayList<PathSegment> list = new ArrayList<PathSegment>();
        // i is where the current piece starts and n is one past it, so the piece's own letter is
        // not found again. For "M1,2L3,4" the first pass finds L at 4 and adds M {1, 2}; the
        // second reaches 8 and adds L {3, 4}.
        while (n < pathData.length()) {
            final int nextCommandIndex = nextCommandIndex(pathData, n);
            final String trim = pathData.substring(i, nextCommandIndex).trim();
            if (trim.length() > 0) {
                list.add(new PathSegment(trim.charAt(0), parseFloats(trim)));
            }
            n = nextCommandIndex + 1;
            i = nextCommandIndex;
        }
        // A lone final letter is left unread, with n exactly one past i. For "M1,2z" the loop
        // stops at i 4 and n 5, then adds z with no numbers. An empty string yields an empty
        // array.
        if (n - i == 1 && i < pathData.length()) {
            list.add(new PathSegment(pathData.charAt(i), new float[0]));
        }
        return list.toArray(new PathSegment[list.size()]);
    }
    
    /**
     * Deep copy: each segment gets its own params array; null gives null.
     */
    public static PathSegment[] copyPathData(final PathSegment[] array) {
        if (array == null) {
            return null;
        }
        final PathSegment[] copy = new PathSegment[array.length];
        for (int i = 0; i < array.length; ++i) {
            copy[i] = new PathSegment(array[i]);
        }
        return copy;
    }
    
    // Any letter except an exponent marker starts the next command.
    private static int nextCommandIndex(final String s, final int n) {
        int i = n;
        for (; i < s.length(); ++i) {
            final char c = s.charAt(i);
            // (c - 'A') * (c - 'Z') <= 0 holds exactly when c lies between 'A' and 'Z' inclusive,
            // because the two factors then differ in sign or one is zero.
            if (((c - 'A') * (c - 'Z') <= 0 || (c - 'a') * (c - 'z') <= 0) && c != 'e' && c != 'E') {
                return i;
            }
        }
        // With no later letter the string length is returned, so the caller takes the rest.
        return i;
    }
    
    /**
     * Reads the numbers after the command letter. Space and comma end a number and are skipped; a
     * minus sign or a second dot ends one number and starts the next. "l-1.5.5-2e-3" gives -1.5,
     * 0.5 and -0.002, because a minus after e stays in the exponent.
     */
    private static float[] parseFloats(final String s) {
        if ((s.charAt(0) == 'z' | s.charAt(0) == 'Z')) {
            return new float[0];
        }
        try {
            // Sized by the string length, an upper bound on the count; copyOf trims it at the end.
            final float[] array = new float[s.length()];
            int count = 0;
            int start = 1;
            final ParseState parseState = new ParseState();
            final int length = s.length();
            while (start < length) {
                int aheadOffset = start;
                boolean endOfNumber = false;
                parseState.startsNewNumber = false;
                boolean seenDot = false;
                boolean previousWasExponent = false;
                for (; aheadOffset < s.length(); ++aheadOffset) {
                    final boolean afterExponent = previousWasExponent;
                    previousWasExponent = false;
                    switch (s.charAt(aheadOffset)) {
                        case ' ':
                        case ',': {
                            endOfNumber = true;
                            break;
                        }
                        case '-': {
                            // a minus sign not directly after an exponent begins the next number
                            if (aheadOffset != start && !afterExponent) {
                                endOfNumber = true;
                                parseState.startsNewNumber = true;
                            }
                            break;
                        }
                        case '.': {
                            // a second dot begins the next number
                            if (!seenDot) {
                                seenDot = true;
                                break;
                            }
                            endOfNumber = true;
                            parseState.startsNewNumber = true;
                            break;
                        }
                        case 'E':
                        case 'e': {
                            previousWasExponent = true;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    if (endOfNumber) {
                        break;
                    }
                }
                parseState.endIndex = aheadOffset;
                final int endIndex = parseState.endIndex;
                // Two delimiters in a row, as in ", ", leave an empty range that is skipped rather
                // than parsed.
                if (start < endIndex) {
                    array[count++] = Float.parseFloat(s.substring(start, endIndex));
                }
                // A minus or dot that ended the number is kept as the start of the next one; a
                // space or comma is stepped over.
                if (parseState.startsNewNumber) {
                    start = endIndex;
                }
                else {
                    start = endIndex + 1;
                }
            }
            return copyOf(array, count);
        }
        catch (NumberFormatException cause) {
            // Wraps the error with the whole piece's text to show which command failed.
            throw new RuntimeException(new StringBuilder("error in parsing \"").append(s).append("\"").toString(), cause);
        }
    }
    
    public PathParser(final AdsResponseHandler handler) {
        this.handler = handler;
    }
    
    @Override
    public final void call(final Object o) {
        AdsResponseHandler.handleResponse((GetAdsResponse)o);
    }
    
    public static final class PathSegment
    {
        float[] params;
        char type;
        
        PathSegment(final char type, final float[] params) {
            this.type = type;
            this.params = params;
        }
        
        PathSegment(final PathSegment pathSegment) {
            this.type = pathSegment.type;
            this.params = PathParser.copyOf(pathSegment.params, pathSegment.params.length);
        }
        
        /**
         * Appends an SVG-style elliptical arc from start to end, with rotation in degrees, as
         * relative cubic curves. rCubicTo offsets from the path's current point, so that point
         * must already be at the start. largeArc and sweep pick one of the four candidate arcs.
         */
        static void arcTo(final Path path, final float startX, final float startY, final float endX, final float endY, float radiusX, float radiusY, final float rotationDegrees, final boolean largeArc, final boolean sweep) {
            double toRadians;
            double cos;
            double sin;
            double x0;
            double y0;
            double x1;
            double y1;
            double dx;
            double dy;
            double midX;
            double midY;
            double discriminant;
            // Each pass maps both points into a frame where the ellipse is a unit circle: rotate
            // by minus the rotation, then divide by each radius.
            while (true) {
                toRadians = Math.toRadians(rotationDegrees);
                cos = Math.cos(toRadians);
                sin = Math.sin(toRadians);
                x0 = (startX * cos + startY * sin) / radiusX;
                y0 = (-startX * sin + startY * cos) / radiusY;
                x1 = (endX * cos + endY * sin) / radiusX;
                y1 = (-endX * sin + endY * cos) / radiusY;
                dx = x0 - x1;
                dy = y0 - y1;
                midX = (x0 + x1) / 2.0;
                midY = (y0 + y1) / 2.0;
                final double distanceSquared = dx * dx + dy * dy;
                // Start and end coincide, so nothing is drawn.
                if (distanceSquared == 0.0) {
                    return;
                }
                // 1/d² − 1/4 is negative exactly when the chord is longer than 2, the unit
                // circle's diameter; for d² = 1 it is 0.75.
                discriminant = 1.0 / distanceSquared - 0.25;
                if (!(discriminant < 0.0)) {
                    break;
                }
                // radii too small to reach the end point: scale them up and retry
                final float scale = (float)(Math.sqrt(distanceSquared) / 1.99999);
                radiusX *= scale;
                radiusY *= scale;
            }
            // Scaling (dx, dy) by this root and turning it a quarter turn gives the offset from
            // the chord's midpoint to the circle centre, of length sqrt(1 − d²/4).
            final double sqrt = Math.sqrt(discriminant);
            final double scaledDx = sqrt * dx;
            final double scaledDy = sqrt * dy;
            double centerX;
            double centerY;
            // The centre lies on one side of the chord when largeArc equals sweep, and on the
            // other side otherwise.
            if (largeArc == sweep) {
                centerX = midX - scaledDy;
                centerY = midY + scaledDx;
            }
            else {
                centerX = midX + scaledDy;
                centerY = midY - scaledDx;
            }
            double startAngle = Math.atan2(y0 - centerY, x0 - centerX);
            double sweepAngle = Math.atan2(y1 - centerY, x1 - centerX) - startAngle;
            // When the sign of the sweep disagrees with the sweep flag, a full turn of 2π is added
            // or subtracted.
            if (sweep != sweepAngle >= 0.0) {
                if (sweepAngle > 0.0) {
                    sweepAngle -= 6.283185307179586;
                }
                else {
                    sweepAngle += 6.283185307179586;
                }
            }
            final double scaledCenterX = centerX * radiusX;
            final double scaledCenterY = centerY * radiusY;
            final double semiX = radiusX;
            final double semiY = radiusY;
            double previousX = startX;
            double previousY = startY;
            final double arcCenterY = scaledCenterX * sin + scaledCenterY * cos;
            final double arcCenterX = scaledCenterX * cos - scaledCenterY * sin;
            // one cubic segment per quarter turn at most
            final int segments = (int)Math.ceil(Math.abs(4.0 * sweepAngle / 3.141592653589793));
            final double cosTheta = Math.cos(toRadians);
            final double sinTheta = Math.sin(toRadians);
            final double cosStart = Math.cos(startAngle);
            final double sinStart = Math.sin(startAngle);
            // Tangent of the ellipse at the start angle, used for the first control point; each
            // later curve starts from the previous end tangent.
            double previousDerivX = -semiX * cosTheta * sinStart - semiY * sinTheta * cosStart;
            double previousDerivY = -semiX * sinTheta * sinStart + semiY * cosTheta * cosStart;
            // A sweep of π gives 4 curves of π/4 each.
            final double step = sweepAngle / segments;
            for (int i = 0; i < segments; ++i) {
                final double angle = startAngle + step;
                final double sinAngle = Math.sin(angle);
                final double cosAngle = Math.cos(angle);
                final double pointX = semiX * cosTheta * cosAngle + arcCenterX - semiY * sinTheta * sinAngle;
                final double pointY = semiX * sinTheta * cosAngle + arcCenterY + semiY * cosTheta * sinAngle;
                final double derivX = -semiX * cosTheta * sinAngle - semiY * sinTheta * cosAngle;
                final double derivY = -semiX * sinTheta * sinAngle + semiY * cosTheta * cosAngle;
                final double tan = Math.tan((angle - startAngle) / 2.0);
                // Control-point length factor for fitting one cubic Bézier to an elliptic arc of
                // this span.
                final double alpha = Math.sin(angle - startAngle) * (Math.sqrt(3.0 * tan * tan + 4.0) - 1.0) / 3.0;
                // rCubicTo takes offsets, so each coordinate subtracts the previous point, with
                // each term cast to float first.
                path.rCubicTo((float)(previousX + alpha * previousDerivX) - (float)previousX, (float)(previousY + alpha * previousDerivY) - (float)previousY,
                        (float)(pointX - alpha * derivX) - (float)previousX, (float)(pointY - alpha * derivY) - (float)previousY,
                        (float)pointX - (float)previousX, (float)pointY - (float)previousY);
                startAngle = angle;
                previousX = pointX;
                previousY = pointY;
                previousDerivX = derivX;
                previousDerivY = derivY;
            }
        }
        
        public PathSegment() {
        }
        
        /**
         * Joins two clauses as first AND second; an empty first yields second alone. ("a=1",
         * "b=2") gives "a=1 AND b=2", and ("", "b=2") gives "b=2".
         */
        public static String joinConditions(final String first, final String second) {
            if (first.equals("")) {
                return first + second;
            }
            final StringBuilder sb = new StringBuilder();
            final StringBuilder sb2 = new StringBuilder();
            sb2.append(first);
            sb2.append(" AND ");
            return sb.append(sb2.toString()).append(second).toString();
        }
        
        /**
         * Each "?" in turn takes the next argument. A null or empty array returns the input
         * unchanged.
         */
        public static String fillPlaceholders(String selection, final String[] args) {
            int length;
            if (args == null) {
                length = 0;
            }
            else {
                length = args.length;
            }
            int from = 0;
            for (int i = 0; i < length; ++i) {
                final int at = selection.indexOf('?', from);
                // Arguments beyond the number of "?" are ignored, and any "?" beyond the number of
                // arguments stays in place.
                if (at < 0) {
                    break;
                }
                selection = selection.substring(0, at) + args[i] + selection.substring(at + 1);
                // The search resumes past the inserted text, so a "?" inside an argument is not
                // replaced; "a=? AND b=?" with {"x?", "y"} gives "a=x? AND b=y".
                from = at + args[i].length();
            }
            return selection;
        }
        
        /**
         * Returns the quoted value after key in selection, or null when selection is null or lacks it. Spaces
         * are removed first, and the value starts two characters after the key, just past "='"; a
         * closing quote must follow it. Example: ("id", "id = 'abc' AND x") strips to
         * "id='abc'ANDx" and gives "abc".
         */
        public static String extractValue(final String key, final String selection) {
            String value = null;
            if (selection != null) {
                if (selection.contains(key)) {
                    final String stripped = selection.replace(" ", "");
                    value = stripped.substring(stripped.indexOf(key) + key.length() + 2);
                    value = value.substring(0, value.indexOf("'"));
                }
            }
            return value;
        }
    }
    
    /**
     * Scratch result of scanning one number in parseFloats, reused across numbers. endIndex is
     * where the scan stopped, and startsNewNumber says the stopping character belongs to the next
     * number.
     */
    static final class ParseState
    {
        int endIndex;
        boolean startsNewNumber;
    }
}
