/*
 * Chooses a fault-tolerance schedule for one application by delegating to the strategy classes
 * Overprovision, Restart, Migration and RankedRestart. Each strategy turns the same reliability,
 * performance, queue, BQP, NWS, data and failure inputs, plus a deadline and success probability,
 * into a vector of ScheduleInfo. Callers can name one strategy by mode, or ask for the ranked
 * restart that needs no reliability data. They can also let the engine run the first three and
 * keep the one with the smallest expected total time. The engine keeps no state between calls; its
 * only member is the static logger, through which every result is also reported.
 */
package org.zenvefen.ftr.algo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.zenvefen.ftr.dataTypes.BqpInfo;
import org.zenvefen.ftr.dataTypes.Constants;
import org.zenvefen.ftr.dataTypes.DataInfo;
import org.zenvefen.ftr.dataTypes.NwsInfo;
import org.zenvefen.ftr.dataTypes.PerfInfo;
import org.zenvefen.ftr.dataTypes.QueueInfo;
import org.zenvefen.ftr.dataTypes.ReliabilityInfo;
import org.zenvefen.ftr.dataTypes.ScheduleInfo;

public class FtrAlgoEngine {
    
    /**
     * Shared by all instances; chosen schedules are written at info level and the intermediate
     * times of the tradeoff at debug level.
     */
    static Logger logger = Logger.getLogger(FtrAlgoEngine.class);
    
    /**
     * Computes a schedule for the given mode: "OVP" (overprovision), "RST" (restart) or "MIG" (migration).
     */
    public Vector<ScheduleInfo> getFtrSchedule(Hashtable<String, Vector<ReliabilityInfo>> htRelInfo, Hashtable<String, Vector<PerfInfo>> htPerfInfo, Hashtable<String, Vector<QueueInfo>> htMDSInfo,Hashtable<String, Vector<BqpInfo>> htBQPInfo, Hashtable<String, Vector<NwsInfo>> htNWSInfo, Vector<DataInfo> vDRInfo, Vector<String>vFailInfo, String appName, double deadline, double successProb, String mode){
        
        logger.debug("CURRENT APP: " + appName);
        
        // Starts as an empty vector, so an unrecognised mode returns empty rather than null; a
        // matching branch replaces it with whatever the strategy returns.
        Vector<ScheduleInfo> vSched = new Vector<ScheduleInfo>();

  
        // Mode matching ignores case, so lower-case forms of the constants select the same
        // strategy.
        if (mode.equalsIgnoreCase(Constants.OVP))      
        {
            Overprovision o = new Overprovision ();
            vSched = o.GetReturnResVector (htRelInfo, htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, appName, deadline, successProb);
            logger.info("Mode:  Overprovision");
            logger.info("Run a copy of the application on each of the following resources:\n");
            logger.info(vSched.toString());
        }
        else if (mode.equalsIgnoreCase(Constants.RST)){
            
            Restart r = new Restart ();
            vSched = r.GetReturnResVector (htRelInfo, htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, appName, deadline, successProb);
            logger.info("Mode:  Restart");
            logger.info("Restart on the following resource:\n");
            logger.info(vSched.toString());
        }
            else if (mode.equalsIgnoreCase(Constants.MIG)){
            
            Migration m = new Migration ();
            vSched = m.GetReturnResVector (htRelInfo, htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, appName, deadline, successProb);
            logger.info("Mode:  Migration");
            logger.info("Migration path:\n");
            logger.info(vSched.toString());
        }
        else logger.warn("Invalid mode");
        return vSched;
    }

    /**
     * Computes a ranked restart schedule, which does not need reliability information.
     */
    public Vector<ScheduleInfo> getFTRSchedule(Hashtable<String, Vector<PerfInfo>> htPerfInfo, Hashtable<String, Vector<QueueInfo>> htMDSInfo,
            Hashtable<String, Vector<BqpInfo>> htBQPInfo, Hashtable<String, Vector<NwsInfo>> htNWSInfo, Vector<DataInfo> vDRInfo, Vector<String>vFailInfo,
            String appName, double deadline, double successProb){
        
        logger.debug("CURRENT APP: " + appName);
       
        // Uses the form of GetReturnResVector that takes no reliability table, and returns its
        // result directly without comparing it against any other strategy.
        RankedRestart rr = new RankedRestart();
        Vector<ScheduleInfo> vSched_rankedrestart = rr.GetReturnResVector(htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, appName, deadline, successProb);
        logger.info("Mode chosen: Simple Migration");
        logger.info("Simple migration path: ");
        logger.info(vSched_rankedrestart.toString());
        return vSched_rankedrestart;
    }
    
