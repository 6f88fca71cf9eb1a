/*
 * Schedules AlarmWorker as one named periodic WorkManager job.
 */
package com.elrivia.service;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class AlarmUtils {

    public static void startWorker(Context context) {
        PeriodicWorkRequest request =
                new PeriodicWorkRequest.Builder(AlarmWorker.class, 15, TimeUnit.MINUTES)
                        .build();

        // With the unique name and UPDATE policy, calling this again updates the existing job
        // rather than adding another; 15 minutes is WorkManager's minimum period.
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(
                        "AlarmWorker",
                        ExistingPeriodicWorkPolicy.UPDATE,
                        request);
    }

}
