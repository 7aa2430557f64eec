/*
 * Common view over a Cat or a Dog. The @Intercept entries redirect the breed getter and setter to
 * each class's own method name. @Convert lists CatBreed and DogBreed as the types a Breeds value
 * converts from or to. getName has no mapping and matches both classes directly.
 */
package example.abs;

import com.github.pridedex.interceptor.annotation.Convert;
import com.github.pridedex.interceptor.annotation.Intercept;
import com.github.pridedex.interceptor.annotation.Intercepts;

import example.Breeds;
import example.Cat;
import example.CatBreed;
import example.Dog;
import example.DogBreed;

public interface Animal {

    String getName();

    @Intercepts({
            @Intercept(ifClass = Dog.class, method = "getDogBreed"),
            @Intercept(ifClass = Cat.class, method = "getCatBreed"),
    })
    @Convert({
            CatBreed.class,
            DogBreed.class
    })
    Breeds getBreed();

    @Intercepts({
            @Intercept(ifClass = Dog.class, method = "setDogBreed"),
            @Intercept(ifClass = Cat.class, method = "setCatBreed"),
    })
    void setBreed(@Convert({
            CatBreed.class,
            DogBreed.class
    }) Breeds breeds);
}
