/*
 * Wraps a Cat and a Dog as Animal proxies, each with no interceptor and a Breeds converter. It
 * prints both, sets new breeds through setBreed, and prints them again.
 */
package example.abs;

import com.github.pridedex.interceptor.Interceptor;
import com.github.pridedex.interceptor.converter.ConvertType;
import com.github.pridedex.interceptor.converter.Converter;

import example.Breeds;
import example.Cat;
import example.CatBreed;
import example.Dog;
import example.DogBreed;

public class Test {

    public static void main(String[] args) {

        Cat cat = new Cat("Miau", CatBreed.A);
        Dog dog = new Dog("Auau", DogBreed.Y);

        Animal catanimal = (Animal) Interceptor.builder(null, cat, Animal.class)
                .withConverter(Breeds.class, new BreedConverter())
                .buildProxy()
                .getProxy();

        System.out.println("CatAnimal: " + toString(catanimal));

        Animal dogAnimal = (Animal) Interceptor.builder(null, dog, Animal.class)
                .withConverter(Breeds.class, new BreedConverter())
                .buildProxy()
                .getProxy();

        System.out.println("DogAnimal: " + toString(dogAnimal));

        dogAnimal.setBreed(Breeds.X);

        catanimal.setBreed(Breeds.A);

        System.out.println("DogAnimal: " + toString(dogAnimal));
        System.out.println("CatAnimal: " + toString(catanimal));
    }

    public static String toString(Animal animal) {
        // Both calls go through the proxy, so getBreed reaches the wrapped object's own breed
        // getter.
        return "[name: " + animal.getName() + ", breed: " + animal.getBreed() + "]";
    }

    /**
     * Converts toward Breeds by enum constant name and back through Breeds.original(). Example:
     * CatBreed.A becomes Breeds.A, whose original() is CatBreed.A again.
     */
    public static final class BreedConverter implements Converter<Breeds> {
        @Override
        public Breeds convert(Object original, ConvertType type) {
            // A non-enum original fails the cast, and a name that Breeds lacks makes valueOf throw
            // IllegalArgumentException.
            return Breeds.valueOf(((Enum<?>) original).name());
        }

        @Override
        public Object convertFrom(Breeds from, Class<?> to, ConvertType type) {
            return from.original();
        }

        @Override
        public boolean canConvert(Class<?> from) {
            // Only the two animal-specific enums are accepted, here and in canConvertFrom.
            return from == CatBreed.class || from == DogBreed.class;
        }

        @Override
        public boolean canConvertFrom(Class<?> to) {
            return to == CatBreed.class || to == DogBreed.class;
        }
    }
}
