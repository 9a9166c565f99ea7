/*
 * An empty package-private class with no members or behaviour.
 */
package com.solvonex.widgets.digipet.activity;

class Placeholder {

}
