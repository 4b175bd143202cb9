/*
 * Lists three horizontal text alignments: left, center and right.
 */
package net.obravel.lib;

enum SQTextAlignment
{
    kSQTextAlignmentLeft,
    kSQTextAlignmentCenter,
    kSQTextAlignmentRight
}
