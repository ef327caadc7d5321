/*
 * Fast polynomial approximations of sine, cosine, arctangent, arcsine and arccosine, plus angle
 * normalization that uses floor instead of the remainder operator. The bounded sine and cosine
 * expect an angle already reduced to about one turn around zero, which normalRelativeAngle
 * produces. atan, atan2 and acos each fold their input by symmetry into a small range, then
 * evaluate a polynomial there. Private alternative versions sit beside the public ones. The test
 * and benchmark methods compare each version with java.lang.Math over a dense grid, reporting
 * either the largest absolute error or the timing of the last of fifty rounds; the class holds no
 * mutable state.
 */
package aaa.util;

public final class FastMath {
    public static final double PI = Math.PI;
    public static final double HALF_PI = Math.PI / 2;
    public static final double TWO_PI = 2 * Math.PI;
    /**
     * Multiplying by this reciprocal of TWO_PI replaces a division in the normalization methods.
     */
    public static final double INVERSE_TWO_PI = 0.15915494309189535;

    // x must be in (-pi; pi]
    static double sinInBound(double x) {
        // Horner evaluation in x squared, finally multiplied by x, gives an odd polynomial of
        // degree 11, so sinInBound(-x) is exactly -sinInBound(x) and x = 0 gives 0.
        double x2 = x * x;
        return (((((-2.053428562897466e-8 * x2 +
                2.7040521830779905e-6) * x2 -
                1.9812576341780668e-4) * x2 +
                8.33255814755188e-3) * x2 -
                0.16666577219696163) * x2 +
                0.9999997070441565) * x;
    }

    /**
     * Even polynomial of degree 10 evaluated through x squared, so the sign of x never changes the
     * result; no reduction is done, so callers must pass an angle near zero, as testCos does over
     * [-pi; pi).
     */
    static double cosInBound(double x) {
        double x2 = x * x;
        return ((((-2.2194178278635372e-7 * x2 +
                2.4253240138103304e-5) * x2 -
                1.3862750706257368e-3) * x2 +
                0.04166103373540211) * x2 -
                0.49999558249906506) * x2 +
                0.9999994437395372;
    }

    /**
     * Approximates atan only on [0; 1], the range testAtanChebyshev checks; every caller passes a
     * ratio whose magnitude is at most 1.
     */
    static double atanChebyshev(double x) {
        // Maps [0; 1] onto [-1; 1] before the polynomial; at x = 0.5 the shifted value is 0, so
        // only the leading constant (about 0.4636) is returned.
        x = x * 2 - 1;
        return 0.4636293924553237 +
               x * (0.4000138106971263 +
               x * (-0.07967415556238665 +
               x *  (-0.005583336318648474 +
               x *  (0.00876339565002228 +
               x *  -0.0017437679791576601))));
    }

    public static double atan(double x) {
        // Above 1 the identity atan(x) = pi/2 - atan(1/x) brings the argument into [0; 1]; e.g.
        // atan(2) = HALF_PI - atanChebyshev(0.5) ≈ 1.5708 - 0.4636 = 1.1071.
        if (x > 1)
            return HALF_PI - atanChebyshev(1 / x);
        if (x >= 0)
            return atanChebyshev(x);
        // Negative inputs use odd symmetry; below -1 both identities combine, so atan(-3) =
        // atanChebyshev(1/3) - HALF_PI.
        if (x >= -1)
            return -atanChebyshev(-x);
        // A NaN fails every comparison above and reaches this line, so NaN is returned.
        return atanChebyshev(-1 / x) - HALF_PI;
    }

    /**
     * Picks one of eight octant branches by comparing y with x and -x, so each atanChebyshev
     * argument is a ratio in [0; 1] that is then offset by a multiple of HALF_PI.
     */
    private static double atan2Legacy(double y, double x) {
        // At the origin the later branches would compute 0/0 and return NaN.
        if (x == 0 && y == 0)
            return 0;
        if (x >= 0) {
            if (y > x)
                return HALF_PI - atanChebyshev(x / y);
            if (y >= 0)
                return atanChebyshev(y / x);
            if (y >= -x)
                return -atanChebyshev(-y / x);
            return -HALF_PI + atanChebyshev(-x / y);
        }
        // For negative x the same four cases are mirrored around PI.
        if (y < x)
            return -HALF_PI - atanChebyshev(x / y);
        if (y <= 0)
            return -PI + atanChebyshev(y / x);
        if (y <= -x)
            return PI - atanChebyshev(-y / x);
        return HALF_PI + atanChebyshev(-x / y);
    }

