/*
 * Exercises the fault-tolerant scheduling engine by filling per-host tables of queue, performance,
 * wait-prediction, reliability and network data. It then asks for a schedule in one of three ways:
 * under a named mode, through the tradeoff that picks among modes, or as a ranked list that reads
 * no reliability table. The helpers give each host one entry per table and run the engine on the
 * shared fields. Results are compared as ScheduleInfo text: as sets where no order is asserted,
 * and as lists where it is. JUnit builds a fresh instance for each test, so the tables and the
 * engine start empty every time.
 */
package org.zenvefen.ftr.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;
import org.zenvefen.ftr.dataTypes.BqpInfo;
import org.zenvefen.ftr.dataTypes.DataInfo;
import org.zenvefen.ftr.dataTypes.NwsInfo;
import org.zenvefen.ftr.dataTypes.PerfInfo;
import org.zenvefen.ftr.dataTypes.QueueInfo;
import org.zenvefen.ftr.dataTypes.ReliabilityInfo;
import org.zenvefen.ftr.dataTypes.ScheduleInfo;

/**
 * Times are multiples of 900 s, so every hour figure the engine works with is exact. Failure
 * probabilities are per hour, so a host fails within h hours with 1 - (1 - p)^ceil(h).
 */
public class FtrAlgoEngineTest {

    /**
     * These are the three modes that read the reliability table, so loops checking reliability
     * behaviour use only them.
     */
    private static final String[] RELIABILITY_MODES = {"OVP", "RST", "MIG"};

    /**
     * Every table is keyed by host name with one Vector per host. The engine itself edits the
     * queue table by dropping failed hosts, so tests re-add hosts when an earlier call may have
     * removed them.
     */
    private Hashtable<String, Vector<ReliabilityInfo>> htRelInfo = new Hashtable<String, Vector<ReliabilityInfo>>();
    private Hashtable<String, Vector<PerfInfo>> htPerfInfo = new Hashtable<String, Vector<PerfInfo>>();
    private Hashtable<String, Vector<QueueInfo>> htMDSInfo = new Hashtable<String, Vector<QueueInfo>>();
    private Hashtable<String, Vector<BqpInfo>> htBQPInfo = new Hashtable<String, Vector<BqpInfo>>();
    private Hashtable<String, Vector<NwsInfo>> htNWSInfo = new Hashtable<String, Vector<NwsInfo>>();
    /**
     * Each entry gives where input data sits and its size; with this left empty every entry has no
     * transfer time.
     */
    private Vector<DataInfo> vDRInfo = new Vector<DataInfo>();
    /**
     * Hosts named here are skipped by every strategy.
     */
    private Vector<String> vFailInfo = new Vector<String>();
    private FtrAlgoEngine engine = new FtrAlgoEngine();

    /** A host with one queue "q" of 64 CPUs, one run on cpus CPUs, that queue's predicted wait for them and a failure probability per hour. */
    private void host(String name, int reservedCpus, int cpus, double wallSec, double waitSec, double failProbPerHour) {
        // When cpus fit within reservedCpus (8 of 8, say), strategies that honour the reservation
        // count a wait of 0 instead of waitSec. Hours at risk are (wait + wall) / 3600, so 1800 +
        // 1800 is 1 h.
        htMDSInfo.put(name, one(new QueueInfo(name, "q", 64, reservedCpus)));
        htPerfInfo.put(name, one(new PerfInfo(name, cpus, wallSec)));
        htBQPInfo.put(name, one(new BqpInfo(name, "q", cpus, waitSec)));
        htRelInfo.put(name, one(new ReliabilityInfo(name, 1, 64, failProbPerHour, 3600)));
    }

    /** alpha and beta take 1 h and succeed with 0.7 and 0.8, both together with 0.94; gamma takes 3 h and succeeds with 0.97. */
    private void threeHosts() {
        // For alpha, 1800 s of wait plus 1800 s of run is one hour at 0.3, which gives 0.7. The
        // pair fails only with 0.3 × 0.2 = 0.06. For gamma, 1800 + 9000 is 3 h, and 0.99^3 ≈
        // 0.9703.
        host("alpha", 0, 4, 1800, 1800, 0.3);
        host("beta", 0, 4, 1800, 1800, 0.2);
        host("gamma", 0, 4, 9000, 1800, 0.01);
    }

    private static <T> Vector<T> one(T element) {
        Vector<T> v = new Vector<T>();
        v.addElement(element);
        return v;
    }

