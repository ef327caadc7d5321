/*
 * Computes and stores the sine and cosine of one angle for later reading through getSin and
 * getCos. Each assign method checks its range, throwing IllegalArgumentException outside it, and
 * overwrites both values. The absolute and strict variants derive cosine from sine as sqrt(1 -
 * sin²) and fix its sign by quadrant, while the fast variant calls FastMath for both. main times
 * the strict variant against Math.sin plus Math.cos.
 */
package aaa.util;

/**
 * Helper class for fast heavy-loaded evaluations of sinus and cosinus.
 * Can't support any angle: -pi <= angle <= pi
 */
@SuppressWarnings("unused")
public final class SinCos {
    private static final double Pi = Math.PI;
    private static final double PiDiv2 = Math.PI / 2;
    private static final double TwoPi = 2 * Math.PI;

    private double sin;
    private double cos;

    @Deprecated
    public void assignAbsoluteAngle(double radians) {
        if (radians < 0 || radians > TwoPi) throw new IllegalArgumentException();

        // Angles above pi are shifted down by 2pi into the relative range; example: 3pi/2 becomes
        // -pi/2.
        if (radians > Pi) radians -= TwoPi;
        sin = FastMath.sinInBound(radians);
        cos = Math.sqrt(1 - sin * sin);
        // The square root is never negative, so cos is negated when the angle lies beyond plus or
        // minus pi/2, where cosine is negative; example: 3pi/4 gives -sqrt(1/2).
        if (PiDiv2 < radians || radians < -PiDiv2) cos = -cos;
    }

    /**
     * Relative angles
     */
    public void assignRelativeAngleStrict(double radians) {
        if (radians < -Pi || radians > Pi) throw new IllegalArgumentException();

        sin = Math.sin(radians);
        cos = Math.sqrt(1 - sin * sin);
        if (PiDiv2 < radians || radians < -PiDiv2) cos = -cos;
    }

    /**
     * Relative angles
     */
    @Deprecated
    public void assignRelativeAngle(double radians) {
        // Delegates to the FastMath-based variant rather than the strict one.
        assignRelativeAngleFast(radians);
    }

    /**
     * Relative angles.<br/>
     * Gives a slight deviation with the {@link #assignRelativeAngleStrict(double)}
     */
    private void assignRelativeAngleFast(double radians) {
        if (radians < -Pi || radians > Pi) throw new IllegalArgumentException();

        sin = FastMath.sinInBound(radians);
        cos = FastMath.cosInBound(radians);
    }

    public double getSin() {
        return sin;
    }

    public double getCos() {
        return cos;
    }


    // simple profiler
    public static void main(String[] args) {
        SinCos trig = new SinCos();
        int divs = 1000000;
        // Both timed loops add their results into hack, which is printed at the end, so the
        // computed values are consumed.
        double hack = 0;
        // Runs 50 rounds but prints only the last round's timings; earlier rounds' times are
        // discarded.
        for (int j = 0; j < 50; j++) {
            long runTime1;
            {
                long startTime = System.currentTimeMillis();
                for (int i = 0; i < divs; i++) {
                    double x = TwoPi * i / divs - Pi;
                    hack += Math.sin(x);
                    hack += Math.cos(x);
                }
                hack = -hack;
                runTime1 = System.currentTimeMillis() - startTime;
            }
            long runTime2;
            {
                long startTime = System.currentTimeMillis();
                for (int i = 0; i < divs; i++) {
                    double x = TwoPi * i / divs - Pi;
                    trig.assignRelativeAngleStrict(x);
                    hack += trig.getSin();
                    hack += trig.getCos();
                }
                runTime2 = System.currentTimeMillis() - startTime;
            }
            if (j + 1 == 50) System.out.printf("Math.sin + Math.cos takes %d\nassignRelativeAngleStrict takes %d\n", runTime1, runTime2);
        }
        System.out.printf("test = %g\n", hack);
    }
}
