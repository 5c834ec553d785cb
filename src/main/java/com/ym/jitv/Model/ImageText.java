/*
 * Pairs a text label with an int image resource value.
 */
package com.ym.jitv.Model;

public class ImageText {
       public String text;
       public int imgRes;
}
