/*
 * Vertical placement of the text block in a fixed-height image.
 */
package net.obravel.lib;

enum SQVerticalTextAlignment {
	kSQVerticalTextAlignmentTop,
	kSQVerticalTextAlignmentCenter,
	kSQVerticalTextAlignmentBottom,
}
