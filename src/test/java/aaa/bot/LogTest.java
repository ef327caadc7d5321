package aaa.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class LogTest {
    @Test
    void prefixesEachDebugLineWithTheRoundAndTheTime() {
        // Log's stream wraps System.out as it stands when Log is first used; this class has its own JVM.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        Log.debug.println("before");
        Log.setBattleInfo(3, 120);
        Log.debug.printf("power %.1f", 1.5);
        Log.debug.println(42);
        Log.debug.flush();
        String n = System.lineSeparator();
        assertEquals("-1 -1: before" + n + "3 120: power 1.5\n" + "3 120: 42" + n, printed.toString());
    }
}
