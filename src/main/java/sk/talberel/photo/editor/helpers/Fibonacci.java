/*
 * Draws a golden-spiral overlay: a dashed frame around an 89 by 55 (or 55 by 89) grid, plus a
 * chain of quarter-circle arcs whose radii come from the Fibonacci table, each arc with a dashed
 * radius line. draw picks an orientation from the shared rotation_orig and the canvas aspect. At
 * scale 1 it fits the grid to the canvas and saves the scale and offset in static camera fields.
 * Other scales reuse those saved values multiplied by scale, so a scale-1 draw must run first.
 * FiPoint constructors read the enclosing instance's scaled and shift fields, so points are only
 * valid when built after those are set.
 */
package sk.talberel.photo.editor.helpers;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class Fibonacci {

    /**
     * Four quarter-turn orientations that wrap around: R0.prev() gives R270 and R270.next() gives
     * R0, while the others step by ordinal.
     */
    enum Rotation {
        R0 {
            @Override
            public Rotation prev() {
                return R270;
            }
        },
        R90,
        R180,
        R270 {
            @Override
            public Rotation next() {
                return R0;
            }
        };

        public Rotation next() {
            return values()[(ordinal() + 1)];
        }

        public Rotation prev() {
            return values()[(ordinal() - 1)];
        }

        /**
         * Gives the drawArc start angle in degrees; on an Android canvas, 0 points to the right
         * and angles grow clockwise.
         */
        public float Angle() {
            switch (this) {
                case R90:
                    return 90;
                case R180:
                    return 180;
                case R270:
                    return 270;
                case R0:
                    return 0;
            }
            return 0;
        }
    }

    /**
     * f_x and f_y are grid coordinates, x and y are the matching pixels, f is the arc radius in
     * grid units, and rot is the quadrant where the arc starts.
     */
    class FiPoint {
        public int f_x, f_y;
        public int x, y;
        public Rotation rot;
        public int f;

        /**
         * This form leaves rot null and f at zero.
         */
        public FiPoint(int x, int y) {
            this.f_x = x;
            this.f_y = y;
            // The pixel position is fixed at construction, so a later change to scaled or shift
            // does not move existing points.
            this.x = (int) (f_x * scaled + shift_x);
            this.y = (int) (f_y * scaled + shift_y);
        }

        public FiPoint(int x, int y, Rotation r, int s) {
            this.f_x = x;
            this.f_y = y;
            this.rot = r;
            this.f = s;
            this.x = (int) (f_x * scaled + shift_x);
            this.y = (int) (f_y * scaled + shift_y);
        }
    }

    Paint paint;
    /**
     * A dashed copy of paint, which draw rebuilds on every call.
     */
    Paint paint_line;
    /**
     * Pixel offset of the grid origin; scaled holds the pixels per grid unit.
     */
    int shift_x, shift_y;
    FiPoint[] points;
    float scaled;
    int[] fibonacci;
    /**
     * A working orientation that the point loop turns step by step, so draw resets it at the start
     * of every call.
     */
    Rotation rotation;
    /**
     * Static, so the orientation and the saved scale-1 layout are shared by every instance.
     */
    static Rotation rotation_orig = Rotation.R270;
    static float camera_scaled = 1;
    static int camera_shift_x = 0;
    static int camera_shift_y = 0;


    public Fibonacci() {
        paint = new Paint();
        paint_line = new Paint();
        shift_x = 0;
        shift_y = 0;
        scaled = 1;
        rotation = rotation_orig;
        fibonacci = new int[]{1, 1, 2, 3, 5, 8, 13, 21, 34, 55};
    }

    /**
     * Square bounds centred on the point with a half-side of f*scaled, so a 90 degree arc has
     * radius f*scaled; p=(100,200), f=5, scaled=2 gives (90,190,110,210).
     */
    private RectF getFiRectF(FiPoint p) {
        return new RectF(p.x - scaled * p.f, p.y - scaled * p.f, p.x + scaled * p.f, p.y + scaled * p.f);
    }


    public static void rotate() {
        rotation_orig = rotation_orig.next();

    }

    public void draw(Canvas canvas) {
        this.draw(canvas, 1);
    }

    public void draw(Canvas canvas, float scale) {

        int x, y;
        int width, height;

        paint.setStyle(Paint.Style.STROKE);
        paint.setARGB(255, 255, 215, 0); // gold
        // Stroke width and dash lengths grow with scale, so a scaled render keeps the same
        // proportions.
        paint.setStrokeWidth(2 * scale);
        paint.setAntiAlias(true);

        paint_line = new Paint(paint);
        paint_line.setPathEffect(new DashPathEffect(new float[]{5 * scale, 10 * scale}, 0));


        width = canvas.getWidth();
        height = canvas.getHeight();

        // Grid size in units, using the consecutive Fibonacci numbers 55 and 89; R0 and R180 below
        // swap it to portrait.
        int camera_height = 55;
        int camera_width = 89;


        // in portrait use the next rotation
        if (width < height) {
            rotation = rotation_orig.next();
        } else {
            rotation = rotation_orig;
        }

        // Spiral start point in grid units; each rotation overrides it.
        x = 64;
        y = 40;

        switch (rotation) {
            case R0:
                y = 25;
                x = 40;
                camera_width = 55;
                camera_height = 89;
                break;
            case R90:
                y = 40;
                x = 64;
                camera_width = 89;
                camera_height = 55;
                break;
            case R180:
                y = 64;
                x = 15;
                camera_width = 55;
                camera_height = 89;
                break;
            case R270:
                y = 15;
                x = 25;
                camera_width = 89;
                camera_height = 55;
                break;
        }


        // at scale 1 compute the layout and store it for scaled drawing
        if (scale == 1) {

            // Portrait fits the grid width with a 100 px margin, landscape fits its height with 50
            // px; e.g. width 1080 with a 55-unit grid gives 980/55 ≈ 17.8.
            if (width < height) {
                scaled = (float) (width - 100) / camera_width;
            } else {
                scaled = (float) (height - 50) / camera_height;
            }


            if (width < height) { // vyska je vacsia ako sirka

                // Portrait-shaped grids are pinned 50 px from the top; landscape-shaped ones are
                // centred vertically.
                switch (rotation) {
                    case R0:
                    case R180:
                        shift_y = 50;
                        break;
                    default:
                        shift_y = (int) ((height - scaled * camera_height) / 2);
                }

                shift_x = (int) ((width - scaled * camera_width) / 2);
                // A zero camera_shift_x marks a portrait layout for the scaled path below.
                Fibonacci.camera_shift_x = 0;
                Fibonacci.camera_shift_y = shift_y;

            } else {
                switch (rotation) {
                    case R90:
                    case R270:
                        // In landscape, portrait-shaped grids are pinned 25 px from the left; the
                        // others are centred.
                        shift_x = 25;
                        break;
                    default:
                        shift_x = (int) ((width - scaled * camera_width) / 2);
                }

                shift_y = (int) ((height - scaled * camera_height) / 2);
                // A zero camera_shift_y marks a landscape layout.
                Fibonacci.camera_shift_y = 0;
                Fibonacci.camera_shift_x = shift_x;
            }

            Fibonacci.camera_scaled = scaled;
        } else {
            // The saved pixel scale times the requested scale; the one pinned offset is rescaled
            // and the other axis is re-centred on this canvas.
            scaled = Fibonacci.camera_scaled * scale;

            // If neither marker pattern matches, shift_x and shift_y keep whatever this instance
            // last held.
            if (Fibonacci.camera_shift_x == 0 && Fibonacci.camera_shift_y != 0) {
                shift_x = (int) ((width - scaled * camera_width) / 2);
                shift_y = (int) (Fibonacci.camera_shift_y * scale);
            } else if (Fibonacci.camera_shift_x != 0 && Fibonacci.camera_shift_y == 0) {
                shift_x = (int) (Fibonacci.camera_shift_x * scale);
                shift_y = (int) ((height - scaled * camera_height) / 2);
            }
        }

        // With an empty table nothing is drawn, not even the frame.
        if (fibonacci.length < 1) {
            return;
        }
        this.points = new FiPoint[fibonacci.length];
        // Both unit arcs share the start centre and cover two adjacent quadrants, forming the
        // spiral's innermost half circle.
        this.points[0] = new FiPoint(x, y, rotation.next().next(), 1);
        this.points[1] = new FiPoint(x, y, rotation.next(), 1);

        // generate the spiral points
        for (int i = 1; i < fibonacci.length - 1; i++) {


            // Each centre moves by fibonacci[i-1], the difference between the new and old radii,
            // so consecutive arcs meet; e.g. starting at R0 from (40,25), points[2] is (40,24)
            // with radius 2, then points[3] is (39,24) with radius 3 at R270.
            switch (rotation) {

                case R0:
                    points[i + 1] = new FiPoint(points[i].f_x, points[i].f_y - fibonacci[i - 1], Rotation.R0, fibonacci[i + 1]);
                    break;
                case R90:
                    points[i + 1] = new FiPoint(points[i].f_x + fibonacci[i - 1], points[i].f_y, Rotation.R90, fibonacci[i + 1]);
                    break;
                case R180:
                    points[i + 1] = new FiPoint(points[i].f_x, points[i].f_y + fibonacci[i - 1], Rotation.R180, fibonacci[i + 1]);
                    break;
                case R270:
                    points[i + 1] = new FiPoint(points[i].f_x - fibonacci[i - 1], points[i].f_y, Rotation.R270, fibonacci[i + 1]);
                    break;
            }
            rotation = rotation.prev();
        }


        // The same Path keeps collecting segments, so each drawPath call strokes every segment
        // added so far.
        Path path = new Path();

        path.moveTo(shift_x, shift_y);
        path.lineTo(shift_x, shift_y + camera_height * scaled);


        canvas.drawPath(path, paint_line);

        path.moveTo(shift_x, shift_y);
        path.lineTo(shift_x + camera_width * scaled, shift_y);

        canvas.drawPath(path, paint_line);

        path.moveTo(shift_x + camera_width * scaled, shift_y);
        path.lineTo(shift_x + camera_width * scaled, shift_y + camera_height * scaled);

        canvas.drawPath(path, paint_line);

        path.moveTo(shift_x, shift_y + camera_height * scaled);
        path.lineTo(shift_x + camera_width * scaled, shift_y + camera_height * scaled);

        canvas.drawPath(path, paint_line);


        for (FiPoint p : points) {

            float angle = p.rot.Angle();

            canvas.drawArc(getFiRectF(p), angle, 90, false, paint);

            // The dashed line runs from the centre to the arc's end point; R0 sweeps from 0 to 90
            // degrees, ending straight below the centre.
            switch (p.rot) {
                case R0:
                    path.moveTo(p.x, p.y);
                    path.lineTo(p.x, p.y + p.f * scaled);
                    break;
                case R180:
                    path.moveTo(p.x, p.y);
                    path.lineTo(p.x, p.y - p.f * scaled);
                    break;
                case R90:
                    path.moveTo(p.x, p.y);
                    path.lineTo(p.x - p.f * scaled, p.y);
                    break;
                case R270:
                    path.moveTo(p.x, p.y);
                    path.lineTo(p.x + p.f * scaled, p.y);
                    break;
            }

            canvas.drawPath(path, paint_line);

        }


    }

}