    /**
     * Computes overprovision, restart and migration schedules and returns the one chosen by comparing
     * their expected total times.
     */
    public Vector<ScheduleInfo> getFTRSchedule(Hashtable<String, Vector<ReliabilityInfo>> htRelInfo, Hashtable<String, Vector<PerfInfo>> htPerfInfo, Hashtable<String, Vector<QueueInfo>> htMDSInfo,Hashtable<String, Vector<BqpInfo>> htBQPInfo, Hashtable<String, Vector<NwsInfo>> htNWSInfo, Vector<DataInfo> vDRInfo, Vector<String>vFailInfo, String appName, double deadline, double successProb)
    {
       
        logger.debug("CURRENT APP: " + appName);
        
        // All three strategies run on every call even though only one result is returned, so the
        // cost of this method is the sum of the three.
        Overprovision o = new Overprovision ();
        Vector<ScheduleInfo> vSched_overprovision = o.GetReturnResVector (htRelInfo, htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, appName, deadline, successProb);

        Restart r = new Restart ();
        Vector<ScheduleInfo> vSched_restart = r.GetReturnResVector (htRelInfo, htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, appName, deadline, successProb);
        
        Migration m = new Migration();
        Vector<ScheduleInfo> vSched_migration=m.GetReturnResVector (htRelInfo, htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, appName, deadline, successProb);
        
        
        logger.debug("Now performing tradeoff between overprovisioning, restart and migration");
     // Check total times
        double minTime_overprovision = Double.POSITIVE_INFINITY;
        // Overprovision runs copies side by side, so this keeps the largest expected total time
        // among its entries: copies at 1800 and 2400 give 2400. Resetting to 0 happens only when
        // there is at least one entry, so a null or empty result stays at infinity.
        if (vSched_overprovision != null && vSched_overprovision.size() > 0)
        {
            Enumeration e = vSched_overprovision.elements();
            minTime_overprovision = 0;
            while (e.hasMoreElements())
            {
                ScheduleInfo schedInfo = (ScheduleInfo) e.nextElement();
                if (schedInfo.getExpTotalTime() > minTime_overprovision)
                    minTime_overprovision = schedInfo.getExpTotalTime();
            }
        }
        logger.debug("Minimum expected total time with overprovisioning: " + minTime_overprovision);

        double minTime_restart = Double.POSITIVE_INFINITY;
        // Restart uses one resource, so the smallest expected total time is kept: entries of 2000
        // and 1500 give 1500. A null or empty result leaves infinity.
        if (vSched_restart != null && vSched_restart.size() > 0)
        {
            Enumeration e = vSched_restart.elements();
            while (e.hasMoreElements())
            {
                ScheduleInfo schedInfo = (ScheduleInfo) e.nextElement();
                if (schedInfo.getExpTotalTime() <= minTime_restart)
                {
                    minTime_restart = schedInfo.getExpTotalTime();
                }
            }
        }
        logger.debug("Minimum expected total time with restart: " + minTime_restart);
        
        double minTime_migration = Double.POSITIVE_INFINITY;
        // The entries form a path, as logged when migration is chosen, so their expected total
        // times are summed: legs of 1000 and 900 give 1900.
        if (vSched_migration != null && vSched_migration.size() > 0)
        {
            minTime_migration = 0;
            Enumeration e = vSched_migration.elements();
            while (e.hasMoreElements())
            {
                ScheduleInfo schedInfo = (ScheduleInfo) e.nextElement();
                minTime_migration+=schedInfo.getExpTotalTime();
                
            }
        }
        logger.debug("Minimum expected total time with migration: " + minTime_migration);
        
        // first check for null condition
        // Positive infinity is the marker for "no schedule", so an empty vector is returned only
        // when all three strategies produced nothing.
        if (minTime_restart == Double.POSITIVE_INFINITY &&
            minTime_overprovision == Double.POSITIVE_INFINITY && 
            minTime_migration == Double.POSITIVE_INFINITY)
        {
            logger.debug("Neither overprovisioning, nor restart, nor migration satisfies the conditions");
            logger.info("Returning no resources");
            return new Vector<ScheduleInfo>();
        }
        else
        {
            // Restart wins any tie. Infinity equals only infinity, and the all-infinite case has
            // already returned, so the vector returned from here on is never null or empty. A
            // restart at infinity loses to a finite migration, and restart is picked when both of
            // the others are infinite.
            if ((minTime_restart<=minTime_overprovision) && (minTime_restart<=minTime_migration))
            {
                logger.info("Mode chosen using tradeoff: Restart");
                logger.info("Restart on the following resource:");
                logger.info(vSched_restart.toString());
                return vSched_restart;
            }    
            else
            {
                // Migration wins a tie with overprovision.
                if (minTime_migration<=minTime_overprovision)
                {
                    logger.info("Mode chosen using tradeoff: Migration");
                    logger.info("Migration path:");
                    logger.info(vSched_migration.toString());
                    return vSched_migration;
                }
                
                else
                {
                    // Reached only when overprovision is strictly below migration and restart is
                    // not at or below both of them.
                    logger.info("Mode chosen using tradeoff: Overprovision");
                    logger.info("Run a copy of the application on each of the following resources:");
                    logger.info(vSched_overprovision.toString());
                    return vSched_overprovision;
                    
                }
            }
        }
    }
}
