/*
 * Declares an empty package-private class with no fields or methods.
 */
package adapters;

class AdapterStub { }