    public static double atan2(double y, double x) {
        // Without this check 0/0 would feed NaN into atanChebyshev.
        if (x == 0 && y == 0)
            return 0;
        double absY = Math.abs(y);
        double absX = Math.abs(x);
        double absAtan;
        // Folds into the first octant below the diagonal so the ratio passed always lies in [0;
        // 1]; above the diagonal the complement from HALF_PI is used.
        if (absY > absX)
            absAtan = HALF_PI - atanChebyshev(absX / absY);
        else
            absAtan = atanChebyshev(absY / absX);
        // Mirrors across the y axis; e.g. atan2(-1, -2): atanChebyshev(0.5) ≈ 0.4636, then PI -
        // 0.4636 ≈ 2.6779, and the y step below gives -2.6779.
        if (x < 0)
            absAtan = PI - absAtan;
        // Only a strictly negative y flips the sign, so a negative x with y equal to 0 or -0.0
        // gives an angle near +PI.
        if (y < 0)
            absAtan = -absAtan;
        return absAtan;
    }

    /**
     * Evaluates a polynomial in 2x - 1 for non-negative x and reaches negative inputs by odd
     * symmetry through one recursive call.
     */
    private static double asinLegacy(double x) {
        if (x < 0) return -asinLegacy(-x);
        x = x * 2 - 1;
        return 0.5272986254808703 +
               x * (0.5805997637660099 +
               x * (0.03252531829014399 +
               x * (0.008274868509933920 +
               x * (0.16524108117240854 +
               x * 0.1381671168923047))));
    }

    // x must be in [-1; 1]
    public static double acos(double x) {
        // Negative inputs use acos(-x) = PI - acos(x), recursing once with a non-negative
        // argument; e.g. acos(-0.5) = PI - acos(0.5).
        if (x < 0) return PI - acos(-x);
        double xn = x * 2 - 1;
        // The sqrt(1 - x) factor forces the result to 0 at x = 1 and leaves a polynomial in xn =
        // 2x - 1 over [0; 1]; above 1 Math.sqrt of a negative gives NaN, and below -1 the
        // recursion passes that NaN on.
        return Math.sqrt(1 - x) *
               (1.4809620368865533 +
                xn * (-0.07601637538725013 +
                xn * (0.011010356780822997 +
                xn * (-0.0021440432462575356 +
                xn * (0.0005314079997891241 +
                xn * -0.00013065526698626445)))));
    }

    public static double asin(double x) {
        // Uses asin(x) = pi/2 - acos(x), so it shares acos's [-1; 1] domain and its absolute
        // error.
        return HALF_PI - acos(x);
    }

    /**
     * Cubic in |x| times sqrt(1 - |x|), with negative inputs taken as PI minus the same
     * expression; only testAcosAlter checks it.
     */
    private static double acosAlter(double x) {
        if (x >= 0)
            return Math.sqrt(1 - x) * (((-0.02089233 * x + 0.076897503) * x + -0.212875075) * x + 1.570758334);
        x = -x;
        return PI - Math.sqrt(1 - x) * (((-0.02089233 * x + 0.076897503) * x + -0.212875075) * x + 1.570758334);
    }

    private static double normalRelativeAngleGame(double x) {
        // Java's % keeps the sign of the dividend, so the remainder lies in (-TWO_PI; TWO_PI) and
        // each sign needs its own shift; e.g. 4 % TWO_PI = 4, which is at least PI, giving 4 -
        // TWO_PI ≈ -2.283.
        x %= TWO_PI;
        if (x >= 0)
            return x < PI ? x : x - TWO_PI;
        else
            return x >= -PI ? x : x + TWO_PI;
    }

