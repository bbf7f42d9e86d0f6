/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry
 * serves here and which needs Google Play services. Only the members the app calls: scheduling
 * a job runs it at once by starting its JobService, which calls onStartJob.
 */
package com.firebase.jobdispatcher;

import android.content.Intent;

public class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        Intent intent = new Intent(driver.context, job.getService())
                .putExtra(JobService.EXTRA_TAG, job.getTag());
        driver.context.startService(intent);
    }
}
