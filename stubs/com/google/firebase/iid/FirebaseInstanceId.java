// Stand-in for the Firebase instance-id SDK, which no registry here serves. e() stands for
// enqueueing the background sync: it records the task in enqueued.
package com.google.firebase.iid;

import java.util.ArrayList;
import java.util.List;

import sync.ServiceContext;

public final class FirebaseInstanceId {
    public static final List<ServiceContext> enqueued = new ArrayList<>();

    public static void e(ServiceContext task, long delaySeconds) {
        enqueued.add(task);
    }
}
