/*
 * Empty package-private class with no fields or methods.
 */
package com.valtetro.controlcenterios.view;

class Placeholder {
}
