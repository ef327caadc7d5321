/*
 * Provides a debug PrintStream that writes to System.out and starts each printed line with the
 * current round number and turn time, which setBattleInfo sets on each status event. log points to
 * the same stream by default. ensureQuota frees robot data space by deleting randomly chosen files
 * from the robot's data directory until the free quota reaches MIN_QUOTA or a step fails.
 */
package aaa.bot;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.jetbrains.annotations.NotNull;

import robocode.robotinterfaces.peer.IAdvancedRobotPeer;
import robocode.robotinterfaces.peer.ITeamRobotPeer;

/**
 * Custom debug
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public final class Log {
    private static final int MIN_QUOTA = 2500;
    public static final PrintStream debug = new Debug();
    // Not final, so other code can redirect general logging while debug keeps the prefixed console
    // stream.
    public static PrintStream log = debug;
    // Holds -1 for round and time until the first setBattleInfo call, so earlier lines are
    // prefixed "-1 -1: ".
    private static final BattleInfo battleInfo = new BattleInfo();

    /**
     * Sets battle info, that used in {@link Debug#println}
     *
     * @param roundNum - round num
     * @param time     - {@link robocode.RobotStatus#getTime} at current moment
     */
    static void setBattleInfo(int roundNum, long time) {
        battleInfo.roundNum = roundNum;
        battleInfo.time = time;
    }

    static void initLog(ITeamRobotPeer peer) {
        //Disk access not implemented
    }

    @SuppressWarnings("unused")
    private static void ensureQuota(IAdvancedRobotPeer peer) {
        long quotaAvailable = peer.getDataQuotaAvailable();
        Log.debug.println(quotaAvailable);
        // The quota is queried once; after that the loop adds each deleted file's size to its own
        // running figure. For example, 1000 available plus a deleted 1800-byte file gives 2800,
        // which ends the loop.
        while (quotaAvailable < MIN_QUOTA) {
            File[] robotFiles = peer.getDataDirectory().listFiles();
            // listFiles returns null when the directory cannot be listed, and the loop then stops
            // rather than repeating.
            if (robotFiles == null) {
                System.out.println(String.format("robotFiles = null, quota = %d < %d", quotaAvailable, MIN_QUOTA));
                break;
            }
            if (robotFiles.length <= 0) {
                System.out.println(String.format("robotFiles.length = 0, quota = %d < %d", quotaAvailable, MIN_QUOTA));
                break;
            } else {
                // Math.random() is below 1, so the product truncates to an index from 0 to length
                // - 1, and the min keeps it in that range.
                int index = Math.min((int) (Math.random() * robotFiles.length), robotFiles.length - 1);
                File robotFile = robotFiles[index];
                if (robotFile == null) {
                    System.out.println(String.format("robotFile = null, quota = %d < %d", quotaAvailable, MIN_QUOTA));
                    break;
                }
                long size = robotFile.length();
                // A failed delete ends the loop, since the quota would not grow and the same state
                // could repeat.
                if (!robotFile.delete()) {
                    System.out.println("Cannot delete robotFile");
                    break;
                }
                quotaAvailable += size;
                System.out.printf("quota = %d after %dB deleted\n", quotaAvailable, size);
            }
        }
    }

    private static class Debug extends PrintStream {
        private Debug() {
            this(System.out);
        }

        private Debug(PrintStream out) {
            super(out);
        }

        private Debug(OutputStream out) {
            super(out);
        }

        @Override
        public PrintStream format(@NotNull String format, Object... args) {
            // A newline is appended, so unlike the library format each call ends its own prefixed
            // line.
            return super.format(prefix() + format + "\n", args);
        }

        @Override
        public void println(String x) {
            // Prefix and text are joined into one string, so a single println writes them
            // together.
            super.println(prefix() + x);
        }

        @Override
        public void println(boolean x) {
            // Holding the stream's lock across both calls keeps another thread's output from
            // landing between the prefix and the value.
            synchronized (this) {
                super.print(prefix());
                super.println(x);
            }
        }

        @Override
        public void println(char x) {
            synchronized (this) {
                super.print(prefix());
                super.println(x);
            }
        }

        @Override
        public void println(int x) {
            synchronized (this) {
                super.print(prefix());
                super.println(x);
            }
        }

        @Override
        public void println(long x) {
            synchronized (this) {
                super.print(prefix());
                super.println(x);
            }
        }

        @Override
        public void println(float x) {
            synchronized (this) {
                super.print(prefix());
                super.println(x);
            }
        }

        @Override
        public void println(double x) {
            synchronized (this) {
                super.print(prefix());
                super.println(x);
            }
        }

        @Override
        public void println(@NotNull char[] x) {
            synchronized (this) {
                super.print(prefix());
                super.println(x);
            }
        }

        @Override
        public void println(Object x) {
            synchronized (this) {
                super.print(prefix());
                super.println(x);
            }
        }

        private String prefix() {
            // Gives "round time: ", for example "3 152: " for round 3 at time 152.
            return String.format("%d %d: ", battleInfo.roundNum, battleInfo.time);
        }
    }

    private static class BattleInfo {
        private int roundNum = -1;
        private long time = -1;

        public int getRoundNum() {
            return roundNum;
        }

        public long getTime() {
            return time;
        }
    }
}
