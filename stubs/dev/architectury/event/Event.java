// Stand-in for Architectury's Event: a list of listeners and an invoker that calls them all.
package dev.architectury.event;

public interface Event<T> {
    /** A listener of the event's type that calls every registered listener in registration order. */
    T invoker();

    void register(T listener);
}
