// Stand-in for Beaglebuddy MP3 (ID3 picture types); the real library isn't served.
package com.beaglebuddy.id3.enums;

public enum PictureType {
	FRONT_COVER(3);

	private final int value;

	PictureType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
