// Stand-in for the Firebase messaging SDK, which no registry here serves. c is the context it
// registers on; c() stands for enqueueing the background sync: it records the task in enqueued.
package com.google.firebase.messaging;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import sync.ServiceContext;

public final class FirebaseMessaging {
    public static final List<ServiceContext> enqueued = new ArrayList<>();
    public final Context c;

    public FirebaseMessaging(Context c) {
        this.c = c;
    }

    public static void c(ServiceContext task, long delaySeconds) {
        enqueued.add(task);
    }
}