    private static double normalAbsoluteAngleLegacy(double x) {
        // Adding TWO_PI and taking % again turns a negative remainder into [0; TWO_PI); e.g. -1
        // gives -1 + TWO_PI ≈ 5.283.
        return ((x % TWO_PI) + TWO_PI) % TWO_PI;
    }

    private static double normalRelativeAngleLegacy(double x) {
        // Shifts by PI, normalizes to [0; TWO_PI) the same way, then shifts back, giving [-PI;
        // PI).
        return ((x + PI) % TWO_PI + TWO_PI) % TWO_PI - PI;
    }

    public static double normalAbsoluteAngle(double x) {
        // Subtracts the whole turns counted by floor, so negative inputs need no special case;
        // e.g. x = -1: floor(-0.159) = -1, so the result is -1 + TWO_PI ≈ 5.283.
        return x - Math.floor(x * INVERSE_TWO_PI) * TWO_PI;
    }

    public static double normalRelativeAngle(double x) {
        // Same as normalAbsoluteAngle after shifting by PI; e.g. x = 4: floor(7.1416 * 0.15915) =
        // floor(1.137) = 1, giving 4 - TWO_PI ≈ -2.283, while x = PI maps to -PI.
        return x - Math.floor((x + PI) * INVERSE_TWO_PI) * TWO_PI; // -pi <= ret < pi
    }

    public static void main(String[] args) {
        testAcosAlter();
    }

    /**
     * Sweeps ten million evenly spaced x from -PI to just below PI, keeping the largest absolute
     * difference from Math.sin and the x where it occurred.
     */
    private static void testSin() {
        // maxErrX stays NaN in the printout if no sample has a nonzero error, because the
        // comparison is strict.
        double maxErr = 0, maxErrX = Double.NaN;
        int divs = 10000000;
        for (int i = 0; i < divs; i++) {
            double x = TWO_PI * i / divs - PI;
            double err = Math.abs(sinInBound(x) - Math.sin(x));
            if (err > maxErr) {
                maxErr = err;
                maxErrX = x;
            }
        }
        System.out.printf("max ε = %g when x = %g\n", maxErr, maxErrX);
        System.out.printf("  StrictMath.sin(%g) = %g\n", maxErrX, Math.sin(maxErrX));
        System.out.printf("  FastMath.sin(%g) = %g\n", maxErrX, sinInBound(maxErrX));
    }

    /**
     * Same sweep as testSin, compared with Math.cos.
     */
    private static void testCos() {
        double maxErr = 0, maxErrX = Double.NaN;
        int divs = 10000000;
        for (int i = 0; i < divs; i++) {
            double x = TWO_PI * i / divs - PI;
            double err = Math.abs(cosInBound(x) - Math.cos(x));
            if (err > maxErr) {
                maxErr = err;
                maxErrX = x;
            }
        }
        System.out.printf("max ε = %g when x = %g\n", maxErr, maxErrX);
        System.out.printf("  StrictMath.cos(%g) = %g\n", maxErrX, Math.cos(maxErrX));
        System.out.printf("  FastMath.cos(%g) = %g\n", maxErrX, cosInBound(maxErrX));
    }

    /**
     * Samples only [0; 1), the range its callers pass.
     */
    private static void testAtanChebyshev() {
        double maxErr = 0, maxErrX = Double.NaN;
        int divs = 10000000;
        for (int i = 0; i < divs; i++) {
            double x = 1.0 * i / divs;
            double err = Math.abs(atanChebyshev(x) - Math.atan(x));
            if (err > maxErr) {
                maxErr = err;
                maxErrX = x;
            }
        }
        System.out.printf("max ε = %g when x = %g\n", maxErr, maxErrX);
        System.out.printf("  Math.atan(%g) = %g\n", maxErrX, Math.atan(maxErrX));
        System.out.printf("  atanChebyshev(%g) = %g\n", maxErrX, atanChebyshev(maxErrX));
    }

