package com.ls.dailysteals.core.rest.resource;

/**
 * Marks an object as suitable for conversion using JSON serialization.This interface is for the
 * marker use only. None of the methods need to be implemented. This lets the core of the framework
 * distinct the object serialized to JSON from those serializable with a standard Java to handle
 * them appropriately.
 */
public interface JSONSerializable {}
