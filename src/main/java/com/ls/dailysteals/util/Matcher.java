package com.ls.dailysteals.util;

import java.util.ArrayList;

/**
 * Generic matching utility between object and integer codes.
 * 
 * @param <T>
 *            content
 */
public class Matcher<T extends Comparable<T>> {
    /**
     * Return value for non-existent matches
     */
    public static final int NO_MATCH = -1;

    private T value;
    private ArrayList<Matcher<T>> children;
    private int code;

    /**
     * Matcher initilizer
     */
    public Matcher() {
        // Only the public root has a list; children made by the private constructor have none and
        // serve only as value-code pairs.
        children = new ArrayList<Matcher<T>>();
    }

    /**
     * Matcher initilizer
     * 
     * @param value
     *            matching value
     * @param code
     *            matching key
     */
    private Matcher(T value, int code) {
        this.value = value;
        this.code = code;
    }

    /**
     * Adds related value and key to matching map.
     * 
     * @param value
     *            associated value
     * @param code
     *            associated key
     * @exception IllegalStateException
     */
    public void addTarget(T value, int code) {
        // Null values and values equal by compareTo to one already stored are rejected with
        // IllegalStateException; codes are not checked for duplicates.
        if (value != null && match(value) == NO_MATCH) {
            children.add(new Matcher<T>(value, code));
        } else {
            throw new IllegalStateException("Can't add matcher");
        }
    }


    /**
     * Match value in existing matches
     * 
     * @param value
     *            value to search
     * @return matching value or -1 if match is not found.
     */
    public int match(T value) {
        int retValue = NO_MATCH;

        if (value != null) {
            int childrenCount = children.size();
            if (childrenCount > 0) {
                // A linear scan returns the code of the first stored value that compares equal, or
                // NO_MATCH for a null value.
                for (int i = 0; i < childrenCount; i++) {
                    Matcher<T> match = children.get(i);
					if (match.value.compareTo(value) == 0) {
						retValue = match.code;
						break;
					}
				}
			}
		}

		return retValue;
	}

    /**
     * Find matching object for key.
     * 
     * @param key
     *            key to search
     * @return object
     */
	public T valueForKey(int key) {
		T retValue = null;
		int childrenCount = children.size();
		if (childrenCount > 0) {
			// When codes repeat, the value added first wins; a missing key gives null.
			for (int i = 0; i < childrenCount; i++) {
				Matcher<T> match = children.get(i);
				if (match.code == key) {
					retValue = match.value;
					break;
				}
			}
		}

		return retValue;
	}
}
