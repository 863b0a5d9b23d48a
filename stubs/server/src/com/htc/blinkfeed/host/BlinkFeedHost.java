package com.htc.blinkfeed.host;

import android.accounts.Account;
import android.content.Context;

import com.htc.blinkfeed.annotation.BlinkFeedPlugin;
import com.htc.blinkfeed.annotation.Inject;
import com.htc.blinkfeed.data.Timeline;
import com.htc.blinkfeed.provider.TimelineProvider;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the device's BlinkFeed host (not available here): loads a plug-in the way the host
 * does, from its {@link BlinkFeedPlugin} annotation. It creates the annotated timeline provider,
 * fills its {@link Inject} fields ("context" gets the plug-in's context) and calls
 * {@link TimelineProvider#getTimeline} on a worker thread of its own, never on the main thread.
 */
public final class BlinkFeedHost {

    private BlinkFeedHost() {
    }

    /** Creates the timeline provider named by the plug-in class's annotation and injects the context. */
    public static TimelineProvider<String> createTimelineProvider(Context context, Class<?> pluginClass) throws Exception {
        BlinkFeedPlugin plugin = pluginClass.getAnnotation(BlinkFeedPlugin.class);
        if (plugin == null) {
            throw new IllegalArgumentException(pluginClass.getName() + " is not annotated as a BlinkFeed plug-in");
        }
        Object provider = plugin.timelineProvider().getDeclaredConstructor().newInstance();
        for (Class<?> c = provider.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Inject inject = field.getAnnotation(Inject.class);
                if (inject != null && "context".equals(inject.name())) {
                    field.setAccessible(true);
                    field.set(provider, context);
                }
            }
        }
        @SuppressWarnings("unchecked")
        TimelineProvider<String> timelineProvider = (TimelineProvider<String>) provider;
        return timelineProvider;
    }

    /** Starts getTimeline on a new worker thread; the returned task gives the timeline (or null) when done. */
    public static FutureTask<Timeline> requestTimeline(final TimelineProvider<String> provider, final Account account,
            final String locale, final String id) {
        FutureTask<Timeline> task = new FutureTask<Timeline>(new Callable<Timeline>() {
            @Override
            public Timeline call() {
                return provider.getTimeline(account, locale, id);
            }
        });
        new Thread(task, "BlinkFeedHost-timeline").start();
        return task;
    }
}
