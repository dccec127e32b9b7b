package com.garrevan.lib.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.garrevan.base.util.Log;
import com.garrevan.process.CloudService;

import java.util.List;

/**
 * JobScheduler exists only from API 21, so this class targets that level.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobHandleService extends JobService {
    private int jobId = 8;
    
    /**
     * Starts CloudService if it is not running, then re-arms this job so the check repeats.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            boolean isServiceRun = isServiceRunning(CloudService.class.getName());
            if (!isServiceRun) {
                Log.i("JobHandleService", "JobHandle restart app Service");
                // From API 26 a background app cannot call startService, and a service started
                // this way must call startForeground soon after.
                if (Build.VERSION.SDK_INT >= 26) {
                    startForegroundService(new Intent(this, CloudService.class));
                } else {
                    startService(new Intent(this, CloudService.class));
                }
            }
            // From API 24 the job is one-shot, so it must be scheduled again on every run to keep
            // repeating.
            scheduleJob(buildJobInfo());
            // False means the system does not retry this run; the job scheduled above takes its
            // place.
            jobFinished(params, false);
        } catch (Exception e) {
            Log.e("JobHandleService", "onStartJob error : " + e.getMessage());
        }
        
        return true;
    }
    
    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
    
    private void scheduleJob(JobInfo job) {
        JobScheduler jscheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        if (jscheduler != null) {
            // Cancelling the same id first keeps at most one pending job with id 8.
            jscheduler.cancel(jobId);
            jscheduler.schedule(job);
        }
    }
    
    private JobInfo buildJobInfo() {
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(this, JobHandleService.class));
        builder.setPersisted(false);
        // From API 24 a periodic job cannot repeat more often than every 15 minutes, so a one-shot
        // 30 s delay is used instead.
        if (Build.VERSION.SDK_INT >= 24) {
            builder.setMinimumLatency(30000); // triggered after 30s
        } else {
            builder.setPeriodic(30000); // triggered every 30s
        }
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); // needs any network.
        return builder.build();
    }
    
    /**
     * is Service running function
     * 
     * @param className
     *            class name
     * @return isRunning
     */
    private boolean isServiceRunning(String className) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Returns at most 128 entries, and the match is by full class name.
        List<ActivityManager.RunningServiceInfo> lists = am.getRunningServices(128);
        for (ActivityManager.RunningServiceInfo list : lists) {
            if (list.service.getClassName().equals(className)) {
                isRunning = true;
            }
        }
        return isRunning;
    }
    
}
