/*
 * Declares five constants with no fields or behaviour.
 */
package ee.fenrenix.domain;

public enum Plan {
    S,M,L,XL, ALL
}
