package com.melrevo.qingquvideo.http;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds running requests so a screen can drop them all at once.
 */
public class RxManager {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public void add(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public void reset() {
        subscriptions.clear();
    }
}
