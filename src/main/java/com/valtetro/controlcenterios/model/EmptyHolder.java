/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.valtetro.controlcenterios.model;

class EmptyHolder {
}