    private static void testAtan2Legacy() {
        double maxErr = 0, maxErrX = Double.NaN, maxErrY = Double.NaN;
        // Walks a 1000 by 1000 grid over [-5; 5) in steps of 0.01, which includes the origin
        // exactly because -5 + 10.0 * 500 / 1000 is 0, and there both sides return 0.
        int divs = 1000;
        for (int i = 0; i < divs; i++) {
            double x = -5 + 10.0 * i / divs;
            for (int j = 0; j < divs; j++) {
                double y = -5 + 10.0 * j / divs;
                double err = Math.abs(atan2Legacy(y, x) - Math.atan2(y, x));
                if (err > maxErr) {
                    maxErr = err;
                    maxErrX = x;
                    maxErrY = y;
                }
            }
        }
        System.out.printf("max ε = %g when y = %g, x = %g\n", maxErr, maxErrY, maxErrX);
        System.out.printf("  Math.atan2(%g, %g) = %g\n", maxErrY, maxErrX, Math.atan2(maxErrY, maxErrX));
        System.out.printf("  FastMath.atan2Legacy(%g, %g) = %g\n", maxErrY, maxErrX, atan2Legacy(maxErrY, maxErrX));
    }

    /**
     * Same grid as testAtan2Legacy, checking the public atan2.
     */
    private static void testAtan2() {
        double maxErr = 0, maxErrX = Double.NaN, maxErrY = Double.NaN;
        int divs = 1000;
        for (int i = 0; i < divs; i++) {
            double x = -5 + 10.0 * i / divs;
            for (int j = 0; j < divs; j++) {
                double y = -5 + 10.0 * j / divs;
                double err = Math.abs(atan2(y, x) - Math.atan2(y, x));
                if (err > maxErr) {
                    maxErr = err;
                    maxErrX = x;
                    maxErrY = y;
                }
            }
        }
        System.out.printf("max ε = %g when y = %g, x = %g\n", maxErr, maxErrY, maxErrX);
        System.out.printf("  Math.atan2(%g, %g) = %g\n", maxErrY, maxErrX, Math.atan2(maxErrY, maxErrX));
        System.out.printf("  FastMath.atan2(%g, %g) = %g\n", maxErrY, maxErrX, atan2(maxErrY, maxErrX));
    }

    /**
     * Samples [-1; 1) in steps of 2e-7, covering both the direct and the reflected branch of acos.
     */
    private static void testAcos() {
        double maxErr = 0, maxErrX = Double.NaN;
        int divs = 10000000;
        for (int i = 0; i < divs; i++) {
            double x = 2.0 * i / divs - 1;
            double err = Math.abs(acos(x) - Math.acos(x));
            if (err > maxErr) {
                maxErr = err;
                maxErrX = x;
            }
        }
        System.out.printf("max ε = %g when x = %g\n", maxErr, maxErrX);
        System.out.printf("  StrictMath.acos(%g) = %g\n", maxErrX, Math.acos(maxErrX));
        System.out.printf("  FastMath.acos(%g) = %g\n", maxErrX, acos(maxErrX));
    }

    /**
     * Same sweep as testAcos, compared with Math.asin.
     */
    private static void testAsin() {
        double maxErr = 0, maxErrX = Double.NaN;
        int divs = 10000000;
        for (int i = 0; i < divs; i++) {
            double x = 2.0 * i / divs - 1;
            double err = Math.abs(asin(x) - Math.asin(x));
            if (err > maxErr) {
                maxErr = err;
                maxErrX = x;
            }
        }
        System.out.printf("max ε = %g when x = %g\n", maxErr, maxErrX);
        System.out.printf("  StrictMath.asin(%g) = %g\n", maxErrX, Math.asin(maxErrX));
        System.out.printf("  FastMath.asin(%g) = %g\n", maxErrX, asin(maxErrX));
    }

    /**
     * Same sweep as testAcos, for acosAlter.
     */
    private static void testAcosAlter() {
        double maxErr = 0, maxErrX = Double.NaN;
        int divs = 10000000;
        for (int i = 0; i < divs; i++) {
            double x = 2.0 * i / divs - 1;
            double err = Math.abs(acosAlter(x) - Math.acos(x));
            if (err > maxErr) {
                maxErr = err;
                maxErrX = x;
            }
        }
        System.out.printf("max ε = %g when x = %g\n", maxErr, maxErrX);
        System.out.printf("  StrictMath.acos(%g) = %g\n", maxErrX, Math.acos(maxErrX));
        System.out.printf("  FastMath.acosAlter(%g) = %g\n", maxErrX, acosAlter(maxErrX));
    }

