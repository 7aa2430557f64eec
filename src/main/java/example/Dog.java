/*
 * A dog with a fixed name and a changeable breed. Its getDogBreed and setDogBreed are the targets
 * of Animal's @Intercept entries.
 */
package example;

public class Dog {
    private final String name;
    private DogBreed dogBreed;

    public Dog(String name, DogBreed dogBreed) {
        this.name = name;
        this.dogBreed = dogBreed;
    }

    public String getName() {
        return name;
    }

    public DogBreed getDogBreed() {
        return dogBreed;
    }

    public void setDogBreed(DogBreed dogBreed) {
        this.dogBreed = dogBreed;
    }
}
