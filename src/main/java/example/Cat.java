/*
 * A cat with a fixed name and a changeable breed. Its getCatBreed and setCatBreed are the targets
 * of Animal's @Intercept entries.
 */
package example;

public class Cat {
    private final String name;
    private CatBreed catBreed;

    public Cat(String name, CatBreed catBreed) {
        this.name = name;
        this.catBreed = catBreed;
    }

    public String getName() {
        return name;
    }

    public CatBreed getCatBreed() {
        return catBreed;
    }

    public void setCatBreed(CatBreed catBreed) {
        this.catBreed = catBreed;
    }
}
