/*
 * Calls AdScheduler.schedule when the service is created; each started job returns false at once,
 * and a stopped job returns true, which asks the system to reschedule it.
 */
package com.client.adx.service.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import generator.lib.AdScheduler;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SchedulerJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Nothing runs past this call, so the job ends here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AdScheduler.getInstance(this).schedule();
    }
}
