package com.belbelix.sdk.vast;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

/**
 * <p>
 * This class manages events broadcasts. Published events are queued and dispatched, on a single
 * background thread, to the subscribers registered for their action.
 * </p>
 */
public class EventManager {

  /**
   * Subscribers that give no actions are registered under this literal key. They only receive
   * events published with the action "null".
   */
  @NonNull
  private static final String NULL_ACTION = "null";

  @NonNull
  private final ExecutorService service;
  @NonNull
  private final Map<String, Set<EventSubscriber>> eventSubscribers;
  @NonNull
  private final Map<EventSubscriber, Set<String>> eventActions;
  @NonNull
  @VisibleForTesting
  final Queue<Event> eventQueue;

  /**
   * A single-threaded executor runs every publish, subscribe and unsubscribe task in submission
   * order. The maps are therefore changed in the order the calls were made.
   */
  private EventManager() {
    this(Executors.newSingleThreadExecutor(new ThreadFactory() {
      @Override
      public Thread newThread(@NonNull Runnable r) {
        return new Thread(r);
      }
    }));
  }

  @VisibleForTesting
  EventManager(@NonNull ExecutorService service) {
    this.eventSubscribers = new HashMap<>();
    this.eventActions = new HashMap<>();
    this.eventQueue = new LinkedBlockingQueue<>();
    this.service = service;
  }

  /**
   * Fetch the singleton instance of the {@link EventManager}
   *
   * @return Instance of the event manager
   */
  @NonNull
  public static EventManager getInstance() {
    return EventManagerHolder.INSTANCE;
  }

  /**
   * Creates or updates a map with a {@link Set} of values for a given key.
   *
   * @param key   The key of the map
   * @param value The value to be added to the set for the given key
   * @param map   The map containing a {@link Set} of values
   */
  @VisibleForTesting
  static <K, V> void put(@Nullable K key, @NonNull V value, Map<K, Set<V>> map) {
    Set<V> values = map.get(key);

    if (values == null) {
      values = new HashSet<>();
      map.put(key, values);
    }

    values.add(value);
  }

  /**
   * Call to cause all eligible events to be dispatched to their respective listeners
   * based on which actions they are interested in receiving.
   */
  @VisibleForTesting
  void dispatchEvents(@NonNull final Context context) {
    service.execute(new Runnable() {
      @Override
      public void run() {
        // Iteration over the queue and the maps happens under this lock, shared with every other
        // mutating task.
        synchronized (eventSubscribers) {
          final int queueSize = eventQueue.size();
          if (queueSize > 0) {
            final List<EventRecord> eventRecords = new ArrayList<>(queueSize);
            // Creating the report of the subscribers with the actions
            for (Event event : eventQueue) {
              // Events whose action has no subscribers are dropped when the queue is cleared
              // below. They are not kept for subscribers registered later.
              final Set<EventSubscriber> subscribers = eventSubscribers.get(event.action);
              if (subscribers != null) {
                eventRecords.add(new EventRecord(event, subscribers));
              }
            }
            // Clearing after the snapshot means each queued event is delivered at most once. That
            // holds even if several dispatch tasks are queued.
            eventQueue.clear();

            // Now dispatch the events to the subscribers with their relevant actions
            for (EventRecord eventRecord : eventRecords) {
              for (EventSubscriber subscriber : eventRecord.subscribers) {
                // Subscriber callbacks run on the manager's background thread, not on the thread
                // that published the event.
                subscriber.onReceive(context, eventRecord.event.action, eventRecord.event.extras);
              }
            }
          }
        }
      }
    });
  }

  @NonNull
  @VisibleForTesting
  Map<EventSubscriber, Set<String>> getEventActions() {
    return eventActions;
  }

  @NonNull
  @VisibleForTesting
  Map<String, Set<EventSubscriber>> getEventSubscribers() {
    return eventSubscribers;
  }

  @VisibleForTesting
  Queue<Event> getEventsQueue() {
    return eventQueue;
  }

  /**
   * Sends a message with a given action to be handled by the subscribers
   *
   * @param context the application context
   * @param action  the action which defines the subscribers
   * @param extras  data to be used by the subscribers
   */
  public void publish(@NonNull final Context context, @NonNull final String action,
                      @Nullable final Bundle extras) {
    service.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (eventSubscribers) {
          // Queue the event for dispatch
          eventQueue.add(new Event(action, extras));
          // This only schedules a dispatch task behind the current one. Events published before it
          // runs are delivered together in one batch.
          dispatchEvents(context);
        }
      }
    });
  }

  /**
   * Adds a subscriber to a list of actions
   *
   * @param subscriber the subscriber
   * @param actions    a list of actions to which this subscriber will receive messages
   */
  public void subscribe(@NonNull final EventSubscriber subscriber, @Nullable final List<String> actions) {
    service.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (eventSubscribers) {
          // A null or empty list registers the subscriber under NULL_ACTION, so an unsubscribe can
          // still find it.
          if (actions != null && !actions.isEmpty()) {
            for (String action : actions) {
              put(action, subscriber, eventSubscribers);
              // The reverse map lets unsubscribe remove the subscriber without scanning every
              // action.
              put(subscriber, action, eventActions);
            }
          } else {
            put(NULL_ACTION, subscriber, eventSubscribers);
            put(subscriber, NULL_ACTION, eventActions);
          }
        }
      }
    });
  }

  /**
   * Removes a subscriber from the event manager.
   *
   * @param subscriber the subscriber to be removed
   */
  public void unsubscribe(@Nullable final EventSubscriber subscriber) {
    service.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (eventSubscribers) {
          // Unknown or already removed subscribers, including null, have no entry and are ignored.
          final Set<String> actions = eventActions.remove(subscriber);
          if (actions == null) {
            return;
          }
          for (String action : actions) {
            final Set<EventSubscriber> subscribers = eventSubscribers.get(action);

            if (subscribers == null) {
              continue;
            }

            // Removing the subscriber from the subscribers list of an action
            subscribers.remove(subscriber);

            // Dropping empty sets keeps the map limited to actions that still have a subscriber.
            if (subscribers.size() <= 0) {
              // Removing the action if no other subscribers are subscribed to it
              eventSubscribers.remove(action);
            }
          }
        }
      }
    });
  }

  @VisibleForTesting
  static class Event {

    @Nullable
    final String action;
    @Nullable
    final Bundle extras;

    Event(@Nullable String action, @Nullable Bundle extras) {
      this.action = action;
      this.extras = extras;
    }
  }

  @VisibleForTesting
  static class EventRecord {

    @NonNull
    final Event event;
    @NonNull
    final Set<EventSubscriber> subscribers;

    EventRecord(@NonNull Event event, @NonNull Set<EventSubscriber> subscribers) {
      this.event = event;
      this.subscribers = subscribers;
    }
  }

  /**
   * The holder class is initialized on first use of getInstance, so the executor and thread are
   * created lazily. JVM class initialization runs this only once.
   */
  private static class EventManagerHolder {

    private static final EventManager INSTANCE = new EventManager();
  }
}
