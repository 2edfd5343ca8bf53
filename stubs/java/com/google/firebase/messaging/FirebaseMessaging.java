/*
 * Stand-in for Firebase Cloud Messaging (it needs Google's servers): keeps the set of topics this
 * install is subscribed to.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(name(topic));
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(name(topic));
    }

    /** The service takes a topic with or without a leading "/topics/". */
    private static String name(String topic) {
        return topic.startsWith("/topics/") ? topic.substring("/topics/".length()) : topic;
    }
}
