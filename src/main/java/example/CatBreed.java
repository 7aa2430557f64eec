/*
 * Cat-specific breeds, reached from Breeds.A and Breeds.B.
 */
package example;

public enum CatBreed {
    A,
    B
}