    /**
     * Compares the floor-based version with the %-based one over three windows, so inputs on both
     * sides of zero and up to a full turn away are covered.
     */
    private static void testNormalRelativeAngle() {
        double maxErr = 0, maxErrX = Double.NaN;
        int divs = 10000000;
        for (int i = 0; i < divs; i++) { // x in [-pi; pi]
            double x = TWO_PI * i / divs - PI;
            double err = Math.abs(normalRelativeAngle(x) - normalRelativeAngleGame(x));
            if (err > maxErr) {
                maxErr = err;
                maxErrX = x;
            }
        }
        for (int i = 0; i < divs; i++) { // x in [0; 2pi]
            double x = TWO_PI * i / divs;
            double err = Math.abs(normalRelativeAngle(x) - normalRelativeAngleGame(x));
            if (err > maxErr) {
                maxErr = err;
                maxErrX = x;
            }
        }
        for (int i = 0; i < divs; i++) { // x in [-2pi; 0]
            double x = TWO_PI * i / divs - TWO_PI;
            double err = Math.abs(normalRelativeAngle(x) - normalRelativeAngleGame(x));
            if (err > maxErr) {
                maxErr = err;
                maxErrX = x;
            }
        }
        System.out.printf("max ε = %g when x = %g\n", maxErr, maxErrX);
        System.out.printf("  $.normalRelativeAngle(%g) = %g\n", maxErrX, normalRelativeAngleGame(maxErrX));
        System.out.printf("  FastMath.normalRelativeAngle(%g) = %g\n", maxErrX, normalRelativeAngle(maxErrX));
    }

    /**
     * Times one million Math.sin calls against one million sinInBound calls in each of fifty
     * rounds and prints only the last round, so the earlier rounds act as warm-up.
     */
    private static void benchmarkSin() {
        int divs = 1000000;
        // The running sum is printed at the end so every computed value is observable and the
        // timed loops can't be dropped as dead code.
        double hack = 0;
        for (int j = 0; j < 50; j++) {
            // System.currentTimeMillis has millisecond resolution, so a short loop may read as 0.
            long startTime = System.currentTimeMillis();
            for (int i = 0; i < divs; i++) {
                double x = TWO_PI * i / divs - PI;
                hack += Math.sin(x);
            }
            hack = -hack;
            long runTime1 = System.currentTimeMillis() - startTime;

            startTime = System.currentTimeMillis();
            for (int i = 0; i < divs; i++) {
                double x = TWO_PI * i / divs - PI;
                hack += sinInBound(x);
            }
            long runTime2 = System.currentTimeMillis() - startTime;

            if (j + 1 == 50)
                System.out.printf("Math.sin takes %d\nFastMath.sin takes %d\n", runTime1, runTime2);
        }
        System.out.printf("test = %g\n", hack);
    }

    /**
     * Same scheme as benchmarkSin with Math.cos and cosInBound.
     */
    private static void benchmarkCos() {
        int divs = 1000000;
        double hack = 0;
        for (int j = 0; j < 50; j++) {
            long startTime = System.currentTimeMillis();
            for (int i = 0; i < divs; i++) {
                double x = TWO_PI * i / divs - PI;
                hack += Math.cos(x);
            }
            hack = -hack;
            long runTime1 = System.currentTimeMillis() - startTime;

            startTime = System.currentTimeMillis();
            for (int i = 0; i < divs; i++) {
                double x = TWO_PI * i / divs - PI;
                hack += cosInBound(x);
            }
            long runTime2 = System.currentTimeMillis() - startTime;

            if (j + 1 == 50)
                System.out.printf("Math.cos takes %d\nFastMath.cos takes %d\n", runTime1, runTime2);
        }
        System.out.printf("test = %g\n", hack);
    }

