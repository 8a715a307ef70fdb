package com.fw.gps.aikashenghuogoogle.audio;

public class AudioModel {
}
