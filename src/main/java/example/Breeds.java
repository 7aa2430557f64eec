/*
 * Gives one shared set of breed constants. Each constant's original() returns the CatBreed or
 * DogBreed constant with the same name.
 */
package example;

public enum Breeds {
    A {
        @Override
        public Object original() {
            return CatBreed.A;
        }
    },
    B {
        @Override
        public Object original() {
            return CatBreed.B;
        }
    },
    X {
        @Override
        public Object original() {
            return DogBreed.X;
        }
    },
    Y {
        @Override
        public Object original() {
            return DogBreed.Y;
        }
    };

    public abstract Object original();
}