    /**
     * Same scheme over [0; 1), compared with Math.atan.
     */
    private static void benchmarkAtanChebyshev() {
        int divs = 1000000;
        double hack = 0;
        for (int j = 0; j < 50; j++) {
            long startTime = System.currentTimeMillis();
            for (int i = 0; i < divs; i++) {
                double x = 1.0 * i / divs;
                hack += Math.atan(x);
            }
            hack = -hack;
            long runTime1 = System.currentTimeMillis() - startTime;

            startTime = System.currentTimeMillis();
            for (int i = 0; i < divs; i++) {
                double x = 1.0 * i / divs;
                hack += atanChebyshev(x);
            }
            long runTime2 = System.currentTimeMillis() - startTime;

            if (j + 1 == 50)
                System.out.printf("Math.atan takes %d\natanChebyshev takes %d\n", runTime1, runTime2);
        }
        System.out.printf("test = %g\n", hack);
    }

    /**
     * Each round times a million calls per side over the same grid as testAtan2Legacy.
     */
    private static void benchmarkAtan2Legacy() {
        double hack = 0;
        int divs = 1000;
        for (int k = 0; k < 50; k++) {
            long startTime = System.currentTimeMillis();
            for (int i = 0; i < divs; i++) {
                double x = -5 + 10.0 * i / divs;
                for (int j = 0; j < divs; j++) {
                    double y = -5 + 10.0 * j / divs;
                    hack += Math.atan2(y, x);
                }
            }
            long runTime1 = System.currentTimeMillis() - startTime;

            startTime = System.currentTimeMillis();
            for (int i = 0; i < divs; i++) {
                double x = -5 + 10.0 * i / divs;
                for (int j = 0; j < divs; j++) {
                    double y = -5 + 10.0 * j / divs;
                    hack += atan2Legacy(y, x);
                }
            }
            long runTime2 = System.currentTimeMillis() - startTime;

            if (k + 1 == 50)
                System.out.printf("Math.atan2 takes %d\natan2Legacy takes %d\n", runTime1, runTime2);
        }
        System.out.printf("test = %g\n", hack);
    }

    /**
     * Same scheme as benchmarkAtan2Legacy, timing the public atan2.
     */
    private static void benchmarkAtan2() {
        double hack = 0;
        int divs = 1000;
        for (int k = 0; k < 50; k++) {
            long startTime = System.currentTimeMillis();
            for (int i = 0; i < divs; i++) {
                double x = -5 + 10.0 * i / divs;
                for (int j = 0; j < divs; j++) {
                    double y = -5 + 10.0 * j / divs;
                    hack += Math.atan2(y, x);
                }
            }
            long runTime1 = System.currentTimeMillis() - startTime;

            startTime = System.currentTimeMillis();
            for (int i = 0; i < divs; i++) {
                double x = -5 + 10.0 * i / divs;
                for (int j = 0; j < divs; j++) {
                    double y = -5 + 10.0 * j / divs;
                    hack += atan2(y, x);
                }
            }
            long runTime2 = System.currentTimeMillis() - startTime;

            if (k + 1 == 50)
                System.out.printf("Math.atan2 takes %d\nFastMath.atan2 takes %d\n", runTime1, runTime2);
        }
        System.out.printf("test = %g\n", hack);
    }

    /**
     * Ten million inputs on [0; TWO_PI) per side; the unlabelled output prints the %-based time
     * first, then the floor-based one.
     */
    private static void benchmarkNormalRelativeAngle() {
        int divs = 10000000;
        double hack = 0;
        for (int j = 0; j < 50; j++) {
            long startTime = System.currentTimeMillis();
            for (int i = 0; i < divs; i++) {
                double x = TWO_PI * i / divs;
                hack += normalRelativeAngleGame(x);
            }
            hack = -hack;
            long runTime1 = System.currentTimeMillis() - startTime;

            startTime = System.currentTimeMillis();
            for (int i = 0; i < divs; i++) {
                double x = TWO_PI * i / divs;
                hack += normalRelativeAngle(x);
            }
            long runTime2 = System.currentTimeMillis() - startTime;

            if (j + 1 == 50)
                System.out.printf("%d %d\n", runTime1, runTime2);
        }
        System.out.printf("test = %g\n", hack);
    }
}