    /**
     * The deadline is in seconds and a negative one means none. A mode other than the three gives
     * an empty schedule.
     */
    private Vector<ScheduleInfo> schedule(String mode, double deadline, double successProb) {
        return engine.getFtrSchedule(htRelInfo, htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, "app", deadline, successProb, mode);
    }

    /**
     * The engine chooses the mode itself, so the mode labels on the returned entries show which
     * strategy won.
     */
    private Vector<ScheduleInfo> tradeoff(double deadline, double successProb) {
        return engine.getFTRSchedule(htRelInfo, htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, "app", deadline, successProb);
    }

    /**
     * No reliability table is passed, and the success bar is fixed at 0.9.
     */
    private Vector<ScheduleInfo> ranked(double deadline) {
        return engine.getFTRSchedule(htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, "app", deadline, 0.9);
    }

    /** The expected entry, as text, for a host's queue "q". */
    private static String entry(String host, int cpus, double waitSec, double runSec, double transferSec, String mode) {
        // The total is the sum of the three parts, for example 1800 + 1800 + 0 = 3600, and must
        // match what the engine reports field for field.
        return new ScheduleInfo(host, "q", cpus, waitSec, runSec, transferSec, waitSec + runSec + transferSec, mode).toString();
    }

    /**
     * A set ignores order, which multi-host results do not promise; identical entries would merge
     * into one.
     */
    private static Set<String> texts(Vector<ScheduleInfo> schedule) {
        Set<String> texts = new HashSet<String>();
        for (ScheduleInfo s : schedule)
            texts.add(s.toString());
        return texts;
    }

    private static Set<String> texts(String... entries) {
        return new HashSet<String>(Arrays.asList(entries));
    }

    @Test
    public void overprovisionRunsACopyOnTheFewestHostsThatTogetherAreReliableEnough() {
        threeHosts();
        // Gamma's 3 h breaks the 2 h deadline. Alpha alone (0.7) and beta alone (0.8) fall short
        // of 0.9, but together they reach 0.94.
        assertEquals(texts(entry("alpha", 4, 1800, 1800, 0, "OVP"), entry("beta", 4, 1800, 1800, 0, "OVP")),
                texts(schedule("OVP", 7200, 0.9)));
    }

    @Test
    public void restartPicksTheQuickestHostThatIsReliableEnough() {
        host("fast", 0, 4, 1800, 1800, 0.3);      // 1 h, succeeds with 0.7
        host("steady", 0, 4, 3600, 1800, 0.05);   // 1.5 h, succeeds with 0.95^2 = 0.9025
        host("slow", 0, 4, 4500, 1800, 0.01);     // 1.75 h, succeeds with 0.9801
        // Fast misses 0.9. Steady's 1.5 h is charged as two hours but still clears the bar, and
        // slow is reliable but later.
        assertEquals(Arrays.asList(entry("steady", 4, 1800, 3600, 0, "RST")).toString(), schedule("RST", 7200, 0.9).toString());
    }

    @Test
    public void migrationTakesTheSmallestSetWhoseSummedTimeMeetsTheDeadline() {
        threeHosts();
        // 1 h + 1 h = 7200 s exactly, so meeting the deadline on the dot counts.
        assertEquals(texts(entry("alpha", 4, 1800, 1800, 0, "MIG"), entry("beta", 4, 1800, 1800, 0, "MIG")),
                texts(schedule("MIG", 7200, 0.9)));
        // At 1.5 h the pair's 2 h no longer fits, and no single host reaches 0.9 in time.
        assertTrue(schedule("MIG", 5400, 0.9).isEmpty());
    }

    @Test
    public void unknownModeGivesAnEmptySchedule() {
        threeHosts();
        assertTrue(schedule("XYZ", 7200, 0.9).isEmpty());
    }

    @Test
    public void rankedListOrdersUsableHostsByTotalTime() {
        host("slow", 0, 4, 5400, 1800, 0.5);
        host("quick", 0, 4, 1800, 1800, 0.5);
        // A wait of -1 means no prediction, and this host is dropped even though its run is the
        // shortest.
        host("unpredicted", 0, 4, 900, -1, 0.5);
        // Quick totals 3600 s and slow totals 7200 s, which equals the deadline, yet both are
        // listed with MIG. A failure chance of 0.5 per hour does not exclude them.
        assertEquals(Arrays.asList(entry("quick", 4, 1800, 1800, 0, "MIG"), entry("slow", 4, 1800, 5400, 0, "MIG")).toString(),
                ranked(7200).toString());
    }

