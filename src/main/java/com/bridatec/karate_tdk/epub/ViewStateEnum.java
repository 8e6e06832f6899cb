/*
 * Three display states: books, notes, or invisible.
 */
package com.bridatec.karate_tdk.epub;

public enum ViewStateEnum {
    books,
    notes,
    invisible
}
