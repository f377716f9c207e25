/*
 * Holds one note's title and content as public mutable fields.
 */
package com.solvevik.keepnotexperia.widget;

public class ListItem {
    public String Title;
    public String Content;
}