    @Test
    public void tradeoffReturnsRestartWhenItIsNoSlowerThanTheOthers() {
        host("solo", 0, 4, 1800, 1800, 0.01);   // every strategy takes solo alone, in 1 h
        // Since all three modes tie at 1 h, the tie goes to restart.
        assertEquals(Arrays.asList(entry("solo", 4, 1800, 1800, 0, "RST")).toString(), tradeoff(7200, 0.9).toString());
    }

    @Test
    public void tradeoffTakesTheQuickerOfOverprovisionAndMigrationOnceRestartLosesElseNothing() {
        threeHosts();
        // No single host will do for restart; overprovision needs 1 h and migration 2 h.
        assertEquals(texts(entry("alpha", 4, 1800, 1800, 0, "OVP"), entry("beta", 4, 1800, 1800, 0, "OVP")), texts(tradeoff(7200, 0.9)));
        // At 0.999 the pair reaches only 0.94 and gamma is too slow, so every mode fails and
        // nothing is returned.
        assertTrue(tradeoff(7200, 0.999).isEmpty());
        // Migration counts no wait on a queue with reserved CPUs: 0.5 h, where the others need 1 h.
        host("reserved", 4, 8, 1800, 1800, 0.01);
        // Marking the first three as failed leaves only the reserved host. Its 4 reserved CPUs
        // cannot hold 8, so restart and overprovision pay the 1800 s wait.
        vFailInfo.addAll(Arrays.asList("alpha", "beta", "gamma"));
        assertEquals(Arrays.asList(entry("reserved", 8, 0, 1800, 0, "MIG")).toString(), tradeoff(7200, 0.9).toString());
    }

    @Test
    public void aStrategyCalledAgainOnTheSameInstanceReturnsOnlyTheNewResult() {
        threeHosts();   // with no deadline gamma alone will do for 0.9; in 2 h only alpha and beta together
        Overprovision o = new Overprovision();
        Migration m = new Migration();
        Restart r = new Restart();
        // Gamma alone gives about 0.97.
        assertEquals(1, o.GetReturnResVector(htRelInfo, htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, "app", -1, 0.9).size());
        // The result has two entries, not three, so the earlier gamma entry is not carried over.
        assertEquals(2, o.GetReturnResVector(htRelInfo, htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, "app", 7200, 0.9).size());
        // All three hosts fail together with 0.3 × 0.2 × 0.03 = 0.0018, which leaves 0.9982, below
        // 0.999.
        assertTrue(o.GetReturnResVector(htRelInfo, htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, "app", -1, 0.999).isEmpty());
        assertEquals(1, m.GetReturnResVector(htRelInfo, htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, "app", -1, 0.9).size());
        assertEquals(2, m.GetReturnResVector(htRelInfo, htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, "app", 7200, 0.9).size());
        assertTrue(m.GetReturnResVector(htRelInfo, htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, "app", -1, 0.999).isEmpty());
        assertEquals(1, r.GetReturnResVector(htRelInfo, htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, "app", -1, 0.9).size());
        // No single host both finishes within 2 h and reaches 0.9.
        assertTrue(r.GetReturnResVector(htRelInfo, htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, "app", 7200, 0.9).isEmpty());
        RankedRestart rr = new RankedRestart();
        String first = rr.GetReturnResVector(htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, "app", -1, 0.9).toString();
        // Equal text shows the second call did not append to the first.
        assertEquals(first, rr.GetReturnResVector(htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, "app", -1, 0.9).toString());
    }

    @Test
    public void sampleDriverLogsTheScheduleChosenByTheTradeoff() {
        StringWriter log = new StringWriter();
        // Root-logger messages are captured one per line. The finally block detaches the appender
        // even if main throws, so later logging does not land here.
        WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
        Logger.getRootLogger().addAppender(appender);
        try {
            FtrAlgoEngineClient.main(new String[0]);
        } finally {
            Logger.getRootLogger().removeAppender(appender);
        }
        // Migration counts no wait on a queue with reserved CPUs, so grid-w runs on 16 CPUs in
        // 720 s: 12 trials of 60 s at 0.001 each, well within 2520 s and 0.94.
        assertTrue(log.toString(), log.toString().contains("Mode chosen using tradeoff: Migration\nMigration path:\n[[ resourceName: grid-w.ncsa.teragrid.org, queueName: normal, numCpus: 16, expQueueWaitTime: 0.0, expComputeTime: 720.0, expDataTransferTime: 0.0, expTotalTime: 720.0, ftrMode: MIG ]]\n"));
    }

