/*
 * Stand-in for the host platform's runtime: the base class that every compiled Apex class extends.
 */
package System;

/**
 * Stands in for the platform's runtime base class, so that compiled classes can be loaded and
 * verified here. It has no behaviour of its own.
 */
public class ApexBaseClass {
}
