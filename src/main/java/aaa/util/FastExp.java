package aaa.util;

import static java.lang.System.currentTimeMillis;

public final class FastExp {
    public static double exp(double x) {
        // Clamps the input so extreme values give the smallest positive or largest finite double
        // instead of whatever the raw bit trick would produce.
        if (x < -700) {
            return Double.MIN_VALUE;
        }
        if (x > 700) {
            return Double.MAX_VALUE;
        }
        return expRaw(x);
    }

    // Approximates e^x by writing a scaled x straight into the bit pattern of a double
    public static double expRaw(double x) {
        // The constant is shifted by 2^32 into the high word of a double's bit pattern. At x = 0
        // the result is that constant alone; each step of x adds 2^52 / ln 2 to the bits, one
        // exponent step per ln 2 (0.693...), and values between are linear in the bits.
        final long bits = (long)(x * (4503599627370496.0 / 0.6931471805599453)) + 1L * 1072632447 * 4294967296L;
        return Double.longBitsToDouble(bits);
    }

    /**
     * Runs the timing comparison; test() is not called from here.
     */
    public static void main(String[] args) {
        benchmark();
    }

    private static void test() {
        final int div = 10000000;
        final double a = -46.0 , b = 0.0;
        double maxErr = 0, maxErrX = Double.NaN, maxRel = 0, maxRelX = Double.NaN;
        for(int i = 0; i < div; i++) {
            final double x = a + (b - a) * i / div;
            final double f = Math.exp(x), g = exp(x);
            final double err = Math.abs(f - g);
            final double rel = Math.abs(g / f - 1.0);
            if (err > maxErr) {
                maxErr = err;
                maxErrX = x;
            }
            if (rel > maxRel) {
                maxRel = rel;
                maxRelX = x;
            }
        }
        System.out.printf("max ε = %g when x = %g\n", maxErr, maxErrX);
        System.out.printf("  Math.exp(%g) = %g\n", maxErrX, Math.exp(maxErrX));
        System.out.printf("  FastExp.exp(%g) = %g\n", maxErrX, exp(maxErrX));
        System.out.printf("max η = %g when x = %g\n", maxRel, maxRelX);
        System.out.printf("  Math.exp(%g) = %g\n", maxRelX, Math.exp(maxRelX));
        System.out.printf("  FastExp.exp(%g) = %g\n", maxRelX, exp(maxRelX));
    }

    private static void benchmark() {
        final int div = 10000000;
        // Summing every result keeps the loops from being optimized away, and the sum is printed
        // at the end.
        double hack = 0;
        final double a = -46.0, b = 0.0;
        for(int j = 0; j < 50; j++) {
            long startTime = currentTimeMillis();
            for(int i=0; i < div; i++ ) {
                final double x = a + (b - a) * i / div;
                hack += Math.exp(x);
            }
            long runTime1 = currentTimeMillis() - startTime;
    
            startTime = currentTimeMillis();
            for(int i=0; i < div; i++ ) {
                final double x = a + (b - a) * i / div;
                hack += exp(x);
            }
            long runTime2 = currentTimeMillis() - startTime;
            // Only the last of 50 rounds is reported, so earlier rounds act as JIT warm-up.
            if (j + 1 == 50) {
                System.out.printf("Math.exp takes %d\nFastExp.exp takes %d\n", runTime1, runTime2);
            }
        }
        System.out.printf("test = %g\n", hack);
    }
}