    @Test
    public void failedHostsAreLeftOutAndRemovedFromTheQueueTable() {
        // Down stays marked as failed for all four passes.
        vFailInfo.add("down");
        for (String mode : new String[] {"OVP", "RST", "MIG", "ranked"}) {
            // Both hosts are re-added each pass because the previous call removed down from the
            // queue table, which would let the last check pass without the engine acting.
            host("up", 0, 4, 1800, 1800, 0.01);
            host("down", 0, 4, 900, 900, 0.0);   // quicker and never fails
            Vector<ScheduleInfo> result = mode.equals("ranked") ? ranked(7200) : schedule(mode, 7200, 0.9);
            assertEquals(mode, 1, result.size());
            assertEquals(mode, "up", result.get(0).getResourceName());
            assertFalse(mode, htMDSInfo.containsKey("down"));
        }
    }

    @Test
    public void reservedCpusMeanNoWaitForRestartAndOverprovisionOnlyWhenTheJobFitsInThem() {
        // Fits is fully covered by its reservation, so its wait is 0, its time 0.5 h and its
        // success 0.7. Over is 4 CPUs short, so it pays 900 s, takes 0.75 h and succeeds with 0.8.
        host("fits", 8, 8, 1800, 900, 0.3);
        host("over", 4, 8, 1800, 900, 0.2);
        assertEquals(texts(entry("fits", 8, 0, 1800, 0, "OVP"), entry("over", 8, 900, 1800, 0, "OVP")), texts(schedule("OVP", -1, 0.9)));
        // Fits' 1800 s beats over's 2700 s, and 0.7 clears 0.5.
        assertEquals(entry("fits", 8, 0, 1800, 0, "RST"), schedule("RST", -1, 0.5).get(0).toString());
        vFailInfo.add("fits");
        // With fits marked as failed, over's 0.8 still clears 0.5.
        assertEquals(entry("over", 8, 900, 1800, 0, "RST"), schedule("RST", -1, 0.5).get(0).toString());
    }

    @Test
    public void nonPositivePredictedWaitMakesAQueueUnusableForTheReliabilityStrategies() {
        // This predicted wait of 0 comes with no reservation and no failure chance, yet every mode
        // returns nothing, unlike the zero wait that reserved CPUs give.
        host("idle", 0, 4, 1800, 0, 0.0);
        for (String mode : RELIABILITY_MODES)
            assertTrue(mode, schedule(mode, -1, 0.5).isEmpty());
    }

    @Test
    public void dataTransferAddsLatencyPlusSizeOverBandwidth() {
        host("target", 0, 4, 1800, 1800, 0.01);
        vDRInfo.add(new DataInfo("store", 9e8));   // 900 s of latency plus 9e8 B at 1e6 B/s: 1800 s
        htNWSInfo.put("target", one(new NwsInfo("store", 1e6, 900)));             // by destination
        htNWSInfo.put("store", one(new NwsInfo("store", "target", 1e6, 900)));     // by source, for the ranked list
        // The total of 5400 s is 1.5 h, charged as two hours: 0.99^2 = 0.9801, above 0.9.
        for (String mode : RELIABILITY_MODES)
            assertEquals(mode, entry("target", 4, 1800, 1800, 1800, mode), schedule(mode, -1, 0.9).get(0).toString());
        assertEquals(entry("target", 4, 1800, 1800, 1800, "MIG"), ranked(-1).get(0).toString());
        // Data already on a host costs nothing there. An entry keyed by target without a
        // destination gives other no transfer cost, so the ranked list leaves other out.
        vDRInfo.set(0, new DataInfo("target", 9e8));
        // Other would total 1800 s, ahead of target's 3600 s, so its absence shows it was excluded
        // rather than ranked lower.
        host("other", 0, 4, 900, 900, 0.01);
        assertEquals(Arrays.asList(entry("target", 4, 1800, 1800, 0, "MIG")).toString(), ranked(-1).toString());
    }

    @Test
    public void negativeDeadlineMeansNone() {
        // Even with zero failure chance, a 10 h job is only schedulable here because no deadline
        // is set.
        host("long", 0, 4, 34200, 1800, 0.0);   // 10 h
        for (String mode : RELIABILITY_MODES)
            assertEquals(mode, entry("long", 4, 1800, 34200, 0, mode), schedule(mode, -1, 0.9).get(0).toString());
    }

    @Test
    public void modeNamesIgnoreCase() {
        host("solo", 0, 4, 1800, 1800, 0.01);
        // The lower-case name must still select the mode, and the entry must carry the upper-case
        // label.
        for (String mode : RELIABILITY_MODES)
            assertEquals(mode, entry("solo", 4, 1800, 1800, 0, mode), schedule(mode.toLowerCase(), 7200, 0.9).get(0).toString());
    }
}
