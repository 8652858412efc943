package com.ls.dailysteals.util.observable;

/**
 * A contract that enables other parts to register a listener to property changes in this part.<br/>
 * The listener will be notified with a bit mask...
 */
public interface INotifyPropertyChanged<T> {
    /**
     * Receives the source and the mask of the properties that changed.
     */
    interface IProperyChangedListener<T> {
        void onPropertyChanged(final T source, final int propertyMask);
    }

    /**
     * The mask selects which property bits this listener wants to hear about.
     */
    void registerPropertyChangedListener(final IProperyChangedListener<T> listener, final int propertyMask);

    void unregisterPropertyChangedListener(final IProperyChangedListener<T> listener);
}
