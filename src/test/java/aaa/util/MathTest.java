/*
 * Checks FastMath, FastExp and SinCos against java.lang.Math over evenly sampled inputs, each with
 * its own tolerance. Another test captures what FastMath.main prints and checks the worst error it
 * reports.
 */
package aaa.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class MathTest {
    @Test
    void fastMathFollowsMath() {
        for (int i = 0; i <= 20000; i++) {
            // u steps evenly over [-1, 1]: i = 0 gives -1, i = 10000 gives 0, i = 20000 gives 1.
            // This is the whole domain of acos and asin.
            double u = 2.0 * i / 20000 - 1;
            double angle = Math.PI * u;
            assertEquals(Math.acos(u), FastMath.acos(u), 1e-5);
            assertEquals(Math.asin(u), FastMath.asin(u), 1e-5);
            // Scaling by 20 tests atan over [-20, 20], far outside the unit interval.
            assertEquals(Math.atan(20 * u), FastMath.atan(20 * u), 1e-4);
            assertEquals(Math.sin(angle), FastMath.sinInBound(angle), 1e-5);
            assertEquals(Math.cos(angle), FastMath.cosInBound(angle), 1e-5);
            assertEquals(Math.atan2(3 * Math.sin(angle), 2 * Math.cos(angle)),
                    FastMath.atan2(3 * Math.sin(angle), 2 * Math.cos(angle)), 1e-4);
            // The input spans about [-7π, 7π]. Comparing sines shows the result differs from it
            // only by whole turns.
            double relative = FastMath.normalRelativeAngle(angle + 6 * Math.PI * u);
            assertTrue(-Math.PI <= relative && relative < Math.PI);
            assertEquals(Math.sin(angle + 6 * Math.PI * u), Math.sin(relative), 1e-9);
        }
    }

    @Test
    void fastMathMainPrintsTheLargestErrorOfAcosAlter() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output goes to memory until the finally block puts the old stream back, so later tests
        // still print normally.
        System.setOut(new PrintStream(printed, true));
        try {
            FastMath.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The report must read "max ε = <error> when x = <x>", with the error in (0, 1e-4) and x
        // in [-1, 1].
        Matcher m = Pattern.compile("max ε = (\\S+) when x = (\\S+)").matcher(printed.toString());
        assertTrue(m.find(), printed.toString());
        double error = Double.parseDouble(m.group(1));
        assertTrue(0 < error && error < 1e-4, m.group(1));
        assertTrue(Math.abs(Double.parseDouble(m.group(2))) <= 1);
    }

    @Test
    void fastExpAndSinCosFollowMath() {
        for (int i = 0; i <= 1400; i++) {
            double x = i - 700;
            // Over x from -700 to 700, the result may be off from Math.exp by up to 6%.
            assertEquals(1, FastExp.exp(x) / Math.exp(x), 0.06);
        }
        // Just outside that range, the results must be the smallest positive double and the
        // largest finite double.
        assertEquals(Double.MIN_VALUE, FastExp.exp(-701));
        assertEquals(Double.MAX_VALUE, FastExp.exp(701));

        SinCos trig = new SinCos();
        for (int i = 0; i <= 1000; i++) {
            double angle = 2 * Math.PI * i / 1000 - Math.PI;
            trig.assignRelativeAngleStrict(angle);
            assertEquals(Math.sin(angle), trig.getSin(), 1e-9);
            assertEquals(Math.cos(angle), trig.getCos(), 1e-9);
        }
    }
}
