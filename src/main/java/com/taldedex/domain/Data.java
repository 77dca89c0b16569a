/*
 * Empty class with no fields or methods of its own.
 */
package com.taldedex.domain;

public class Data {
}
