/*
 * Stand-in for com.mobvista.msdk.out.Frame of the Mobvista SDK, which no registry serves. The
 * project only names it in a listener it leaves empty.
 */
package com.mobvista.msdk.out;

public class Frame {
}
