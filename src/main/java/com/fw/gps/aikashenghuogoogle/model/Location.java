package com.fw.gps.aikashenghuogoogle.model;

/** A device position; Home makes one and reads nothing of it. */
public class Location {
}
