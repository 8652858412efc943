/*
 * Base for objects that notify registered listeners when properties change. Each listener is
 * stored with a bit mask of the properties it cares about. A subclass calls onPropertyChanged with
 * the mask of changed bits, and the listeners whose mask overlaps it are called in registration
 * order.
 */
package com.ls.dailysteals.util.observable;

import java.util.ArrayList;
import java.util.List;

public abstract class ObservableObject<T> implements INotifyPropertyChanged<T> {
    private final static class PropertyChangedListenerWrapper<T> {
        final IProperyChangedListener<T> listener;
        final int flags;

        public PropertyChangedListenerWrapper(final IProperyChangedListener<T> listener, final int flags) {
            this.listener = listener;
            this.flags = flags;
        }
    }

    /**
     * Duplicates are allowed, so a listener registered twice is called twice per matching change.
     * Listeners should not register or unregister during a callback, because the iterator in
     * onPropertyChanged would throw ConcurrentModificationException.
     */
    private final List<PropertyChangedListenerWrapper<T>> listeners = new ArrayList<PropertyChangedListenerWrapper<T>>();

    @Override
    public final void registerPropertyChangedListener(final IProperyChangedListener<T> listener, final int propertyMask) {
        // A null listener is ignored without error.
        if (listener != null)
            listeners.add(new PropertyChangedListenerWrapper<T>(listener, propertyMask));
    }

    @Override
    public final void unregisterPropertyChangedListener(final IProperyChangedListener<T> listener) {
        PropertyChangedListenerWrapper<T> listenerToRemove = null;
        for (final PropertyChangedListenerWrapper<T> listenerWrapper : listeners) {
            // Matches by reference and removes only the first entry. A listener registered twice
            // needs two unregister calls.
            if (listenerWrapper.listener == listener) {
                listenerToRemove = listenerWrapper;
                break;
            }
        }

        if (listenerToRemove == null)
            throw new IllegalArgumentException("Listener was not previously registered with this instance for properties change notifications");

        listeners.remove(listenerToRemove);
    }

    /**
     * A listener is called when its flags share any bit with the mask. For example, flags 0b0101
     * with mask 0b0100 give 4 and it is called, while mask 0b0010 gives 0 and it is skipped. The
     * listener receives the full mask, not just the bits it registered for.
     */
    protected final void onPropertyChanged(final T source, final int propertyMask) {
        for (final PropertyChangedListenerWrapper<T> listenerWrapper : listeners) {
            if ((listenerWrapper.flags & propertyMask) == 0)
                continue;

            listenerWrapper.listener.onPropertyChanged(source, propertyMask);
        }
    }
}
